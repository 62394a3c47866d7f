/*
 * Holds a venue's id, name and url. The JSON constructor reads the same three keys that
 * getJSONObject writes, so each one reverses the other.
 */
package com.mellavo.pao.data.model;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

import org.json.JSONException;

/**
 * Venue mapped by Firebase (a session's "venue" child, and venue/<id>). The no-argument
 * constructor is needed for that mapping.
 */
@IgnoreExtraProperties
public class Venue implements Serializable {

    public String id;
    public String name;
    public String url;

    public Venue() {
        super();
    }

    public Venue(JSONObjectWrapper obj) {
        super();
        // A null object leaves every field null, while a missing key gives "".
        if (obj == null) return;

        this.id = obj.get("id", "");
        this.name = obj.get("name", "");
        this.url = obj.get("url", "");
    }

    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper obj = new JSONObjectWrapper();
            obj.put("id", id);
            obj.put("name", name);
            obj.put("url", url);

            return obj;
        } catch (JSONException e) {
            // Callers get null here, not an exception, and must check for it.
            return null;
        }
    }
}
