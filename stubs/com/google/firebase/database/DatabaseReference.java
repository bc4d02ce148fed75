/* Stand-in for Firebase's Realtime Database DatabaseReference: a location in the tree kept by
 * FirebaseDatabase in stubs/. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    /** The child called name; a name holding '.', '#', '$', '[' or ']' is refused, as Firebase does. */
    public DatabaseReference child(String name) {
        // Firebase splits a name at '/' into levels; here it stays one name.
        if (name.matches(".*[.#$\\[\\]].*")) throw new DatabaseException("Invalid database path: " + name);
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

    /** Writes the value; the memory write can't fail, so the task has succeeded. */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public void removeValue() {
        database.write(path, null);
    }
}
