package com.mellavo.pao.data.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * One option of a poll, mapped by Firebase from poll/<pollKey>/options/<optionId>. id is not
 * stored in the node: the reader sets it from the option's key.
 */
@IgnoreExtraProperties
public class PollOption implements Serializable {

    public String id;
    public String value;
    public String imageUrl;
    public long responseCount;

    public PollOption() {
    }
}
