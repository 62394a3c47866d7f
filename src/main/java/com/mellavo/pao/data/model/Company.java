/*
 * Describes an exhibitor or partner company stored under info/exhibitor or info/partner, the two
 * path constants callers pass as path. query keeps a listener on the whole list ordered by
 * category, and queryByKey reads one company a single time. parse turns each snapshot into an
 * object, and Sorter orders the loaded companies by billing.
 */
package com.mellavo.pao.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

@IgnoreExtraProperties
public class Company implements Serializable {
    public static final String EXHIBITOR_KEY_NODE = "info/exhibitor";
    public static final String PARTNER_KEY_NODE = "info/partner";

    public String id;
    public long billing;
    public long category;
    public String categoryLabel;
    public String description;
    public String feedbackUrl;
    public String logoUrl;
    public String name;
    public String webUrl;

    public static Company parse(DataSnapshot val) {
        final Company object = new Company();
        // The id comes from the node key, not from a stored field.
        object.id = val.getKey();
        object.billing = EESYJsonParser.toLong(val, "billing");
        object.category = EESYJsonParser.toLong(val, "category");
        object.categoryLabel = EESYJsonParser.toString(val, "categoryLabel");
        object.description = EESYJsonParser.toString(val, "description");
        object.feedbackUrl = EESYJsonParser.toString(val, "feedbackUrl");
        object.logoUrl = EESYJsonParser.toString(val, "logoUrl");
        object.name = EESYJsonParser.toString(val, "name");
        object.webUrl = EESYJsonParser.toString(val, "webUrl");
        return object;
    }

    /**
     * The listener is attached to the category-ordered query, while the returned value is the
     * plain node reference.
     */
    public static DatabaseReference query(DatabaseReference rootRef, String path, ValueEventListener listener) {
        final DatabaseReference keysRef = rootRef.child(path);
        keysRef.orderByChild("category").addValueEventListener(listener);
        return keysRef;
    }

    /**
     * Uses a single-value listener, so it fires once and needs no removal.
     */
    public static DatabaseReference queryByKey(DatabaseReference rootRef, String path, String key, ValueEventListener listener) {
        final DatabaseReference keysRef = rootRef.child(path).child(key);
        keysRef.addListenerForSingleValueEvent(listener);
        return keysRef;
    }

    public static class Sorter implements Comparator<Company> {

        @Override
        public int compare(Company left, Company right) {
            // Orders by ascending billing, so 2 comes before 5; when either side is null, the pair
            // counts as equal.
            if (left != null && right != null) {
                if (left.billing < right.billing) {
                    return -1;
                } else if (left.billing == right.billing) {
                    return 0;
                }
                return 1;
            }
            return 0;
        }
    }
}
