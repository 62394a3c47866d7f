// Stands in for aplit's JSONArrayWrapper: an org.json JSONArray whose items are read as
// JSONObjectWrappers.
package com.aplit.dev.wrappers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONArrayWrapper {

    private final JSONArray array;

    public JSONArrayWrapper() {
        array = new JSONArray();
    }

    /** @throws JSONException when the text is not a JSON array */
    public JSONArrayWrapper(String json) throws JSONException {
        array = new JSONArray(json);
    }

    /** Wraps the array itself, not a copy. */
    public JSONArrayWrapper(JSONArray array) {
        this.array = array;
    }

    /** True when the text is a JSON array. */
    public static boolean isValid(String json) {
        if (json == null) return false;
        try {
            new JSONArray(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public int length() {
        return array.length();
    }

    /** The item at the index, or null when it is not an object or the index is out of range. */
    public JSONObjectWrapper getJSONObjectWrapper(int index) {
        JSONObject item = array.optJSONObject(index);
        return item != null ? new JSONObjectWrapper(item) : null;
    }

    /** Appends the object; null appends a JSON null. */
    public void put(JSONObjectWrapper value) {
        array.put(value != null ? value.object : null);
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
