/*
 * Models a camera filter entry read from the "camfilter" node of the Firebase Realtime Database.
 * The static query methods attach a lasting value listener, either to the whole node or to one
 * child key, and return that reference so the caller can later detach it. parse turns each
 * snapshot the listener receives into an object.
 */
package com.mellavo.pao.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class CamFilter implements Serializable {
    private static final String KEY_NODE = "camfilter";
    public static final String CHILD_KEY_F0 = "camF0";
    public static final String CHILD_KEY_F1 = "camF1";
    public static final String CHILD_KEY_F2 = "camF2";
    public static final String CHILD_KEY_F3 = "camF3";
    public static final String CHILD_KEY_F4 = "camF4";

    public String id;
    public String thumb;
    public String port;

    /**
     * Watches the whole camfilter node, so the listener fires with the current contents and again
     * on every change until it is removed from the returned reference.
     */
    public static DatabaseReference query(DatabaseReference rootRef, ValueEventListener listener) {
        final DatabaseReference camFilterRef = rootRef.child(KEY_NODE);
        camFilterRef.addValueEventListener(listener);
        return camFilterRef;
    }

    /**
     * Same as query but narrowed to camfilter/<key>; the returned reference is the one holding the
     * listener.
     */
    public static DatabaseReference queryByKey(DatabaseReference rootRef, String key, ValueEventListener listener) {
        final DatabaseReference keysRef = rootRef.child(KEY_NODE).child(key);
        keysRef.addValueEventListener(listener);
        return keysRef;
    }

    /**
     * id is read from the snapshot's "id" child, not from the snapshot key.
     */
    public static CamFilter parse(DataSnapshot val) {
        final CamFilter object = new CamFilter();
        object.id = EESYJsonParser.toString(val, "id");
        object.port = EESYJsonParser.toString(val, "port");
        object.thumb = EESYJsonParser.toString(val, "thumb");
        return object;
    }
}
