// Stands in for io.realm.RealmQuery: conditions on Java field names (read by reflection) over the
// objects of one class in the in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        Field field = field(fieldName);
        conditions.add(o -> {
            Object v = read(field, o);
            return v != null && (Long) v < value;
        });
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    /** The first match, or null when none. */
    public E findFirst() {
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    /** The stored objects matching every condition, in the order they were created. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> matches = new ArrayList<>();
        synchronized (realm.store) {
            for (Object o : realm.store.objectsOf(clazz)) {
                boolean match = true;
                for (Condition c : conditions) {
                    match &= c.test(o);
                }
                if (match) {
                    matches.add((E) o);
                }
            }
        }
        return matches;
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        Field field = field(fieldName);
        conditions.add(o -> Objects.equals(read(field, o), value));
        return this;
    }

    /** The field of that name declared in the model class. */
    private Field field(String fieldName) {
        try {
            Field f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                    + clazz.getSimpleName() + "'.", e);
        }
    }

    private interface Condition {
        boolean test(Object o);
    }

    /** The field's value, integers widened to Long. */
    private static Object read(Field field, Object o) {
        try {
            Object v = field.get(o);
            return v instanceof Number ? (Object) ((Number) v).longValue() : v;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
