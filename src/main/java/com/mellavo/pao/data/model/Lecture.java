/*
 * Models one lecture read either from the Firebase Realtime Database "lecture" node or from a flat
 * Cursor row. The static query helpers attach value or child listeners to that node, ordered by
 * each child's "time" value and optionally bounded, or to one child picked by key.
 * parse(DataSnapshot) reads each field through EESYJsonParser, fills a missing end time from the
 * start day, and builds the nested experts and venue. parse(Cursor, int) reads only flat columns.
 * getTimeStart and getTimeEnd turn the text times into epoch longs, or -1.
 */
package com.mellavo.pao.data.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets Firebase's class mapping skip snapshot keys that have no matching field instead of warning
 * about them.
 */
@IgnoreExtraProperties
public class Lecture implements Serializable {

    /**
     * Name of the child under the database root that holds every lecture; each query helper starts
     * from it.
     */
    private static final String KEY_NODE = "lecture";

    public String agendaId;
    public String description;
    public String lecture;
    public String track;
    public long schedType;
    public long sessionType;
    /**
     * Start and end are kept as text; getTimeStart and getTimeEnd turn them into longs only when
     * they hold nothing but digits.
     */
    public String timeStart;
    public String timeEnd;
    public String lectureId;
    public String symposiumId;
    public boolean allowSurvey;
    public boolean allowAskAnonymous;
    public boolean isRatable;
    public String surveyUrl;
    public String pollUrl;
    /**
     * Left null when a parsed snapshot has no "expert" child.
     */
    public List<Expert> experts;
    public Venue venue;

    /**
     * The listener stays attached for every later change; the returned reference points at the
     * lecture node itself, not at the ordered query.
     */
    public static DatabaseReference query(
            DatabaseReference root, ValueEventListener listener) {
        DatabaseReference reference = root.child(KEY_NODE);
        reference.orderByChild("time").addValueEventListener(listener);
        return reference;
    }

    public static DatabaseReference query(
            DatabaseReference root, ChildEventListener listener) {
        DatabaseReference reference = root.child(KEY_NODE);
        reference.orderByChild("time").addChildEventListener(listener);
        return reference;
    }

    public static DatabaseReference query(
            DatabaseReference root, long timeStart, long timeEnd, ValueEventListener listener) {
        DatabaseReference reference = root.child(KEY_NODE);
        // Both bounds are sent as strings, so they are compared with the "time" values as strings;
        // the second argument is a child key that narrows the bound among children whose time
        // equals it.
        reference.orderByChild("time").startAt(String.valueOf(timeStart), "timeStart").endAt(String.valueOf(timeEnd), "timeEnd").addValueEventListener(listener);
        return reference;
    }

    public static DatabaseReference query(
            DatabaseReference root, long timeStart, long timeEnd, ChildEventListener listener) {
        DatabaseReference reference = root.child(KEY_NODE);
        reference.orderByChild("time").startAt(String.valueOf(timeStart), "timeStart").endAt(String.valueOf(timeEnd), "timeEnd").addChildEventListener(listener);
        return reference;
    }

    public static DatabaseReference queryByKey(
            DatabaseReference root, String agendaId, ValueEventListener listener) {
        // Listens to the single lecture whose key equals agendaId, for every change until the
        // listener is removed.
        DatabaseReference reference = root.child(KEY_NODE).child(agendaId);
        reference.addValueEventListener(listener);
        return reference;
    }

    public static DatabaseReference queryByKeyOnce(
            DatabaseReference root, String agendaId, ValueEventListener listener) {
        DatabaseReference reference = root.child(KEY_NODE).child(agendaId);
        // keepSynced(true) keeps this path cached and synced locally, which the one-time read can
        // be served from; it stays on after the read finishes.
        reference.keepSynced(true);
        reference.addListenerForSingleValueEvent(listener);
        return reference;
    }

