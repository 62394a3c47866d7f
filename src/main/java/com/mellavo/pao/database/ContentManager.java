package com.mellavo.pao.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.aplit.dev.utilities.FormatUtility;
import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.pao.data.model.Filter;
import com.mellavo.pao.data.model.Lecture;
import com.mellavo.pao.data.model.Venue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one SQLiteDatabase handle for the user event, agenda and lecture tables. Every query
 * method uses that handle directly, so openDatabaseManager or openSQLiteManager must have
 * succeeded first. Returned cursors are handed to the caller without being closed here.
 */
public class ContentManager {

    /**
     * User Events table.
     * */

    public static final String USER_EVENT_TABLE    			    = "user_event_table"			;
    public static final String USER_EVENT_CODE    			    = "user_event_code"				;
    public static final String USER_EVENT_NAME    			    = "user_event_name"			;
    public static final String USER_EVENT_START_TIME    		= "user_event_start_time"		;
    public static final String USER_EVENT_END_TIME    		    = "user_event_end_time"		;
    /**
     * Named _id, the row id column name Android's cursor adapters require.
     */
    public static final String USER_EVENT_ID			    	= "_id"						;




    /** Event Code table. */
    public static final String EVENT_CODE_TABLE    			= "event_code_table"	        ;

    /** Agenda table. */
    public static final String AGENDA_TABLE            		= "agenda_table"			    ;
    public static final String AGENDA_ID			    	    = "agendaId"					;
    public static final String AGENDA_TIME_START_OF_DAY	    = "timeStart"					;
    public static final String AGENDA_TIME_END_OF_DAY	        = "timeEnd"					;
    public static final String AGENDA_CATEGORY		            = "category"					;
    public static final String AGENDA_SUBSPECIALTY	        	= "subspecialty"				;
    public static final String AGENDA_OBJECT		        	= "agendaObject"				;


    /** Lectures Table. */
    public static final String LECTURES_TABLE      	            = "lectures_table"			;
    public static final String LECTURE_ALLOW_ASK_ANONYMOUS	        = "allowAskAnonymous"		;
    public static final String LECTURE_ALLOW_SURVEY	            = "allowSurvey"	            ;
    public static final String LECTURE_DESCRIPTION	                = "description"				;
    /**
     * Holds the same value as AGENDA_ID. Likewise LECTURE_TIME_START and LECTURE_TIME_END equal
     * the agenda time constants, and queries on one table use them interchangeably.
     */
    public static final String LECTURE_AGENDA_ID		    	    = "agendaId"				;
    public static final String LECTURE_IS_RATABLE		            = "isRatable"				;
    public static final String LECTURE_LECTURE		                = "lecture"					;
    public static final String LECTURE_LECTURE_ID		            = "lectureId"				;
    public static final String LECTURE_POLL_URL		            = "pollUrl"					;
    public static final String LECTURE_SCHED_TYPE		            = "schedType"				;
    public static final String LECTURE_SESSION_TYPE		        = "sessionType"				;
    public static final String LECTURE_SURVEY_URL		            = "surveyUrl"				;
    public static final String LECTURE_SYMPOSIUM_ID		        = "symposiumId"				;
    public static final String LECTURE_TIME_START		            = "timeStart"				;
    public static final String LECTURE_TIME_END		            = "timeEnd"					;
    public static final String LECTURE_TRACK		                = "track"				    ;
    public static final String LECTURE_VENUE		                = "venue"				    ;


    /** Database */
    public static final String          DATABASE_FILENAME           = "eesy.db";


    /**
     * Database version.
     */
    public static final int             DATABASE_VERSION            = 4;

    private SQLiteManager sqliteManager;
    private SQLiteDatabase database;



    /**************************************
     *                                    *
     *          Database Connection       *
     *                                    *
     **************************************/

