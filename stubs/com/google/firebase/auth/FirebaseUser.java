/* Stand-in for Firebase's FirebaseUser: a user signed in through FirebaseAuth in stubs/. */
package com.google.firebase.auth;

public class FirebaseUser {
}
