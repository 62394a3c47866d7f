// Stands in for io.realm.RealmResults: a live, read-only list of a query's matches, re-evaluated
// after each commit on its store, with change listeners.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    final Realm realm;
    private final RealmQuery<E> query;
    private final List<Registration<E>> listeners = new ArrayList<>();
    private List<E> matches;
    private long version;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        this.realm = query.realm;
    }

    /** The current matches: evaluated again after a commit, and on every read inside a transaction. */
    private List<E> matches() {
        Realm.Store store = realm.store;
        synchronized (store) {
            if (matches == null || store.writer != null || version != store.version) {
                matches = query.evaluate();
                version = store.version;
            }
            return matches;
        }
    }

    @Override
    public E get(int index) {
        return matches().get(index);
    }

    @Override
    public int size() {
        return matches().size();
    }

    /** Iterates over the matches as they are now, so deleting while iterating is safe. */
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(matches()).iterator();
    }

    /** Deletes every match from the store (only inside a transaction); false when there was none. */
    public boolean deleteAllFromRealm() {
        Realm.Store store = realm.store;
        synchronized (store) {
            store.checkInTransaction();
            List<E> all = new ArrayList<>(matches());
            for (E e : all) {
                store.delete(e);
            }
            return !all.isEmpty();
        }
    }

    /** Called after each committed transaction, on the looper of the thread that added it (else the main looper). */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        synchronized (realm.store) {
            listeners.add(new Registration<>(listener, handler));
            realm.store.unobserve(this);
            realm.store.observed.add(this);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        synchronized (realm.store) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).listener == listener) {
                    listeners.remove(i);
                }
            }
            if (listeners.isEmpty()) {
                realm.store.unobserve(this);
            }
        }
    }

    /** Posts each listener's call; one removed (or whose Realm is closed) before it runs is skipped. */
    void postChange() {
        for (Registration<E> r : new ArrayList<>(listeners)) {
            r.handler.post(() -> {
                boolean current;
                synchronized (realm.store) {
                    current = listeners.contains(r) && !realm.isClosed();
                }
                if (current) {
                    r.listener.onChange(this);
                }
            });
        }
    }

    private static class Registration<E extends RealmModel> {
        final RealmChangeListener<RealmResults<E>> listener;
        final Handler handler;

        Registration(RealmChangeListener<RealmResults<E>> listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }
    }
}
