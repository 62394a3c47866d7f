package com.mellavo.pao.data.model;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;

/**
 * One day tab of the schedule. date is "yyyy-MM-dd"; the registration times are "M/d/yyyy HH:mm"
 * and bound the beacon check-in window of that day.
 */
public class Tab implements Serializable {
    private static final String KEY_NODE = "tabs";

    public String title;
    public String date;
    public String registrationStartTime;
    public String registrationEndTime;

    /**
     * Live listener on the tabs node; it stays attached until removed from the returned reference.
     */
    public static DatabaseReference query(DatabaseReference rootRef, ValueEventListener listener) {
        final DatabaseReference keysRef = rootRef.child(KEY_NODE);
        keysRef.addValueEventListener(listener);
        return keysRef;
    }

    /**
     * A missing key becomes "".
     */
    public static Tab parse(JSONObjectWrapper obj) {
        final Tab object = new Tab();
        object.title = obj.get("title", "");
        object.date = obj.get("date", "");
        object.registrationStartTime = obj.get("registrationStartTime", "");
        object.registrationEndTime = obj.get("registrationEndTime", "");
        return object;
    }

    /**
     * Same pipe-separated format as Beacons.print, ending with "***".
     */
    public String print() {
        return "title:" + title
                + "|date:" + date
                + "|registrationStartTime:" + registrationStartTime
                + "|registrationEndTime:" + registrationEndTime + "***";
    }
}
