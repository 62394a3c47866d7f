package com.mellavo.pao.data.model;

/**
 * Shared column names. COL_UPDATE_TIMESTAMP matches the field queried in
 * NotificationHandler.needsUpdate.
 */
public interface BaseModel {
    String COL_ID = "id";
    String COL_UPDATE_TIMESTAMP = "updateTimestamp";
}
