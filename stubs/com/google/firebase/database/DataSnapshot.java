// Stand-in for Firebase's DataSnapshot: an unchanging copy of a node of the local database, or of a
// query's children in the query's order, as it was when the event was made.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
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

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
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
     * A String, Long, Double, Boolean, or for a node with children a new List (keys 0..n-1) or Map;
     * null when the node doesn't exist.
     */
    public Object getValue() {
        return plain(value);
    }

    /**
     * The value as the given class: String, Boolean, a number class (numbers converted), Map, List,
     * or a class with a no-argument constructor whose public fields get the children of the same
     * name (converted to the field's type; children the class lacks are ignored).
     *
     * @throws DatabaseException when a value can't be converted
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
        Map<?, ?> map = (Map<?, ?>) node;
        boolean list = true;
        for (int i = 0; i < map.size() && list; i++) list = map.containsKey(String.valueOf(i));
        if (list) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) items.add(plain(map.get(String.valueOf(i))));
            return items;
        }
        Map<String, Object> children = new LinkedHashMap<>();
        for (Map.Entry<?, ?> child : map.entrySet()) children.put((String) child.getKey(), plain(child.getValue()));
        return children;
    }

    private static Object convert(Object node, Type type) {
        Class<?> target = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (node == null || target == Object.class) return plain(node);
        if (target == String.class) return require(node, String.class, target);
        if (target == Boolean.class || target == boolean.class) return require(node, Boolean.class, target);
        if (target.isPrimitive() || Number.class.isAssignableFrom(target)) {
            Number number = (Number) require(node, Number.class, target);
            if (target == int.class || target == Integer.class) return number.intValue();
            if (target == long.class || target == Long.class) return number.longValue();
            if (target == float.class || target == Float.class) return number.floatValue();
            return target == double.class || target == Double.class ? number.doubleValue() : number;
        }
        Map<?, ?> children = (Map<?, ?>) require(node, Map.class, target);
        if (Map.class.isAssignableFrom(target) || Collection.class.isAssignableFrom(target)) {
            Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
            Type item = args == null ? Object.class : args[args.length - 1];
            if (Collection.class.isAssignableFrom(target)) {
                List<Object> items = new ArrayList<>();
                for (Object child : children.values()) items.add(convert(child, item));
                return items;
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> child : children.entrySet()) map.put((String) child.getKey(), convert(child.getValue(), item));
            return map;
        }
        try {
            Constructor<?> constructor = target.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> child : children.entrySet()) {
                Field field;
                try {
                    field = target.getField((String) child.getKey());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)) continue;
                field.set(bean, convert(child.getValue(), field.getGenericType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't make a " + target.getName() + " (it needs a no-argument constructor)", e);
        }
    }

    private static Object require(Object node, Class<?> kind, Class<?> target) {
        if (!kind.isInstance(node)) {
            throw new DatabaseException("Can't convert a value of type " + node.getClass().getName()
                    + " to " + target.getName());
        }
        return node;
    }
}
