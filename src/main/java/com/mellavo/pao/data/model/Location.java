/*
 * Serializable location made of address, coordinates and venue text, read from and written back to
 * a JSONObjectWrapper under the same three keys.
 */
package com.mellavo.pao.data.model;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Location implements Serializable {

    public String address;
    public String coordinates;
    public String venue;

    public Location() {
        super();
    }

    public Location(JSONObjectWrapper obj) {
        super();
        // A null object leaves every field null; otherwise each field is read with "" passed as
        // the fallback.
        if (obj == null) return;

        this.address = obj.get("address", "");
        this.coordinates = obj.get("coordinates", "");
        this.venue = obj.get("venue", "");
    }

    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper obj = new JSONObjectWrapper();
            obj.put("address", address);
            obj.put("coordinates", coordinates);
            obj.put("venue", venue);

            return obj;
        } catch (JSONException e) {
            // A JSONException makes the result null, so callers must check for it.
            return null;
        }
    }
}
