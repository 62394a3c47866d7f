package com.mellavo.pao.data.model;

import io.realm.RealmObject;

/**
 * Marks a session the user has rated, in the default Realm. Queries name the field "sessionId".
 */
public class RatingAgenda extends RealmObject {

    private String sessionId;

    public RatingAgenda() {
        super();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
