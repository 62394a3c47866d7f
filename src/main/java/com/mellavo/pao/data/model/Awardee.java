/*
 * Models one awardee under the nested info/awardees path. Three query methods attach listeners
 * there. parse copies named children of a snapshot into a new object and takes id from the
 * snapshot key.
 */
package com.mellavo.pao.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

/**
 * Children with no matching field are skipped when Firebase maps snapshots onto this class.
 */
@IgnoreExtraProperties
public class Awardee implements Serializable {
    private final static String AWARDEE_KEY_NODE = "info/awardees";

    public Awardee() {
    }

    public String id;
    public String name;
    public String affiliation;
    public String role;
    public String description;
    public String imageLink;
    public long billing;

    /**
     * Queries
     */

    public static DatabaseReference queryList (DatabaseReference root, ValueEventListener listener){
        DatabaseReference ref = root.child(AWARDEE_KEY_NODE);
        // Ordered by billing, so listeners receive awardees in ascending billing order, and the
        // listener stays attached for later changes.
        ref.orderByChild("billing").addValueEventListener(listener);
        return ref;
    }

    public static DatabaseReference queryListOnce (DatabaseReference root, ValueEventListener listener){
        DatabaseReference ref = root.child(AWARDEE_KEY_NODE);
        // Same order, but the listener is removed after the first result.
        ref.orderByChild("billing").addListenerForSingleValueEvent(listener);
        return ref;
    }


    public static DatabaseReference queryListByKey(DatabaseReference root, String key, ValueEventListener listener){
        DatabaseReference ref = root.child(AWARDEE_KEY_NODE).child(key);
        // Reads the single awardee under key once, with no ordering.
        ref.addListenerForSingleValueEvent(listener);
        return ref;
    }

    /**
     * Parsers
     */
    public static Awardee parse(DataSnapshot dataSnapshot){
        Awardee awardee = new Awardee();

        awardee.id = dataSnapshot.getKey();
        awardee.name = EESYJsonParser.toString(dataSnapshot, "name");
        awardee.affiliation = EESYJsonParser.toString(dataSnapshot, "affiliation");
        awardee.description = EESYJsonParser.toString(dataSnapshot, "description");
        awardee.imageLink = EESYJsonParser.toString(dataSnapshot, "imageLink");
        // billing is the value the list queries sort by.
        awardee.billing = EESYJsonParser.toLong(dataSnapshot, "billing");
        awardee.role = EESYJsonParser.toString(dataSnapshot, "role");

        return awardee;
    }

}
