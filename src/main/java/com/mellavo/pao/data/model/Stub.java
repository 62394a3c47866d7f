package com.mellavo.pao.data.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * The event's stub: a label and a number. Firebase maps it by its fields; the cached event JSON
 * keeps it as one "label|||value" string.
 */
@IgnoreExtraProperties
public class Stub implements Serializable {
    private static final String SEPARATOR = "|||";

    public String label;
    public long value;

    public Stub() {
    }

    /**
     * Splits "label|||value". Without the separator the whole string is the label; a value that is
     * not a whole number gives 0, so "" gives an empty label and 0.
     */
    public Stub(String raw) {
        int index = raw.indexOf(SEPARATOR);
        label = index < 0 ? raw : raw.substring(0, index);
        String number = index < 0 ? "" : raw.substring(index + SEPARATOR.length());
        if (number.matches("-?[0-9]+")) {
            value = Long.valueOf(number);
        }
    }

    public String getLabel() {
        return label;
    }

    public long getValue() {
        return value;
    }
}
