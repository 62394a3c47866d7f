/*
 * Models one beacon entry under properties/beacons. The two query methods keep listening to the
 * whole node or to one key. parse copies identifier, major, minor and uuid from a snapshot, and
 * print renders them on one line.
 */
package com.mellavo.pao.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class Beacons implements Serializable{
    private static final String KEY_NODE = "properties/beacons";

    public String identifier;
    public long major;
    public long minor;
    public String uuid;

    public Beacons(){

    }

    public static DatabaseReference query(DatabaseReference root, ValueEventListener listener){
        // The listener stays attached and fires again on every change under the node until the
        // caller removes it.
        DatabaseReference ref = root.child(KEY_NODE);
        ref.addValueEventListener(listener);
        return ref;
    }

    public static DatabaseReference queryByKey(DatabaseReference root, String key, ValueEventListener listener){
        DatabaseReference ref = root.child(KEY_NODE).child(key);
        ref.addValueEventListener(listener);
        return ref;
    }

    public static Beacons parse(DataSnapshot dataSnapshot){
        // The snapshot key is not recorded, so entries are told apart only by their fields.
        Beacons beacons = new Beacons();

        beacons.identifier = EESYJsonParser.toString(dataSnapshot, "identifier");
        beacons.major = EESYJsonParser.toLong(dataSnapshot, "major");
        beacons.minor = EESYJsonParser.toLong(dataSnapshot, "minor");
        beacons.uuid = EESYJsonParser.toString(dataSnapshot, "uuid");

        return beacons;
    }

    /**
     * Pipe-separated with *** at the end, e.g. identifier:door|major:1|minor:2|uuid:abc***.
     */
    public String print(){
        return "identifier:" + identifier
                + "|major:" + major
                + "|minor:" + minor
                + "|uuid:" + uuid + "***";
    }
}
