// Stand-in for Firebase's DataSnapshot: an unchanging copy of a node of the local database, or of a
// query's children in the query's order, as it was when the event was made.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    /** null, String, Long, Double, Boolean or a Map of children; never changed. */
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** The node at a slash-separated path below this one (it may not exist). */
    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.at(value, path));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** The tree keeps no empty maps, so a map value has children. */
    public boolean hasChildren() {
        return value instanceof Map;
    }

    /** The children in the query's order for a query's snapshot, else in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    /**
     * A String, Long, Double, Boolean, or for a node with children a new Map; null when the node
     * doesn't exist.
     */
    public Object getValue() {
        return plain(value);
    }

    /**
     * The value as a class with a public no-argument constructor whose public fields (String,
     * boolean, int, long or such a class) get the children of the same name; children the class
     * lacks are ignored.
     *
     * @throws DatabaseException when the class can't be made
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> children = new LinkedHashMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) children.put((String) child.getKey(), plain(child.getValue()));
        return children;
    }

    /** A map as a new object of the class; other values (the tree's Long as an int for int) as they are. */
    private static Object convert(Object node, Class<?> target) {
        if (!(node instanceof Map)) {
            return target == int.class ? (Object) ((Number) node).intValue() : node;
        }
        try {
            Object bean = target.getConstructor().newInstance();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
                Field field;
                try {
                    field = target.getField((String) child.getKey());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                field.set(bean, convert(child.getValue(), field.getType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't make a " + target.getName() + " (it needs a public no-argument constructor)", e);
        }
    }
}
