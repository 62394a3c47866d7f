/*
 * Models one entry of the database's ancillary node. query attaches a lasting listener to the
 * whole node. parse copies eight named children of a snapshot into a new object and logs it
 * through DebugLog, and print renders the fields as one pipe-separated line.
 */
package com.mellavo.pao.data.model;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

public class Ancillary implements Serializable{
    public static final String KEY_NODE = "ancillary";

    public String id;
    public long billing;
    public String category;
    public String date;
    public String description;
    public String time;
    public String venueName;
    public String venueId;

    /*
    QUERIES
     */

    public static DatabaseReference query(DatabaseReference root, ValueEventListener listener){
        DatabaseReference ref = root.child(KEY_NODE);
        // The listener fires again on every change under the node until the caller removes it from
        // the returned reference.
        ref.addValueEventListener(listener);
        return ref;
    }

    /*
    PARSERS
     */

    public static Ancillary parse(Context context, DataSnapshot item){
        Ancillary ancillary = new Ancillary();
        ancillary.billing = EESYJsonParser.toLong(item,"billing");
        ancillary.category = EESYJsonParser.toString(item,"category");
        ancillary.date = EESYJsonParser.toString(item,"date");
        ancillary.description = EESYJsonParser.toString(item,"description");
        // id is read from an id child, not from the snapshot key as Agenda and Awardee do.
        ancillary.id = EESYJsonParser.toString(item,"id");
        ancillary.time = EESYJsonParser.toString(item,"time");
        ancillary.venueId = EESYJsonParser.toString(item,"venueId");
        ancillary.venueName = EESYJsonParser.toString(item,"venueName");
        // Each parsed item is logged with the given context, so a node yields one log call per
        // child parsed.
        DebugLog.w(context, Ancillary.print(ancillary));
        return ancillary;
    }


    /*
    METHODS
     */

    public static String print(Ancillary ancillary){
        // Fields appear in a fixed order and *** marks the end, e.g. ancillary
        // billing:2|category:x|...|venueName:Hall A***.
        return "ancillary" + " billing:" + ancillary.billing
                + "|category:" + ancillary.category
                + "|date:" + ancillary.date
                + "|description:" + ancillary.description
                + "|id:" + ancillary.id
                + "|time:" + ancillary.time
                + "|venueId:" + ancillary.venueId
                + "|venueName:" + ancillary.venueName
                + "***";
    }
}
