/*
 * Describes a list filter with a title, type, category, billing and an enabled flag. It is read
 * from the "filter" node of the Realtime Database or from a JSONObjectWrapper, and getJSONObject
 * writes it back. query keeps a listener on the node, parse builds and logs one object per
 * snapshot, and print renders an object as one log line.
 */
package com.mellavo.pao.data.model;

import android.content.Context;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

import org.json.JSONException;

public class Filter implements Serializable {
    private static final String KEY_NODE = "filter";

    public int billing;
    public int category;
    public String filterTitle;
    public String filterType;
    public boolean enabled;

    /**
     * enabled starts true, and parse relies on this because it never reads an enabled value from
     * the snapshot.
     */
    public Filter() {
        enabled = true;
    }

    /**
     * With a null wrapper this returns before any assignment, so enabled stays false, unlike with
     * the no-arg constructor.
     */
    public Filter(JSONObjectWrapper obj) {
        if (obj == null) return;
        billing = obj.get("billing", -1);
        category = obj.get("category", -1);
        filterTitle = obj.get("filterTitle", "");
        filterType = obj.get("filterType", "");
        enabled = obj.get("enabled", true);
    }

    /**
     * Returns null when a put throws JSONException.
     */
    public JSONObjectWrapper getJSONObject(){
        try {
            final JSONObjectWrapper obj = new JSONObjectWrapper();
            obj.put("billing", billing);
            obj.put("category", category);
            obj.put("filterTitle", filterTitle);
            obj.put("filterType", filterType);
            obj.put("enabled", enabled);
            return obj;
        }catch (JSONException e){
            return null;
        }
    }

    public static DatabaseReference query(DatabaseReference rootRef, ValueEventListener listener) {
        final DatabaseReference keysRef = rootRef.child(KEY_NODE);
        keysRef.addValueEventListener(listener);
        return keysRef;
    }

    public static Filter parse(Context context, DataSnapshot val) {
        final Filter object = new Filter();
        object.billing = EESYJsonParser.toInt(val, "billing");
        object.category = EESYJsonParser.toInt(val, "category");
        object.filterTitle = EESYJsonParser.toString(val, "filterTitle");
        object.filterType = EESYJsonParser.toString(val, "filterType");
        DebugLog.w(context, print(object));
        return object;
    }

    /**
     * object must be non-null; the output looks like "filter
     * billing:2|category:1|...|enabled:true***".
     */
    public static String print(Filter object){
        return "filter billing:" + object.billing +
                "|category:" + object.category +
                "|filterTitle:" + object.filterTitle +
                "|filterType:" + object.filterType +
                "|enabled:" + object.enabled + "***";
    }
}
