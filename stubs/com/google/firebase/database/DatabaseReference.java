/* Stand-in for Firebase's Realtime Database DatabaseReference: a location in the tree kept by
 * FirebaseDatabase in stubs/. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(name);
        return new DatabaseReference(database, childPath);
    }

    /** A child under a fresh key; nothing is written. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return key();
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }
}
