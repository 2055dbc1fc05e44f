/*
 * Stand-in for Firebase Realtime Database's error. The tree held in memory here fails no call, so
 * none is made; the app's listeners take it as Firebase's do.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
