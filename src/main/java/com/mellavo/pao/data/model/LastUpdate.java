/*
 * Tracks when an event's data last changed, stored per event under lastupdate/<eventId> in the
 * Realtime Database. query keeps a listener there and returns that reference, and parse copies id,
 * lastSync, updateTimestamp and userId from each snapshot.
 */
package com.mellavo.pao.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class LastUpdate implements Serializable {
    private static final String KEY_NODE = "lastupdate";

    public static final String KEY_NODE_PROPERTIES = "properties";
    public static final String KEY_NODE_TABS = "tabs";
    public static final String KEY_NODE_FEATURES = "features";
    public static final String KEY_NODE_AGENDA = "agenda";

    public String id;
    public String lastSync;
    public long updateTimestamp;
    public String userId;

    /**
     * eventId is the last argument, after the listener, unlike the key argument in the other
     * models' queries.
     */
    public static DatabaseReference query(DatabaseReference rootRef, ValueEventListener listener, String eventId) {
        final DatabaseReference keysRef = rootRef.child(KEY_NODE).child(eventId);
        keysRef.addValueEventListener(listener);
        return keysRef;
    }

    public static LastUpdate parse(DataSnapshot val) {
        final LastUpdate object = new LastUpdate();
        object.id = EESYJsonParser.toString(val, "id");
        object.lastSync = EESYJsonParser.toString(val, "lastSync");
        // updateTimestamp is read as a long, while lastSync stays a string.
        object.updateTimestamp = EESYJsonParser.toLong(val, "updateTimestamp");
        object.userId = EESYJsonParser.toString(val, "userId");
        return object;
    }
}
