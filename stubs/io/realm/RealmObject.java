// Stands in for io.realm.RealmObject: the base of stored models; knows its store and whether it was deleted.
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient Realm.Store store;
    transient boolean deleted;

    /** False once the object has been deleted from its store. */
    public final boolean isValid() {
        return !deleted;
    }

    /** Deletes this object from its store; only inside a transaction. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed");
        }
        synchronized (store) {
            store.delete(this);
        }
    }
}
