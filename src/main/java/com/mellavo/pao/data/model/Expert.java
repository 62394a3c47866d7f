/*
 * Describes a speaker or expert stored under info/expert. An object is loaded either from Realtime
 * Database snapshots through parse or from a JSONObjectWrapper, and getJSONObject writes it back
 * to the wrapper form. Three query methods cover a live billing-ordered list, a one-time read of
 * that list, and a one-time read of a single expert by key. Sorter orders the loaded experts by
 * billing.
 */
package com.mellavo.pao.data.model;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;

@IgnoreExtraProperties
public class Expert implements Serializable {
    private static final String EXPERT_KEY_NODE = "info/expert";
    public static final String KEY_AGENDA_EXPERT_NODE = "expert";

    public String id;
    public long billing;
    public String name;
    public String affiliation;
    public String description;
    public String imageLink;
    public String role;
    /**
     * Defaults to true, so an expert is ratable unless the data says otherwise; both the JSON
     * constructor and parse keep that default.
     */
    public boolean isRatable = true;

    public Expert() {
    }

    public Expert(JSONObjectWrapper obj) {
        if (obj == null) return;
        id = obj.get("id", "");
        name = obj.get("name", "");
        affiliation = obj.get("affiliation", "");
        description = obj.get("description", "");
        imageLink = obj.get("imageLink", "");
        role = obj.get("role", "");
        isRatable = obj.get("isRatable", true);
        // billing falls back to 1 here, while parse reads it with no explicit default.
        billing = obj.get("billing", 1);
    }

    /**
     * Returns null if a put throws JSONException.
     */
    public JSONObjectWrapper getJSONObject(){
        try {
            final JSONObjectWrapper obj = new JSONObjectWrapper();
            obj.put("id", id);
            obj.put("name", name);
            obj.put("affiliation", affiliation);
            obj.put("description", description);
            obj.put("imageLink", imageLink);
            obj.put("role", role);
            obj.put("isRatable", isRatable);
            obj.put("billing", billing);
            return obj;
        }catch (JSONException e){
            return null;
        }
    }

    /**
     * The listener stays attached to the ordered query and fires on every change.
     */
    public static DatabaseReference queryList(DatabaseReference rootRef, ValueEventListener listener) {
        final DatabaseReference keysRef = rootRef.child(EXPERT_KEY_NODE);
        keysRef.orderByChild("billing").addValueEventListener(listener);
        return keysRef;
    }

    public static DatabaseReference queryListOnce(DatabaseReference rootRef, ValueEventListener listener){
        final DatabaseReference keysRef = rootRef.child(EXPERT_KEY_NODE);
        keysRef.orderByChild("billing").addListenerForSingleValueEvent(listener);
        return keysRef;
    }

    public static DatabaseReference queryListByKey(DatabaseReference rootRef, String key, ValueEventListener listener) {
        final DatabaseReference keysRef = rootRef.child(EXPERT_KEY_NODE).child(key);
        keysRef.addListenerForSingleValueEvent(listener);
        return keysRef;
    }

    public static Expert parse(DataSnapshot val) {
        final Expert object = new Expert();
        // id is the snapshot key, so it matches the child name under info/expert.
        object.id = val.getKey();
        object.name = EESYJsonParser.toString(val, "name");
        object.affiliation = EESYJsonParser.toString(val, "affiliation");
        object.description = EESYJsonParser.toString(val, "description");
        object.imageLink = EESYJsonParser.toString(val, "imageLink");
        object.billing = EESYJsonParser.toLong(val, "billing");
        object.isRatable = EESYJsonParser.toBool(val, "isRatable", true);
        object.role = EESYJsonParser.toString(val, "role");
        return object;
    }

    public static class Sorter implements Comparator<Expert> {

        @Override
        public int compare(Expert left, Expert right) {
            if (left != null && right != null) {
                // The difference cast to int gives ascending order: billing 3 against 5 returns
                // -2. A null on either side returns 0.
                return (int)(left.billing - right.billing);
            }
            return 0;
        }
    }
}
