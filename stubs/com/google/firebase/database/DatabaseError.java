// Stand-in for Firebase's DatabaseError. The local database never fails a read or a write, so
// listeners and CompletionListeners of this stand-in always get null for it.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;
    private final String details;

    DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
