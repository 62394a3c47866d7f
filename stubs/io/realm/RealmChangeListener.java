// Stands in for io.realm.RealmChangeListener: told after each committed transaction on its store.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
