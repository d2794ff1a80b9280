/*
 * Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase). The tree in
 * memory refuses no read or write, so none is raised.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
