// Stands in for io.realm.RealmResults: a live, read-only list of a query's matches, re-evaluated
// after each commit on its store, with change listeners.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    final Realm realm;
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        this.realm = query.realm;
    }

    @Override
    public E get(int index) {
        return query.evaluate().get(index);
    }

    @Override
    public int size() {
        return query.evaluate().size();
    }

    /** Iterates over the matches as they are now, so deleting while iterating is safe. */
    @Override
    public Iterator<E> iterator() {
        return query.evaluate().iterator();
    }

    /** Deletes every match from the store (only inside a transaction); false when there was none. */
    public boolean deleteAllFromRealm() {
        List<E> all = query.evaluate();
        for (E e : all) {
            realm.store.delete(e);
        }
        return !all.isEmpty();
    }

    /** Called on the main looper after each committed transaction on the store. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        synchronized (realm.store) {
            listeners.add(listener);
            realm.store.unobserve(this);
            realm.store.observed.add(this);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        synchronized (realm.store) {
            listeners.removeAll(Collections.singleton(listener));
            if (listeners.isEmpty()) {
                realm.store.unobserve(this);
            }
        }
    }

    /** Posts each listener's call; one removed (or whose Realm is closed) before it runs is skipped. */
    void postChange() {
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean current;
                synchronized (realm.store) {
                    current = listeners.contains(listener) && !realm.isClosed();
                }
                if (current) {
                    listener.onChange(this);
                }
            });
        }
    }
}
