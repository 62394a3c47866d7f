// Stands in for eesylib's EESYJsonParser: typed reads of a DataSnapshot's child or a JSONObject's
// key, with a default (null, -1 or false) when it is missing or of another kind.
package com.mellavo.eesylib.util;

import com.google.firebase.database.DataSnapshot;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EESYJsonParser {

    /** The child as text; null when the child is missing. */
    public static String toString(DataSnapshot snapshot, String key) {
        return text(snapshot.child(key).getValue());
    }

    /** The child as a long (numbers and digit text); -1 when missing or not a number. */
    public static long toLong(DataSnapshot snapshot, String key) {
        return number(snapshot.child(key).getValue());
    }

    /** The child as an int (numbers and digit text); -1 when missing or not a number. */
    public static int toInt(DataSnapshot snapshot, String key) {
        return (int) number(snapshot.child(key).getValue());
    }

    /** The child as a boolean; false when missing. */
    public static boolean toBool(DataSnapshot snapshot, String key) {
        return toBool(snapshot, key, false);
    }

    /** The child as a boolean; the default when missing or not a boolean. */
    public static boolean toBool(DataSnapshot snapshot, String key, boolean defaultValue) {
        Object value = snapshot.child(key).getValue();
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /**
     * The snapshot's value as a JSON object, nested children included.
     *
     * @throws JSONException when the node is missing or is a plain value
     */
    public static JSONObject toJsonObject(DataSnapshot snapshot) throws JSONException {
        Object value = snapshot.getValue();
        if (!(value instanceof Map)) {
            throw new JSONException("Not a JSON object: " + snapshot.getKey() + " = " + value);
        }
        return new JSONObject((Map<?, ?>) value);
    }

    /**
     * The key's value as text; null when missing. A sheet feed cell ({"$t": text}) gives its
     * text.
     */
    public static String toString(JSONObject object, String key) {
        return text(cell(object, key));
    }

    /** The key's value as a long (numbers and digit text, feed cells too); -1 when missing or not a number. */
    public static long toLong(JSONObject object, String key) {
        return number(cell(object, key));
    }

    /** The key's array; null when missing or not an array. */
    public static JSONArray toJsonArray(JSONObject object, String key) {
        return object.optJSONArray(key);
    }

    private static Object cell(JSONObject object, String key) {
        Object value = object.opt(key);
        if (value instanceof JSONObject && ((JSONObject) value).has("$t")) {
            value = ((JSONObject) value).opt("$t");
        }
        return value;
    }

    private static String text(Object value) {
        return value != null ? String.valueOf(value) : null;
    }

    private static long number(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }
}
