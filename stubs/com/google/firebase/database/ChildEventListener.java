// Stand-in for Firebase's ChildEventListener: told each child added, changed, removed or moved, on the
// main looper; previousChildName is the key of the child before it in the query's order (null: first).
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
