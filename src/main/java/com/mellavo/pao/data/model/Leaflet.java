/*
 * Realm-stored leaflet record holding a name, an owning company, a local URI, a timestamp and a
 * numeric id, each read and written through a plain getter and setter.
 */
package com.mellavo.pao.data.model;

import io.realm.RealmObject;

/**
 * Leaflet record stored in Realm. The COL_ constants hold field names used in Realm queries, so
 * renaming a field means changing its constant too.
 */
public class Leaflet extends RealmObject implements BaseModel {

    public static final String COL_NAME = "name";
    public static final String COL_COMPANY = "company";
    public static final String COL_LOCAL_URI = "localUri";

    private String name;
    private String company;
    private String localUri;
    /**
     * Has no COL_ constant, so a query that filters or sorts on it must spell the field name
     * itself.
     */
    private long timestamp;

    /**
     * A plain long with no primary-key annotation, so Realm does not keep it unique; whoever
     * creates records must choose distinct values.
     */
    private long id;

    public Leaflet() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
