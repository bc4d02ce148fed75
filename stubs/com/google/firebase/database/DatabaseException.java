/* Stand-in for Firebase's Realtime Database DatabaseException: thrown for a path the database
 * can't hold. See FirebaseDatabase in stubs/. */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
