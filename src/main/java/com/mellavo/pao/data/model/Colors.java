/*
 * Holds the theme colour strings read from the "color" node of the Realtime Database. query keeps
 * a value listener on that node and returns its reference for later removal. Each snapshot the
 * listener receives goes through parse, which copies the five colour fields from children with
 * matching names.
 */
package com.mellavo.pao.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

public class Colors implements Serializable {
    private static final String KEY_NODE = "color";
    public String primaryColor;
    public String secondaryColor;
    public String onGoingColor;
    public String headerTitleColor;
    public String headerLabelColor;

    public static DatabaseReference query(DatabaseReference rootRef, ValueEventListener listener) {
        final DatabaseReference keysRef = rootRef.child(KEY_NODE);
        keysRef.addValueEventListener(listener);
        return keysRef;
    }

    /**
     * Values stay strings; nothing here checks or converts their colour format.
     */
    public static Colors parse(DataSnapshot val) {
        final Colors object = new Colors();
        object.primaryColor = EESYJsonParser.toString(val, "primaryColor");
        object.secondaryColor = EESYJsonParser.toString(val, "secondaryColor");
        object.onGoingColor = EESYJsonParser.toString(val, "onGoingColor");
        object.headerTitleColor = EESYJsonParser.toString(val, "headerTitleColor");
        object.headerLabelColor = EESYJsonParser.toString(val, "headerLabelColor");
        return object;
    }
}
