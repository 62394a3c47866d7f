// Stands in for io.realm.Realm (Realm's native library cannot load on the JVM): an in-memory object
// store, one per name, shared by every instance of that name in the process and safe across threads.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Store> stores = new HashMap<>();
    private static Context context;

    final Store store;
    private final String name;
    private boolean closed;

    private Realm(String name) {
        this.name = name;
        synchronized (stores) {
            Store s = stores.get(name);
            if (s == null) {
                s = new Store();
                stores.put(name, s);
            }
            store = s;
        }
    }

    /** Starts every store empty and remembers the context for {@link #getPath()}. */
    public static void init(Context context) {
        synchronized (stores) {
            Realm.context = context;
            stores.clear();
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm(RealmConfiguration.DEFAULT_NAME);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration.name);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Creates an object with its public no-arg constructor and stores that very object (inside a
     * transaction, which holds the store's lock).
     */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getConstructor().newInstance();
            ((RealmObject) object).store = store;
            store.objectsOf(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create " + clazz.getName(), e);
        }
    }

    /** Runs the transaction holding the store's lock; on success, notifies the listeners. */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
            for (RealmResults<?> results : new ArrayList<>(store.observed)) {
                results.postChange();
            }
        }
    }

    public void close() {
        closed = true;
        synchronized (store) {
            for (int i = store.observed.size() - 1; i >= 0; i--) {
                if (store.observed.get(i).realm == this) {
                    store.observed.remove(i);
                }
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public String getPath() {
        return new File(context.getFilesDir(), name).getPath();
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The objects of one named store, by class; its monitor is the store's lock. */
    static class Store {
        private final Map<Class<?>, List<Object>> objects = new HashMap<>();
        final List<RealmResults<?>> observed = new ArrayList<>();

        List<Object> objectsOf(Class<?> clazz) {
            List<Object> list = objects.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                objects.put(clazz, list);
            }
            return list;
        }

        /** Removes these results from the observed ones (by identity: lists compare by content). */
        void unobserve(RealmResults<?> results) {
            for (int i = observed.size() - 1; i >= 0; i--) {
                if (observed.get(i) == results) {
                    observed.remove(i);
                }
            }
        }

        void delete(Object object) {
            List<Object> list = objectsOf(object.getClass());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == object) {
                    list.remove(i);
                    break;
                }
            }
            ((RealmObject) object).deleted = true;
        }
    }
}
