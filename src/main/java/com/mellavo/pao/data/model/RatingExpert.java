package com.mellavo.pao.data.model;

import io.realm.RealmObject;

/**
 * Marks a speaker the user has rated for one session, in the default Realm. Queries name the
 * fields "expertId" and "sessionId".
 */
public class RatingExpert extends RealmObject {

    private String expertId;
    private String sessionId;

    public RatingExpert() {
        super();
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
