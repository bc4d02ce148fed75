/* Stand-in for Firebase's Realtime Database ValueEventListener. See FirebaseDatabase in stubs/. */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
