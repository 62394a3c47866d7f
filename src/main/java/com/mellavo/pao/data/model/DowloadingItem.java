/*
 * Realm-stored record of a file being downloaded, tagged by type as a brochure or a presentation;
 * the COL constants name the matching fields for Realm queries.
 */
package com.mellavo.pao.data.model;

import io.realm.RealmObject;

public class DowloadingItem extends RealmObject implements BaseModel {
    public static final int TYPE_BROCHURE = 0;
    public static final int TYPE_PRESENTATION = 1;

    public static final String COL_FILENAME = "fileName";
    public static final String COL_TYPE = "type";

    public long id;
    public String fileName;
    public int type; // 0=brochure | 1=presentation
}
