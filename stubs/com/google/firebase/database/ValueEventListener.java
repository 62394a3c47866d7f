// Stand-in for Firebase's ValueEventListener: told the whole node (or query) on the main looper.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
