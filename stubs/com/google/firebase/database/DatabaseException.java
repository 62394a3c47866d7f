// Stand-in for Firebase's DatabaseException: thrown when a value can't be stored or can't be mapped
// onto the class asked for (DataSnapshot.getValue(Class)), or the database file can't be read.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
