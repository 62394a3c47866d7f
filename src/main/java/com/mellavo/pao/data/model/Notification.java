package com.mellavo.pao.data.model;

import io.realm.RealmObject;

/**
 * A notice synced from the notification sheet into the default Realm. Queries name the fields
 * "id", "timeupdated", "timeposted" and "isUnRead", so those names must stay as they are.
 */
public class Notification extends RealmObject {

    private long id;
    /**
     * The feed's "updated" time of the sync that imported this notice.
     */
    private long timeupdated;
    private long timeposted;
    private boolean isUnRead;
    private String message;
    private String link;

    public Notification() {
        super();
    }

    /**
     * Call inside a Realm transaction, like every setter here.
     */
    public void setNoticeInfo(long id, long timeUpdated, long timePosted, String message, String extraLink) {
        this.id = id;
        this.timeupdated = timeUpdated;
        this.timeposted = timePosted;
        this.message = message;
        this.link = extraLink;
    }

    public void setUnread(boolean isUnRead) {
        this.isUnRead = isUnRead;
    }

    public long getTimeposted() {
        return timeposted;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }
}
