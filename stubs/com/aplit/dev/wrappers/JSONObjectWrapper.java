// Stands in for aplit's JSONObjectWrapper: an org.json JSONObject with typed reads that fall back
// to a default instead of throwing.
package com.aplit.dev.wrappers;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectWrapper {

    final JSONObject object;

    public JSONObjectWrapper() {
        object = new JSONObject();
    }

    /** @throws JSONException when the text is not a JSON object */
    public JSONObjectWrapper(String json) throws JSONException {
        object = new JSONObject(json);
    }

    JSONObjectWrapper(JSONObject object) {
        this.object = object;
    }

    /** True when the text is a JSON object. */
    public static boolean isValid(String json) {
        if (json == null) return false;
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** True when there is a wrapper. */
    public static boolean isValid(JSONObjectWrapper wrapper) {
        return wrapper != null;
    }

    /** The value as text (a nested object or array as its JSON), or the default when missing. */
    public String get(String key, String defaultValue) {
        return object.optString(key, defaultValue);
    }

    /** The value as an int (numbers and numeric text), or the default when missing or not a number. */
    public int get(String key, int defaultValue) {
        return object.optInt(key, defaultValue);
    }

    /** The value as a boolean (also "true"/"false" text), or the default. */
    public boolean get(String key, boolean defaultValue) {
        return object.optBoolean(key, defaultValue);
    }

    /** The nested object, or the default when missing or not an object. */
    public JSONObjectWrapper get(String key, JSONObjectWrapper defaultValue) {
        JSONObject nested = object.optJSONObject(key);
        return nested != null ? new JSONObjectWrapper(nested) : defaultValue;
    }

    /** A null value removes the key. */
    public void put(String key, String value) throws JSONException {
        object.put(key, value);
    }

    public void put(String key, int value) throws JSONException {
        object.put(key, value);
    }

    public void put(String key, long value) throws JSONException {
        object.put(key, value);
    }

    public void put(String key, boolean value) throws JSONException {
        object.put(key, value);
    }

    /** Stored as a nested object; a null value removes the key. */
    public void put(String key, JSONObjectWrapper value) throws JSONException {
        object.put(key, value != null ? value.object : null);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
