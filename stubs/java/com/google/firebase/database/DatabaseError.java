// Stand-in for a Firebase Realtime Database error (the in-memory database never cancels).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
