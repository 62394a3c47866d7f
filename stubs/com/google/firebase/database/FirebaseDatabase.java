// Stand-in for Firebase's FirebaseDatabase (the Realtime Database client): a small local database held
// in memory. It starts from the JSON file named by the system property pao.database, applies writes
// and tells the listeners attached through Query on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** The live (not single-value) listeners. */
    static final List<Query.Registration> registrations = new ArrayList<>();

    /**
     * Firebase's key order: keys that read as 32-bit integers first, by value, then the others as
     * strings.
     */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    /**
     * The whole tree: null, or a TreeMap (in KEY_ORDER) of String, Long, Double, Boolean or TreeMap
     * values. A write never changes a map: it makes new ones along its path, so snapshots can keep
     * any part of the tree as it is.
     */
    private static Object root;
    private static boolean started;
    private static long lastPushTime;
    private static long pushCount = System.nanoTime() & 0xFFFFFFFFFFFFL;

    private FirebaseDatabase() {
    }

    /** The database, started from the settings' file on first use. */
    public static FirebaseDatabase getInstance() {
        if (!started) start();
        return INSTANCE;
    }

    /** Starts the database again: FirebaseApp.initializeApp calls this once for each new app. */
    public static FirebaseDatabase getInstance(FirebaseApp firebaseApp) {
        start();
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** Drops every listener and loads the tree from the pao.database file (none: an empty tree). */
    private static void start() {
        for (Query.Registration registration : registrations) {
            registration.active = false;
        }
        registrations.clear();
        root = null;
        started = true;
        String name = System.getProperty("pao.database");
        if (name == null) return;
        try (InputStream in = new FileInputStream(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            root = toTree(new JSONTokener(bytes.toString("UTF-8")).nextValue());
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Can't read the database file " + name + ": " + e.getMessage(), e);
        }
    }

    /**
     * A value as the tree keeps it: null, String, Boolean, Long, Double, or a TreeMap of children.
     * Maps and org.json values give children (array items keyed "0", "1", ...), other objects their
     * non-null public fields; null and empty children are left out.
     */
    static Object toTree(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            return value instanceof Double ? value : (Object) ((Number) value).longValue();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(map, key, toTree(((JSONObject) value).opt(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) putChild(map, String.valueOf(i), toTree(array.opt(i)));
        } else {
            for (Field field : value.getClass().getFields()) {
                try {
                    putChild(map, field.getName(), toTree(field.get(value)));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Can't store " + value.getClass().getName(), e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object child) {
        if (child != null) map.put(key, child);
    }

    /** The node at a slash-separated path below a node, or null. */
    static Object at(Object node, String path) {
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** The node at a path now. */
    static Object get(String path) {
        return at(root, path);
    }

    /** Stores a tree value at a path, tells the listeners, then runs done on the main looper. */
    static void write(String path, Object value, Runnable done) {
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
        for (Query.Registration registration : registrations) {
            registration.refresh();
        }
        if (done != null) post(done);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int index, Object value) {
        if (index == path.length) return value;
        TreeMap<String, Object> map = node instanceof Map
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(map.get(path[index]), path, index + 1, value);
        if (child == null) map.remove(path[index]);
        else map.put(path[index], child);
        return map.isEmpty() ? null : map;
    }

    /**
     * A new 20-character key that sorts after every key made before it: 8 characters of the time in
     * milliseconds, then 12 of a counter.
     */
    static String pushKey() {
        long time = Math.max(System.currentTimeMillis(), lastPushTime);
        lastPushTime = time;
        long count = ++pushCount;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, time >>>= 6) key[i] = PUSH_CHARS.charAt((int) (time & 63));
        for (int i = 19; i >= 8; i--, count >>>= 6) key[i] = PUSH_CHARS.charAt((int) (count & 63));
        return new String(key);
    }

    /**
     * Firebase's order of child values: missing or null, false, true, numbers (ascending), strings
     * (lexicographic), then maps (all equal).
     */
    static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        return value instanceof String ? 4 : 5;
    }

    private static Integer asInt(String key) {
        int start = key.startsWith("-") ? 1 : 0;
        int length = key.length();
        if (length == start || length - start > 10 || (key.charAt(start) == '0' && length > 1)) return null;
        for (int i = start; i < length; i++) {
            if (key.charAt(i) < '0' || key.charAt(i) > '9') return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    /** Runs a callback on the main looper, as the real client does. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
