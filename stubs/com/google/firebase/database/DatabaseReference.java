// Stand-in for Firebase's DatabaseReference: a path in the local database (FirebaseDatabase), to
// read and listen to (as a Query) and to write.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, null, null, null, null);
    }

    /** The reference at a slash-separated path below this one ("a/b"). */
    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (childPath.length() > 0) childPath.append('/');
            childPath.append(segment);
        }
        return new DatabaseReference(childPath.toString());
    }

    /** A new child with a unique key that sorts after every key pushed before it; nothing is written. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Replaces the node: null deletes it; a Map, List, String, Number or Boolean is stored as it is,
     * another object by its non-null public fields.
     */
    public void setValue(Object value) {
        setValue(value, null);
    }

    /** As setValue(Object); the listener is then told on the main looper (with no error). */
    public void setValue(Object value, CompletionListener listener) {
        FirebaseDatabase.write(path, FirebaseDatabase.toTree(value),
                listener == null ? null : () -> listener.onComplete(null, this));
    }

    /** Nothing to do: all the data is local. */
    public void keepSynced(boolean keepSynced) {
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
