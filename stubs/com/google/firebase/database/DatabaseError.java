/* Stand-in for Firebase's Realtime Database DatabaseError. The in-memory database in stubs/
 * never cancels a listener, so none is made. */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
