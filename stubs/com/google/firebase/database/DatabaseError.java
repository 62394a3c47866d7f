// Stand-in for Firebase's DatabaseError. The local database never fails a read or a write, so
// listeners and CompletionListeners of this stand-in always get null for it.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;
    private final String details;

    DatabaseError(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