    /**
     * Open Database.
     *
     * @param context the Context
     * @param pathFileName the String Path File Name
     * @return the SQLiteDatabase
     */
    private SQLiteDatabase openDatabase(Context context, String pathFileName) {

        SQLiteDatabase database = null;
        try {

            // Opens an existing file read-write without creating it. A missing or unopenable file
            // raises an SQLException, which is logged, and null is returned.
            database = SQLiteDatabase.openDatabase(pathFileName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        } catch (SQLException e) {

            PrintException.print(context, e);

        }
        return database;
    }

    /**
     * Open Database Manager.
     *
     * @param context the Context
     * @param pathFileName the String Path File Name
     * @return the boolean
     */
    public boolean openDatabaseManager(Context context, String pathFileName) {

        // Any open handle is closed first. A failed reopen then leaves the manager closed, with
        // database null, rather than still on the old file.
        if(isDatabaseOpen()) { closeDatabase(); }

        database = openDatabase(context, pathFileName);
        return isDatabaseOpen();
    }

    /**
     * Close Database Manager.
     */
    public void closeDatabaseManager() {

        // Closes only the database handle; sqliteManager is left as it is.
        closeDatabase();
    }


    /**
     * Is Database already open?
     * @return boolean returns true if it is else false.
     */
    public boolean isDatabaseOpen() {

        // database is null before any successful open and after a failed openDatabaseManager.
        if(database == null) { return false; }

        return database.isOpen();
    }

    /**
     * closeDatabase.
     */
    private void closeDatabase() {

        if(database != null && database.isOpen()) {

            database.close();
        }
    }

    /**
     * openSQLiteManager.
     *
     * @param context the context
     * @return the boolean
     */
    public boolean openSQLiteManager(Context context){

        // The current handle is closed even when context is null, so a false result always means
        // no database is open.
        if(isDatabaseOpen()) { closeDatabase(); }

        if(context == null) return false;

        try {

            sqliteManager = new SQLiteManager(context);
            // If this throws, the field keeps the already closed old handle, so isDatabaseOpen
            // reports false and false is returned.
            database = sqliteManager.getWritableDatabase();

            return isDatabaseOpen();

        } catch (SQLException e) {

            PrintException.print(context, e);

        } catch (Exception e) {

            PrintException.print(context, e);

        }

        return false;
    }

    /**
     * closeSQLiteManager.
     */
    public void closeSQLiteManager() {

        // Requires a prior openSQLiteManager call, the only place sqliteManager is assigned.
        sqliteManager.close();
    }




    /**************************************
     *                                    *
     *           Misc Queries             *
     *                                    *
     **************************************/

    /**
     * returnCountByCompileStatement.
     *
     * @param sqlStatement the SQL Statement
     */
    private int returnCountByCompileStatement(String sqlStatement) {

        int returnValueCount = 0;

        try {

            SQLiteStatement sqLiteStatement = database.compileStatement(sqlStatement);

            if(sqLiteStatement != null) {

                long returnValue = sqLiteStatement.simpleQueryForLong();
                // The cast keeps the low 32 bits, so a value beyond Integer.MAX_VALUE would wrap.
                returnValueCount = (int) returnValue;
            }

        } catch (SQLiteDoneException e) {

            /** NO RECORD FOUND. Do nothing and fall through. */
        }

        return returnValueCount;
    }






    /**************************************
     *                                    *
     *             Delete All             *
     *            Events Data             *
     *                                    *
     **************************************/

    /**
     * Delete All Database Local Data.
     *
     * @return the count of deleted records.
     */
    public int deleteAllLocalData() {

        int deletedRowsCntAll = 0;

        // Only user events are cleared here; agenda and lecture rows are kept.
        deletedRowsCntAll += deleteAllUserEvents();

        return deletedRowsCntAll;
    }



    /**************************************
     *                                    *
     *              User Event            *
     *                                    *
     **************************************/

    /**
     * Insert User Event if it is not already on database else update.
     *
     * @param context   the Context
     * @param userEventCode the User Event Code
     * @param userEventName the User Event Name
     * @param userEventStartTimeInMillis the User Event Start Time in Millis
     * @param userEventEndTimeInMillis the User Event End Time in Millis
     * @return the rowId of insert else -1 if insert fails.
     */
    public long insertUserEvent(Context context, String userEventCode, String userEventName, long userEventStartTimeInMillis, long userEventEndTimeInMillis) {

        // If several rows share this code, only the first row's id is used.
        long rowId = getUserEventId(context, userEventCode);

        /** User Event not in the database so insert. Else update what is in the database already. */
        if(rowId != -1) {

            int rowsAffected = updateUserEvent(context, rowId, userEventCode, userEventName, userEventStartTimeInMillis, userEventEndTimeInMillis);
            if(rowsAffected > 0) {

                return rowId;
            }
        }

        ContentValues contentValues = new ContentValues();

        contentValues.put(USER_EVENT_CODE			                    , userEventCode			                            );
        contentValues.put(USER_EVENT_NAME			                    , userEventName			                            );
        contentValues.put(USER_EVENT_START_TIME		                    , userEventStartTimeInMillis							);
        contentValues.put(USER_EVENT_END_TIME		                    , userEventEndTimeInMillis							);

        // Returns -1 if the insert fails, which callers share with the not-found value of
        // getUserEventId.
        rowId = database.insert(USER_EVENT_TABLE, null, contentValues);

        DebugLog.w(context, "insertUserEvent rowId:" + rowId + "|eventCode:" + (userEventCode == null ? "NULL" : userEventCode) + "|eventName:" + (userEventName == null ? "NULL" : userEventName) + "|startTimeInMillis:" + userEventStartTimeInMillis + "|endTimeInMillis:" + userEventEndTimeInMillis + "***");

        return rowId;
    }

    /**
     * Return Event Id..
     *
     * @param context   the Context
     * @param userEventCode the User Event Code
     * @return the rowId of retrieved event code else -1.
     */
    public long getUserEventId(Context context, String userEventCode) {

        long rowId = -1L;

        Cursor cursor = selectUserEvent(userEventCode);
        // rowId stays -1 when the cursor is null or empty.
        if(cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            // Works only because the code-based select includes USER_EVENT_ID in its projection.
            rowId = cursor.getLong(cursor.getColumnIndex(USER_EVENT_ID));
        }
        if(cursor != null) { cursor.close(); }

        DebugLog.w(context, "getUserEventId rowId:" + rowId + "|eventCode:" + (userEventCode == null ? "NULL" : userEventCode) + "***");

        return rowId;
    }


    /**
     * Select.
     *
     * @param rowId the Row Id
     * @return the Cursor of User Event corresponding to User Event Id.
     */
    public Cursor selectUserEvent(long rowId) {

        String[] projection	=
                {
                        USER_EVENT_CODE			,
                        USER_EVENT_NAME			,
                        USER_EVENT_START_TIME	,
                        USER_EVENT_END_TIME
                };

        String selection = USER_EVENT_ID + " = ?";
        String[] selectionArgs = { String.valueOf(rowId) };

        // The projection omits _id, so cursors from this overload do not carry the row id.
        return database.query(true, USER_EVENT_TABLE, projection, selection, selectionArgs, null, null, null, null);
    }


    /**
     * Select.
     *
     * @param userEventCode The User Event Code
     * @return the Cursor of User Event matching the User Event Code.
     */
    public Cursor selectUserEvent(String userEventCode) {

        String[] projection	=
                {
                        USER_EVENT_ID			,
                        USER_EVENT_CODE			,
                        USER_EVENT_NAME			,
                        USER_EVENT_START_TIME	,
                        USER_EVENT_END_TIME
                };

        String selection = USER_EVENT_CODE + " = ?";
        String[] selectionArgs = { userEventCode };

        return database.query(true, USER_EVENT_TABLE, projection, selection, selectionArgs, null, null, null, null);
    }


    /**
     * Select All.
     *
     * @return the Cursor of All User Events.
     */
    public Cursor selectAllUserEvents() {

        String[] projection	=
                {
                        USER_EVENT_ID			,
                        USER_EVENT_CODE			,
                        USER_EVENT_NAME			,
                        USER_EVENT_START_TIME	,
                        USER_EVENT_END_TIME
                };

        // Newest start time first.
        String sortOrder = USER_EVENT_START_TIME + " DESC";

        return database.query(true, USER_EVENT_TABLE, projection, null, null, null, null, sortOrder, null);
    }


    /**
     * Update User Event by Row Id.
     *
     * @param context   the Context
     * @param rowId the Row Id
     * @param userEventCode the User Event Code
     * @param userEventName the User Event Name
     * @param userEventStartTimeInMillis the User Event Start Time in Millis
     * @param userEventEndTimeInMillis the User Event End Time in Millis
     * @return the int The number of rows affected.
     */
    public int updateUserEvent(Context context, long rowId, String userEventCode, String userEventName, long userEventStartTimeInMillis, long userEventEndTimeInMillis) {

        int rowsAffected = 0;

        ContentValues	contentValues	= new ContentValues();

        contentValues.put(USER_EVENT_CODE			, userEventCode			);
        contentValues.put(USER_EVENT_NAME			, userEventName			);
        contentValues.put(USER_EVENT_START_TIME		, userEventStartTimeInMillis		);
        contentValues.put(USER_EVENT_END_TIME		, userEventEndTimeInMillis		);

        // rowId is a long concatenated into the clause, so no selection arguments are passed.
        rowsAffected = database.update(USER_EVENT_TABLE, contentValues, USER_EVENT_ID + "=" + rowId, null);

        DebugLog.w(context, "updateUserEvent rowsAffected:" + rowsAffected + "|eventCode:" + (userEventCode == null ? "NULL" : userEventCode) + "|eventName:" + (userEventName == null ? "NULL" : userEventName) + "|startTimeInMillis:" + userEventStartTimeInMillis + "|endTimeInMillis:" + userEventEndTimeInMillis + "***");

        return rowsAffected;
    }


    /**
     * Delete a specific User Event.
     *
     * @param rowId the Row Id of User Event.
     * @return the int The number of rows affected.
     */
    public int deleteUserEvent(long rowId) {

        return database.delete(USER_EVENT_TABLE, USER_EVENT_ID + "=" + rowId, null);
    }

    /**
     * Delete All User Events.
     * @return the int The number of rows affected.
     */
    public int deleteAllUserEvents() {

        return database.delete(USER_EVENT_TABLE, null, null);
    }



    /**************************************
     *                                    *
     *               Agenda               *
     *                                    *
     **************************************/

    /**
     * Insert Agenda if it is not already on database else update.
     *
     * @param agendaJSONObjectWrapper the Agenda JSON Object Wrapper
     * @param startOfDayTimeInMillis the Start of Day Time in Millis
     * @param endOfDayTimeInMillis the End of Day Time in Millis
     * @return the rowId of insert else -1 if insert fails.
     */
    public long insertAgenda(JSONObjectWrapper agendaJSONObjectWrapper, long startOfDayTimeInMillis, long endOfDayTimeInMillis) {

        // An invalid wrapper returns -1 before any field is read.
        if(!JSONObjectWrapper.isValid(agendaJSONObjectWrapper)) { return -1; }

        long rowId = -1;

        String	agendaId		        = "";
        String	category		        = "";
        String	subspecialty		    = "";

        // Missing fields fall back to "", so the stored columns hold empty text rather than null.
        agendaId 		= agendaJSONObjectWrapper.get("id"					, ""				);
        category		= agendaJSONObjectWrapper.get("category"	        , ""				);
        subspecialty	= agendaJSONObjectWrapper.get("subspecialty"	    , ""				);

        /** agenda not in the database so insert. Else update what is in the database already. */
        if(!containsAgenda(agendaId)) {

            ContentValues contentValues = new ContentValues();

            contentValues.put(AGENDA_ID				        	, agendaId						    );
            contentValues.put(AGENDA_TIME_START_OF_DAY	        , startOfDayTimeInMillis			);
            contentValues.put(AGENDA_TIME_END_OF_DAY	        , endOfDayTimeInMillis				);
            contentValues.put(AGENDA_CATEGORY		        	, category						    );
            contentValues.put(AGENDA_SUBSPECIALTY	        	, subspecialty		                );
            // The full JSON text is stored beside the extracted columns. The filter query matches
            // only on the extracted columns.
            contentValues.put(AGENDA_OBJECT					    , agendaJSONObjectWrapper.toString());

            rowId = database.insert(AGENDA_TABLE, null, contentValues);

            DebugLog.w("ContentManager", "insertAgenda rowId:" + rowId + "|agendaId:" + (agendaId == null ? "NULL" : agendaId) + "|startOfDay:" + startOfDayTimeInMillis + "|endOfDay:" + endOfDayTimeInMillis + "|category:" + (category == null ? "NULL" : category) + "|subspecialty:" + (subspecialty == null ? "NULL" : subspecialty) + "|agendaObject:" + (agendaJSONObjectWrapper != null ? agendaJSONObjectWrapper.toString() : "NULL") + "***");

        } else if(!FormatUtility.isValidTrim(agendaId)) { return -1; }
        else {

            // When the agenda already exists, the value returned is the count of updated rows, not
            // a row id.
            rowId = updateAgenda(agendaJSONObjectWrapper, startOfDayTimeInMillis, endOfDayTimeInMillis, true);
        }

        return rowId;
    }


    /**
     * Update Agenda if it is already on database.
     *
     * @param agendaJSONObjectWrapper the Agenda JSON Object Wrapper
     * @param startOfDayTimeInMillis the Start of Day Time in Millis
     * @param endOfDayTimeInMillis the End of Day Time in Millis
     * @return the int The number of rows affected.
     */
    public int updateAgenda(JSONObjectWrapper agendaJSONObjectWrapper, long startOfDayTimeInMillis, long endOfDayTimeInMillis) {

        return updateAgenda(agendaJSONObjectWrapper, startOfDayTimeInMillis, endOfDayTimeInMillis, false);
    }


    /**
     * Update Agenda if it is already on database or if called from an insert.
     *
     * @param agendaJSONObjectWrapper the Agenda JSON Object Wrapper
     * @param startOfDayTimeInMillis the Start of Day Time in Millis
     * @param endOfDayTimeInMillis the End of Day Time in Millis
     * @param isInsert the True if operation is insert else false.
     * @return the int The number of rows affected.
     */
    public int updateAgenda(JSONObjectWrapper agendaJSONObjectWrapper, long startOfDayTimeInMillis, long endOfDayTimeInMillis, boolean isInsert) {

        int rowsAffected = 0;

        String	agendaId		        = "";
        String	category		        = "";
        String	subspecialty		    = "";

        agendaId 		                        = agendaJSONObjectWrapper.get("id"					, ""				    );
        category		                        = agendaJSONObjectWrapper.get("category" 	        , ""				    );
        subspecialty	                        = agendaJSONObjectWrapper.get("subspecialty"	    , ""				    );

        // With isInsert true the existence check is skipped. insertAgenda passes true only after
        // containsAgenda has already found the id.
        if(isInsert || containsAgenda(agendaId)) {

            ContentValues contentValues = new ContentValues();

            contentValues.put(AGENDA_TIME_START_OF_DAY	        , startOfDayTimeInMillis			);
            contentValues.put(AGENDA_TIME_END_OF_DAY	        , endOfDayTimeInMillis				);
            contentValues.put(AGENDA_CATEGORY		        	, category						    );
            contentValues.put(AGENDA_SUBSPECIALTY	        	, subspecialty		                );
            contentValues.put(AGENDA_OBJECT					    , agendaJSONObjectWrapper.toString());

            String whereClause = AGENDA_ID + " = ?";
            String[] whereArgs = { agendaId };

            rowsAffected = database.update(AGENDA_TABLE, contentValues, whereClause, whereArgs);

            DebugLog.w("ContentManager", "updateAgenda rowsAffected:" + rowsAffected + "|agendaId:" + (agendaId == null ? "NULL" : agendaId) + "|startOfDay:" + startOfDayTimeInMillis + "|endOfDay:" + endOfDayTimeInMillis + "|category:" + (category == null ? "NULL" : category) + "|subspecialty:" + (subspecialty == null ? "NULL" : subspecialty) + "|agendaObject:" + (agendaJSONObjectWrapper != null ? agendaJSONObjectWrapper.toString() : "NULL") + "***");

        }

        return rowsAffected;
    }



    /**
     * Contains.
     *
     * @param agendaId The Agenda Id
     * @return true if contains otherwise false.
     */
    public boolean containsAgenda(String agendaId) {

        // Ids rejected by isValidTrim report false without querying.
        if(!FormatUtility.isValidTrim(agendaId)) {

            return false;
        }

        String[] columns = null;

        String selection                    = AGENDA_ID + " = ?";
        String[] selectionArgs              = { agendaId != null ? agendaId.trim() : "" };
        String groupBy                      = null;
        String having                       = null;
        String sortOrder                    = AGENDA_TIME_START_OF_DAY + " ASC";

        Cursor cursor = database.query(true, AGENDA_TABLE, columns, selection, selectionArgs, groupBy, having, sortOrder, null);

        DebugLog.w("ContentManager", "containsAgenda agendaId:" + agendaId + "|cursorCount:" + (cursor != null ? cursor.getCount() : "NULL") + "***");

        boolean contains = cursor != null && cursor.getCount() > 0;
        if(cursor != null) { cursor.close(); }
        return contains;
    }


    /**
     * Get Agenda based on the given filters.
     *
     * @param filters the Filters keyed by name
     * @return the Cursor Object of Agenda.
     */
    public Cursor selectAgenda(HashMap<String, Filter> filters) {

        // A null map gives a null cursor, the same as the no-day case.
        if (filters == null) { return null; }

        ArrayList<String> dayTimeStampList = new ArrayList<String>();
        ArrayList<String> subspecialtyList = new ArrayList<String>();
        ArrayList<String> categoryList = new ArrayList<String>();

        // Map keys are ignored; only each Filter's category and title count. Categories other than
        // 1, 2 and 3 add nothing.
        for (Map.Entry<String, Filter> entry : filters.entrySet()) {

            Filter filter = entry.getValue();

            // Entries titled "Select All", in any letter case, add no condition, so they never
            // narrow the result.
            if (filter.filterTitle.equalsIgnoreCase("Select All")) {
                continue;
            }

            // Filter categories: 1 = day, 2 = subspecialty, 3 = category
            switch (filter.category) {
                case 1:

                    // Day titles must match exactly, case included. Any other title under category
                    // 1 adds no timestamp. If no day title matches, the list stays empty and the
                    // overload below returns null.
                    if (filter.filterTitle.contentEquals("Day 0")) {
                        dayTimeStampList.add("1575523800000");
                    } else if (filter.filterTitle.contentEquals("Day 1")) {
                        dayTimeStampList.add("1575592200000");
                    } else if (filter.filterTitle.contentEquals("Day 2")) {
                        dayTimeStampList.add("1575678600000");
                    } else if (filter.filterTitle.contentEquals("Day 3")) {
                        dayTimeStampList.add("1575765000000");
                    }
                    break;
                case 2:
                    subspecialtyList.add(filter.filterTitle);
                    break;
                case 3:
                    categoryList.add(filter.filterTitle);
                    break;
            }
        }

        return selectAgenda(dayTimeStampList, subspecialtyList, categoryList);
    }
    /**
     * Get Daily Agenda based on given day.
     *
     * @param dayTimeStamp the Time In Millis
     * @param subspecialties the subspecialties to be filtered
     * @param categories the categories to be filtered
     * @return the Cursor Object of Agenda, or null if no day is given.
     */
    public Cursor selectAgenda(ArrayList<String> dayTimeStamp, ArrayList<String> subspecialties, ArrayList<String> categories) {

        String sortOrder                    = AGENDA_TIME_START_OF_DAY + " ASC";

        String[] columns = {
                AGENDA_ID,
                AGENDA_TIME_START_OF_DAY,
                AGENDA_TIME_END_OF_DAY,
                AGENDA_CATEGORY,
                AGENDA_SUBSPECIALTY,
                AGENDA_OBJECT,
        };

        // One slot per placeholder: two per day, one per category and one per subspecialty. For 2
        // days, 1 category and 3 subspecialties that is 2*2 + 1 + 3 = 8. Any placeholder added
        // below must be counted here too, or the bind count no longer matches the selection.
        String[] selectionArgs             = new String[dayTimeStamp.size() * 2 + categories.size() + subspecialties.size()];
        // Arguments are filled in the same order the placeholders are appended: days, then
        // categories, then subspecialties. Reordering a group means moving its argument filling
        // with it.
        int argCount = 0;

        // Groups are joined with AND and entries inside a group with OR. Days A and B with
        // category C give ((timeStart <= ? AND timeEnd >= ?) OR (timeStart <= ? AND timeEnd >= ?))
        // AND (category LIKE ?).
        StringBuilder selection             = new StringBuilder();
        StringBuilder selectionArgsLogHolder = new StringBuilder();

        if (dayTimeStamp.size() > 0) {

            // The builder is still empty here, so this always opens with "(". The AND form would
            // only apply if a clause were placed before the day group.
            selection.append(selection.toString().length() > 0 ? " AND (" : "(");

            for (int i = 0; i < dayTimeStamp.size(); i++) {

                String timestamp = dayTimeStamp.get(i);

                // A row matches a day when its start is at or before the timestamp and its end at
                // or after it. The same timestamp therefore fills both placeholders.
                selection.append("(" + AGENDA_TIME_START_OF_DAY + " <= ? AND " + AGENDA_TIME_END_OF_DAY + " >= ?)");

                selectionArgs[argCount] = timestamp;
                selectionArgsLogHolder.append(selectionArgs[argCount]).append(";");
                argCount++;

                selectionArgs[argCount] = timestamp;
                selectionArgsLogHolder.append(selectionArgs[argCount]).append(";");
                argCount++;

                if (i < dayTimeStamp.size() - 1)
                    selection.append(" OR ");
            }

            selection.append(")");
        } else {

            // Without at least one day no query runs and null is returned, even when categories or
            // subspecialties were given. Callers must handle a null cursor.
            return null;
        }

        // Add OR filter criteria for Category if filter has criteria
        if (categories.size() > 0) {
            // Category
            selection.append(selection.toString().length() > 0 ? " AND (" : "(");

            for (int i = 0; i < categories.size(); i++) {
                String category = categories.get(i);

                /** Field_1 like field_1Value OR Field_1 like field_2Value. */
                selection.append(AGENDA_CATEGORY + " LIKE ?");

                // Substring match, so "Surgery" also selects "General Surgery". A % or _ inside
                // the title acts as a LIKE wildcard.
                selectionArgs[argCount] = "%" + category + "%";
                selectionArgsLogHolder.append(selectionArgs[argCount]).append(";");
                argCount++;

                if (i < categories.size() - 1)
                    selection.append(" OR ");
            }
            selection.append(")");
        }

        if (subspecialties.size() > 0) {
            selection.append(selection.toString().length() > 0 ? " AND (" : "(");

            for (int i = 0; i < subspecialties.size(); i++) {
                String subspecialty = subspecialties.get(i);

                /** Field_1 like field_1Value OR Field_1 like field_2Value. */
                selection.append(AGENDA_SUBSPECIALTY + " LIKE ?");

                // Same substring rule as categories: each subspecialty matches any value that
                // contains it.
                selectionArgs[argCount] = "%" + subspecialty + "%";
                selectionArgsLogHolder.append(selectionArgs[argCount]).append(";");
                argCount++;
                if (i < subspecialties.size() - 1)
                    selection.append(" OR ");
            }
            selection.append(")");
        }


        DebugLog.w("ContentManager", "selectAgenda selection:" + selection.toString() + "|args:" + selectionArgsLogHolder.toString() + "***");

        return database.query(true, AGENDA_TABLE, columns, selection.toString(), selectionArgs, null, null, sortOrder, null);
    }


    /**
     * Delete All Agenda.
     * @return the int The number of rows affected.
     */
    public int deleteAllAgenda() {

        return database.delete(AGENDA_TABLE, null, null);
    }





    /**************************************
     *                                    *
     *               Lectures             *
     *                                    *
     **************************************/

    /**
     * Insert Lecture if it is not already on database else update.
     *
     * @param lecture the Lecture
     * @return the rowId of insert else -1 if insert fails.
     */
    public long insertLecture(Lecture lecture) {

        if(lecture == null) { return -1; }

        String	lectureId		        = lecture.lectureId;

        if(!containsLecture(lectureId)) {

            String venueName                                    = "";

            Venue venue                                         = lecture.venue;
            // A lecture without a venue is stored with an empty venue name, not null.
            if(venue != null) { venueName = venue.name; }

            return insertLecture(lecture.allowAskAnonymous, lecture.allowSurvey, lecture.description, lecture.agendaId, lecture.isRatable, lecture.lecture, lecture.lectureId, lecture.pollUrl, lecture.schedType, lecture.sessionType, lecture.surveyUrl, lecture.symposiumId, lecture.timeStart, lecture.timeEnd, lecture.track, venueName);

        } else {

            // When the lecture already exists, the value returned is the count of updated rows,
            // not a row id. It is 0 when nothing matched.
            return updateLecture(lecture);
        }

    }


    /**
     * Insert Lecture.
     *
     * @param allowAskAnonymous the allowAskAnonymous
     * @param allowSurvey the allowSurvey
     * @param description the description
     * @param agendaId the agendaId
     * @param isRatable the isRatable
     * @param lecture the lecture
     * @param lectureId the lectureId
     * @param pollUrl the pollUrl
     * @param schedType the schedType
     * @param sessionType the sessionType
     * @param surveyUrl the surveyUrl
     * @param symposiumId the symposiumId
     * @param timeStart the timeStart
     * @param timeEnd the timeEnd
     * @param track the track
     * @param venue the venue
     * @return the rowId of insert else -1 if insert fails.
     */
    public long insertLecture(boolean allowAskAnonymous, boolean allowSurvey, String description, String agendaId, boolean isRatable, String lecture, String lectureId, String pollUrl, long schedType, long sessionType, String surveyUrl, String symposiumId, String timeStart, String timeEnd, String track, String venue) {

        long rowId = -1;

        ContentValues contentValues = new ContentValues();

        contentValues.put(LECTURE_ALLOW_ASK_ANONYMOUS       , allowAskAnonymous			);
        contentValues.put(LECTURE_ALLOW_SURVEY              , allowSurvey               );
        contentValues.put(LECTURE_DESCRIPTION			    , description				);
        contentValues.put(LECTURE_AGENDA_ID          		, agendaId       			);
        contentValues.put(LECTURE_IS_RATABLE				, isRatable					);
        contentValues.put(LECTURE_LECTURE					, lecture					);
        contentValues.put(LECTURE_LECTURE_ID				, lectureId					);
        contentValues.put(LECTURE_POLL_URL					, pollUrl					);
        contentValues.put(LECTURE_SCHED_TYPE				, schedType					);
        contentValues.put(LECTURE_SESSION_TYPE				, sessionType               );
        contentValues.put(LECTURE_SURVEY_URL				, surveyUrl					);
        contentValues.put(LECTURE_SYMPOSIUM_ID				, symposiumId				);
        contentValues.put(LECTURE_TIME_START				, timeStart					);
        contentValues.put(LECTURE_TIME_END					, timeEnd					);
        contentValues.put(LECTURE_TRACK						, track						);
        contentValues.put(LECTURE_VENUE				        , venue		                );
        rowId = database.insert(LECTURES_TABLE, null, contentValues);

        DebugLog.w("ContentManager", "insertLecture rowId:" + rowId + "|allowAskAnonymous:" + allowAskAnonymous + "|allowSurvey:" + allowSurvey + "|description:" + (description != null ? description : "NULL") + "|agendaId:" + (agendaId == null ? "NULL" : agendaId )   + "|isRatable:" + isRatable + "|lecture:" + (lecture != null ? lecture : "NULL")+ "|lectureId:" + (lectureId != null ? lectureId : "NULL") + "|pollUrl:" + (pollUrl != null ? pollUrl : "NULL")+ "|schedType:" + schedType + "|sessionType:" + sessionType   + "|surveyUrl:" + (surveyUrl == null ? "NULL" : surveyUrl) + "|symposiumId:" + (symposiumId != null ? symposiumId : "NULL")+ "|timeStart:" + (timeStart != null ? timeStart  : "NULL") + "|timeEnd:" + (timeEnd != null ? timeEnd : "NULL")   + "|track:" + (track != null ? track : "NULL") + "|venue:" + (venue != null ? venue  : "NULL") + "***");

        return rowId;
    }


    /**
     * Contains.
     *
     * @param lectureId The Lecture Id
     * @return true if contains otherwise false.
     */
    public boolean containsLecture(String lectureId) {

        if(!FormatUtility.isValidTrim(lectureId)) {

            return false;
        }

        String[] columns = null;

        String selection                    = LECTURE_LECTURE_ID + " = ?";
        // Equality is checked against the trimmed id, so " 12 " finds a stored "12".
        String[] selectionArgs              = { lectureId != null ? lectureId.trim() : "" };
        String groupBy                      = null;
        String having                       = null;
        String sortOrder                    = LECTURE_TIME_START + " ASC";

        Cursor cursor = database.query(true, LECTURES_TABLE, columns, selection, selectionArgs, groupBy, having, sortOrder, null);

        DebugLog.w("ContentManager", "containsLecture lectureId:" + lectureId + "|cursorCount:" + (cursor != null ? cursor.getCount() : "NULL") + "***");

        boolean contains = cursor != null && cursor.getCount() > 0;
        if(cursor != null) { cursor.close(); }
        return contains;
    }


    /**
     * Get All Lectures whose Symposium Id is the given id.
     *
     * @param agendaId the id matched against the Symposium Id
     * @return the Cursor Object of the matching Lectures.
     */
    public Cursor selectLectures(String agendaId) {

        String[] columns = {
                LECTURE_ALLOW_ASK_ANONYMOUS,
                LECTURE_ALLOW_SURVEY,
                LECTURE_DESCRIPTION,
                LECTURE_AGENDA_ID,
                LECTURE_IS_RATABLE,
                LECTURE_LECTURE,
                LECTURE_LECTURE_ID,
                LECTURE_POLL_URL,
                LECTURE_SCHED_TYPE,
                LECTURE_SESSION_TYPE,
                LECTURE_SURVEY_URL,
                LECTURE_SYMPOSIUM_ID,
                LECTURE_TIME_START,
                LECTURE_TIME_END,
                LECTURE_TRACK,
                LECTURE_VENUE,
        };

        String selection                    = LECTURE_SYMPOSIUM_ID + " = ?";
        // Matched against symposiumId, not the agendaId column. Null searches for the text "null".
        String[] selectionArgs              = { String.valueOf(agendaId) };
        String sortOrder                    = LECTURE_TIME_START + " ASC";

        return database.query(true, LECTURES_TABLE, columns, selection, selectionArgs, null, null, sortOrder, null);
    }


    /**
     * Update Lecture Information.
     *
     * @param lecture the Lecture
     * @return the rows affected, or 0 if lecture is null.
     */
    public int updateLecture(Lecture lecture) {

        if(lecture == null) { return 0; }

        String  venueName                                    = "";

        Venue venue                                         = lecture.venue;
        if(venue != null) { venueName = venue.name; }

        return updateLecture(lecture.allowAskAnonymous, lecture.allowSurvey, lecture.description, lecture.agendaId, lecture.isRatable, lecture.lecture, lecture.lectureId, lecture.pollUrl, lecture.schedType, lecture.sessionType, lecture.surveyUrl, lecture.symposiumId, lecture.timeStart, lecture.timeEnd, lecture.track, venueName);

    }


    /**
     * Update Lecture Information.
     *
     * @param allowAskAnonymous the allowAskAnonymous
     * @param allowSurvey the allowSurvey
     * @param description the description
     * @param agendaId the agendaId
     * @param isRatable the isRatable
     * @param lecture the lecture
     * @param lectureId the lectureId
     * @param pollUrl the pollUrl
     * @param schedType the schedType
     * @param sessionType the sessionType
     * @param surveyUrl the surveyUrl
     * @param symposiumId the symposiumId
     * @param timeStart the timeStart
     * @param timeEnd the timeEnd
     * @param track the track
     * @param venue the venue
     * @return the rows affected.
     */
    public int updateLecture(boolean allowAskAnonymous, boolean allowSurvey, String description, String agendaId, boolean isRatable, String lecture, String lectureId, String pollUrl, long schedType, long sessionType, String surveyUrl, String symposiumId, String timeStart, String timeEnd, String track, String venue) {

        int rowsAffected = 0;

        ContentValues contentValues = new ContentValues();

        contentValues.put(LECTURE_ALLOW_ASK_ANONYMOUS       , allowAskAnonymous			);
        contentValues.put(LECTURE_ALLOW_SURVEY              , allowSurvey               );
        contentValues.put(LECTURE_DESCRIPTION			    , description				);
        contentValues.put(LECTURE_AGENDA_ID          		, agendaId       			);
        contentValues.put(LECTURE_IS_RATABLE				, isRatable					);
        contentValues.put(LECTURE_LECTURE					, lecture					);
        contentValues.put(LECTURE_LECTURE_ID				, lectureId					);
        contentValues.put(LECTURE_POLL_URL					, pollUrl					);
        contentValues.put(LECTURE_SCHED_TYPE				, schedType					);
        contentValues.put(LECTURE_SESSION_TYPE				, sessionType               );
        contentValues.put(LECTURE_SURVEY_URL				, surveyUrl					);
        contentValues.put(LECTURE_SYMPOSIUM_ID				, symposiumId				);
        contentValues.put(LECTURE_TIME_START				, timeStart					);
        contentValues.put(LECTURE_TIME_END					, timeEnd					);
        contentValues.put(LECTURE_TRACK						, track						);
        contentValues.put(LECTURE_VENUE				        , venue		                );

        String whereClause = LECTURE_LECTURE_ID + " = ?";
        // A null lectureId becomes the text "null".
        String[] whereArgs = { String.valueOf(lectureId) };

        rowsAffected = database.update(LECTURES_TABLE, contentValues, whereClause, whereArgs);

        DebugLog.w("ContentManager", "updateLecture rowsAffected:" + rowsAffected + "|allowAskAnonymous:" + allowAskAnonymous + "|allowSurvey:" + allowSurvey + "|description:" + (description != null ? description : "NULL") + "|agendaId:" + (agendaId == null ? "NULL" : agendaId )   + "|isRatable:" + isRatable + "|lecture:" + (lecture != null ? lecture : "NULL")+ "|lectureId:" + (lectureId != null ? lectureId : "NULL") + "|pollUrl:" + (pollUrl != null ? pollUrl : "NULL")+ "|schedType:" + schedType + "|sessionType:" + sessionType   + "|surveyUrl:" + (surveyUrl == null ? "NULL" : surveyUrl) + "|symposiumId:" + (symposiumId != null ? symposiumId : "NULL")+ "|timeStart:" + (timeStart != null ? timeStart  : "NULL") + "|timeEnd:" + (timeEnd != null ? timeEnd : "NULL")   + "|track:" + (track != null ? track : "NULL") + "|venue:" + (venue != null ? venue  : "NULL") + "***");


        return rowsAffected;
    }


    /**
     * Delete Lecture by Lecture Id.
     *
     * @param lectureId the Lecture Id.
     * @return the int The number of rows affected.
     */
    public int deleteLecture(String lectureId) {

        // Deletes the lectures with exactly this id. A null gives the text "null".
        String[] whereArgs = { String.valueOf(lectureId) };

        return database.delete(LECTURES_TABLE, LECTURE_LECTURE_ID + " = ?", whereArgs);
    }

    /**
     * Delete All Lectures.
     * @return the int The number of rows affected.
     */
    public int deleteAllLectures() {

        return database.delete(LECTURES_TABLE, null, null);
    }

}