    public static Lecture parse(DataSnapshot snapshot) {
        Lecture lecture = new Lecture();
        lecture.allowAskAnonymous = EESYJsonParser.toBool(snapshot, "allowAskAnonymous");
        lecture.allowSurvey = EESYJsonParser.toBool(snapshot, "allowSurvey");
        lecture.description = EESYJsonParser.toString(snapshot, "description");
        lecture.agendaId = EESYJsonParser.toString(snapshot, "id");
        lecture.isRatable = EESYJsonParser.toBool(snapshot, "isRatable");
        lecture.lecture = EESYJsonParser.toString(snapshot, "lecture");
        lecture.lectureId = EESYJsonParser.toString(snapshot, "lectureId");
        lecture.pollUrl = EESYJsonParser.toString(snapshot, "pollUrl");
        lecture.schedType = EESYJsonParser.toLong(snapshot, "schedType");
        lecture.sessionType = EESYJsonParser.toLong(snapshot, "sessionType");
        lecture.surveyUrl = EESYJsonParser.toString(snapshot, "surveyUrl");
        lecture.symposiumId = EESYJsonParser.toString(snapshot, "id");
        lecture.timeStart = EESYJsonParser.toString(snapshot, "timeStart");
        lecture.track = EESYJsonParser.toString(snapshot, "track");

        // check if timeEnd has value
        lecture.timeEnd  = EESYJsonParser.toString(snapshot, "timeEnd");

        // Example: a timeStart of digits such as "1500" with no timeEnd gets
        // TimeUtils.getEndOfDay(1500) as text; a timeStart of "9:00" or null leaves timeEnd empty,
        // so getTimeEnd later returns -1.
        if (TextUtils.isEmpty(lecture.timeEnd)){
            // if lecture.timeStart is not empty,
            // check if it's proper epoch
            if (lecture.timeStart != null && lecture.timeStart.matches("[0-9]+")) {
                // get end of day of time start
                lecture.timeEnd = String.valueOf(
                        TimeUtils.getEndOfDay(Long.valueOf(lecture.timeStart)));
            }
        }

        if (snapshot.hasChild("expert")) {
            lecture.experts = new ArrayList<>();
            // Experts are added in the order the snapshot lists the "expert" children.
            for (DataSnapshot child : snapshot.child("expert").getChildren()) {
                Expert expert = Expert.parse(child);
                lecture.experts.add(expert);
            }
        }

        if (snapshot.hasChild("venue")) {
            // The venue is filled by Firebase's own class mapping rather than by EESYJsonParser.
            lecture.venue = snapshot.child("venue").getValue(Venue.class);
        }

        return lecture;
    }

    /**
     * Returns null when the cursor is null or the position is past the last row, e.g. position 3
     * in a cursor of 3 rows.
     */
    public static Lecture parse(Cursor cursor, int position) {
        if (cursor == null || cursor.getCount() <= position) {
            return null;
        }

        // Moves the caller's cursor, so its position is changed after this call.
        cursor.moveToPosition(position);
        Lecture lecture = new Lecture();
        // The flags are stored as 1 or 0.
        lecture.allowAskAnonymous = cursor.getInt(cursor.getColumnIndex("allowAskAnonymous")) == 1;
        lecture.allowSurvey = cursor.getInt(cursor.getColumnIndex("allowSurvey")) == 1;
        lecture.description = cursor.getString(cursor.getColumnIndex("description"));
        lecture.agendaId = cursor.getString(cursor.getColumnIndex("agendaId"));
        lecture.isRatable = cursor.getInt(cursor.getColumnIndex("isRatable")) == 1;
        lecture.lecture = cursor.getString(cursor.getColumnIndex("lecture"));
        lecture.lectureId = cursor.getString(cursor.getColumnIndex("lectureId"));
        lecture.pollUrl = cursor.getString(cursor.getColumnIndex("pollUrl"));
        lecture.schedType = cursor.getLong(cursor.getColumnIndex("schedType"));
        lecture.sessionType = cursor.getLong(cursor.getColumnIndex("sessionType"));
        lecture.surveyUrl = cursor.getString(cursor.getColumnIndex("surveyUrl"));
        lecture.symposiumId = cursor.getString(cursor.getColumnIndex("symposiumId"));
        lecture.timeStart = cursor.getString(cursor.getColumnIndex("timeStart"));
        lecture.track = cursor.getString(cursor.getColumnIndex("track"));
        lecture.timeEnd = cursor.getString(cursor.getColumnIndex("timeEnd"));
        // The row carries only the venue's name, so the other venue fields keep their defaults and
        // experts stays null.
        lecture.venue = new Venue();
        lecture.venue.name = cursor.getString(cursor.getColumnIndex("venue"));
        return lecture;
    }

    /**
     * Example: "1500" gives 1500, while null, "", "-5" or "12:00" give -1; a digit string too long
     * for a long makes Long.valueOf throw NumberFormatException.
     */
    public long getTimeStart() {
        if (!TextUtils.isEmpty(timeStart) && timeStart.matches("[0-9]+")) {
            return Long.valueOf(timeStart);
        }
        return -1L;
    }

    /**
     * Same rule as getTimeStart, applied to timeEnd, which parse(DataSnapshot) may have filled
     * from the start day.
     */
    public long getTimeEnd() {
        if (!TextUtils.isEmpty(timeEnd) && timeEnd.matches("[0-9]+")) {
            return Long.valueOf(timeEnd);
        }
        return -1L;
    }
}
