/*
 * Describes one app feature switch with an id, title, on/off status and billing, read from the
 * "features" node of the Realtime Database. query keeps a listener on the whole node, and three
 * more methods each keep one on a settings subtree inside it. Because features/ contains those
 * subtrees, the query listener also sees their changes. parseFeature builds an object from a
 * snapshot or a JSONObjectWrapper and writes its fields to the debug log.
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

public class Feature implements Serializable {
    private static final String KEY_NODE = "features/";
    private static final String KEY_PROFSETTINGS_NODE = "features/profSettings";
    private static final String KEY_INFOSETTINGS_NODE = "features/infoSettings";
    private static final String KEY_USERADDEDINFO_NODE = "features/userAddedInfo";

    public String id;
    public long billing;
    public String title;
    public boolean status;

    public Feature(){ }

    /**
     * A null wrapper leaves all fields at their Java defaults; otherwise billing defaults to 1 and
     * status to false.
     */
    public Feature(JSONObjectWrapper obj) {
        if (obj == null) return;
        billing = obj.get("billing", 1);
        id = obj.get("id", "");
        status = obj.get("status", false);
        title = obj.get("title", "");
    }

    public static DatabaseReference query(DatabaseReference rootRef, ValueEventListener listener) {
        final DatabaseReference keysRef = rootRef.child(KEY_NODE);
        keysRef.addValueEventListener(listener);
        return keysRef;
    }

    public static DatabaseReference queryInfoSettings(DatabaseReference rootRef, ValueEventListener listener){
        final DatabaseReference keysRef = rootRef.child(KEY_INFOSETTINGS_NODE);
        keysRef.addValueEventListener(listener);
        return keysRef;
    }

    public static DatabaseReference queryProfSettings(DatabaseReference rootRef, ValueEventListener listener){
        final DatabaseReference keysRef = rootRef.child(KEY_PROFSETTINGS_NODE);
        keysRef.addValueEventListener(listener);
        return keysRef;
    }

    public static DatabaseReference queryUserAddedInfo(DatabaseReference rootRef, ValueEventListener listener){
        final DatabaseReference keysRef = rootRef.child(KEY_USERADDEDINFO_NODE);
        keysRef.addValueEventListener(listener);
        return keysRef;
    }

    /**
     * id is read from the "id" child, not from the snapshot key.
     */
    public static Feature parseFeature(Context context, DataSnapshot val) {
        final Feature object = new Feature();
        object.billing = EESYJsonParser.toLong(val, "billing");
        object.id = EESYJsonParser.toString(val, "id");
        object.status = EESYJsonParser.toBool(val, "status");
        object.title = EESYJsonParser.toString(val, "title");
        // Logs the parsed fields through DebugLog as one line per feature.
        DebugLog.w(context, "parseFeature billing:" + object.billing +
                "|id:" + object.id +
                "|status:" + object.status +
                "|title:" + object.title + "***");
        return object;
    }

    /**
     * Unlike the constructor, a missing billing becomes -1 here. val must not be null, since get
     * is called on it directly.
     */
    public static Feature parseFeature(Context context, JSONObjectWrapper val) {
        final Feature object = new Feature();
        object.billing = val.get("billing", -1);
        object.id = val.get("id", "");
        object.status = val.get("status", false);
        object.title = val.get("title", "");
        DebugLog.w(context, "parseFeature billing:" + object.billing +
                "|id:" + object.id +
                "|status:" + object.status +
                "|title:" + object.title + "***");
        return object;
    }
}
