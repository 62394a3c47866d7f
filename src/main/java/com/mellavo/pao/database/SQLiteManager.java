/*
 * Creates the SQLite schema for the file name and version that ContentManager gives: a user-event
 * table with a generated _id, and agenda and lecture tables with no primary key, where times are
 * INTEGER columns. SQLiteOpenHelper calls onCreate the first time the file is opened and calls
 * onUpgrade when DATABASE_VERSION is higher than the version stored in the file. onUpgrade ends by
 * calling onCreate, so both paths leave the same three tables.
 */
package com.mellavo.pao.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens ContentManager's database file and makes its three tables. The column names are the ones
 * ContentManager's constants give.
 */
public class SQLiteManager extends SQLiteOpenHelper {

    /**
     * Only this table has a primary key; SQLite assigns _id and increases it with each insert.
     */
    private static final String CREATE_USER_EVENT_TABLE = "CREATE TABLE user_event_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "user_event_code TEXT, "
            + "user_event_name TEXT, "
            + "user_event_start_time INTEGER, "
            + "user_event_end_time INTEGER)";

    /**
     * timeStart and timeEnd are the bounds of the agenda's day.
     */
    private static final String CREATE_AGENDA_TABLE = "CREATE TABLE agenda_table ("
            + "agendaId TEXT, "
            + "timeStart INTEGER, "
            + "timeEnd INTEGER, "
            + "category TEXT, "
            + "subspecialty TEXT, "
            + "agendaObject TEXT)";

    /**
     * Lectures point to their agenda through agendaId, a plain TEXT column with no foreign key, so
     * deleting an agenda row leaves its lectures in place. SQLite has no boolean type, so flags
     * such as allowSurvey and isRatable are INTEGER columns.
     */
    private static final String CREATE_LECTURES_TABLE = "CREATE TABLE lectures_table ("
            + "allowAskAnonymous INTEGER, "
            + "allowSurvey INTEGER, "
            + "description TEXT, "
            + "agendaId TEXT, "
            + "isRatable INTEGER, "
            + "lecture TEXT, "
            + "lectureId TEXT, "
            + "pollUrl TEXT, "
            + "schedType INTEGER, "
            + "sessionType INTEGER, "
            + "surveyUrl TEXT, "
            + "symposiumId TEXT, "
            + "timeStart INTEGER, "
            + "timeEnd INTEGER, "
            + "track TEXT, "
            + "venue TEXT)";

    public SQLiteManager(Context context) {
        // A null cursor factory gives SQLite's default cursors. Raising DATABASE_VERSION is what
        // makes onUpgrade run on devices that already have the file.
        super(context, ContentManager.DATABASE_FILENAME, null, ContentManager.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USER_EVENT_TABLE);
        db.execSQL(CREATE_AGENDA_TABLE);
        db.execSQL(CREATE_LECTURES_TABLE);
    }

    /**
     * An upgrade drops every table and makes them again, so what they held is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS user_event_table");
        db.execSQL("DROP TABLE IF EXISTS agenda_table");
        db.execSQL("DROP TABLE IF EXISTS lectures_table");
        // This runs after the drops, so the new tables start empty. IF EXISTS lets the drops
        // succeed even when a table was never created.
        onCreate(db);
    }
}
