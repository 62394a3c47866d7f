/*
 * Realm-stored copy of a lecture the user keeps, matched to its Firebase lecture by a string id
 * and also holding the id of its session. createOrReturn finds or creates the local entry for an
 * id. updateMyLectureRealm reads each valid entry's lecture once through Lecture.queryByKeyOnce.
 * It then deletes the local entry via removeNonExistentEntry when the remote one is gone, or else
 * copies the lecture text, venue name and times into it. The callbacks run after
 * updateMyLectureRealm returns and use the Realm passed in; a null or closed Realm makes them
 * write nothing.
 */
package com.mellavo.pao.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import java.util.List;

@RealmClass
public class MyLecture extends RealmObject implements BaseModel, RealmModel {

    public static final String COL_START_TIME = "startTime";
    public static final String COL_END_TIME = "endTime";

    /**
     * No primary-key annotation, so one entry per id holds only if callers go through
     * createOrReturn.
     */
    private String id;
    /**
     * The id of the lecture's session, which the day's list marks.
     */
    private String agendaId;
    private long startTime;
    private long endTime;
    private String lecture;
    private long sessionType;
    private long schedType;
    private String track;
    private long updateTimestamp;
    private String venue;

    public MyLecture() {
        super();
    }

    /**
     * Returns the first entry with this lecture id or creates one with it; Realm's createObject
     * needs an open write transaction, so call this inside one.
     */
    public static MyLecture createOrReturn(Realm realm, String lectureId) {
        MyLecture myLecture = realm.where(MyLecture.class).equalTo("id", lectureId)
                .findFirst();
        if (myLecture == null) {
            myLecture = realm.createObject(MyLecture.class);
            myLecture.setId(lectureId);
        }
        return myLecture;
    }

    public static void updateMyLectureRealm(List<MyLecture> myLectures, final Realm realm,
                                            DatabaseReference rootRef){

        for (final MyLecture lecture: myLectures){

            // Skips an entry whose Realm object is no longer valid, since reading from an invalid
            // object throws. Later entries are still refreshed.
            if(!lecture.isValid()){
                continue;
            }

            // The id is copied before the asynchronous read so the callback can find the entry
            // again inside its own transaction instead of touching this managed object.
            final String id = lecture.getId();
            Lecture.queryByKeyOnce(rootRef, id, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // No data at this lecture key means it was removed remotely, so the local copy
                    // is deleted.
                    if (!dataSnapshot.exists()) {
                        removeNonExistentEntry(id, realm);

                        // if lecture does not exist,
                        // attempt delete for just in case
                    } else {

                        // then there's update
                        if (realm == null || realm.isClosed()) {
                            return;
                        }

                        // Lecture.parse fills an empty timeEnd from the end of the start day, so a
                        // lecture with only a numeric start still gets an end time stored here.
                        final Lecture lecture = Lecture.parse(dataSnapshot);
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Queried again by id because the entry may have been deleted
                                // between the request and this callback; if it is gone, nothing is
                                // written.
                                MyLecture myLecture = realm.where(MyLecture.class).equalTo("id", id)
                                        .findFirst();
                                if (myLecture != null) {
                                    myLecture.setLecture(lecture.lecture);

                                    // A missing venue clears the stored name rather than keeping
                                    // the old one.
                                    if (lecture.venue == null) {
                                        myLecture.setVenue(null);
                                    } else {
                                        myLecture.setVenue(lecture.venue.name);
                                    }

                                    // getTimeEnd and getTimeStart return -1 for text that is not
                                    // all digits, so a start of "9:00" is stored as -1.
                                    myLecture.setEndTime(lecture.getTimeEnd());
                                    // track, sessionType, schedType and updateTimestamp are not
                                    // copied here and keep their stored values.
                                    myLecture.setStartTime(lecture.getTimeStart());
                                }
                            }
                        });

                    }
                }

                // A cancelled or failed read changes nothing, so the entry keeps its old data.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Deletes the first entry with this id in a transaction that runs on the calling thread; a
     * null or closed Realm, or no matching entry, leaves everything as it was.
     */
    public static void removeNonExistentEntry(final String id, final Realm realm) {
        if (realm == null || realm.isClosed()) {
            return;
        }

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                MyLecture toDelete = realm.where(MyLecture.class).equalTo("id", id).findFirst();
                if (toDelete != null) {
                    toDelete.deleteFromRealm();
                }
            }
        });
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAgendaId(String agendaId) {
        this.agendaId = agendaId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLecture() {
        return lecture;
    }

    public void setLecture(String lecture) {
        this.lecture = lecture;
    }

    public long getSessionType() {
        return sessionType;
    }

    public void setSessionType(long sessionType) {
        this.sessionType = sessionType;
    }

    public long getSchedType() {
        return schedType;
    }

    public void setSchedType(long schedType) {
        this.schedType = schedType;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

}
