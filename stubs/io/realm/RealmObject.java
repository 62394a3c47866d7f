// Stands in for io.realm.RealmObject: the base of stored models; knows its store and whether it was deleted.
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient Realm.Store store;
    transient boolean deleted;

    /** False once the object has been deleted from its store. */
    public final boolean isValid() {
        return !deleted;
    }

    /** Deletes this object from its store; only inside a transaction (which holds the store's lock). */
    public final void deleteFromRealm() {
        store.delete(this);
    }
}
