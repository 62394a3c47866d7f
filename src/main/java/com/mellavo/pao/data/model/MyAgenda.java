/*
 * Realm-stored copy of an agenda entry the user keeps, matched to its Firebase agenda by a string
 * id. createOrReturn finds or creates the local entry for an id. updateMyAgendaRealm asks Firebase
 * once per valid entry, then either deletes the local entry through removeNonExistentEntry when
 * the remote one is gone or copies fresh program, venue, track and times into it. The answers
 * arrive in callbacks after updateMyAgendaRealm has returned, each using the Realm instance passed
 * in; if that instance is null or closed by then, the callback writes nothing.
 */
package com.mellavo.pao.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

public class MyAgenda extends RealmObject implements BaseModel {

    public static final String COL_START_TIME = "startTime";
    public static final String COL_END_TIME = "endTime";

    /**
     * No primary-key annotation, so one entry per id holds only if callers go through
     * createOrReturn.
     */
    private String id;
    private long startTime;
    private long endTime;
    private String program;
    private long sessionType;
    private long schedType;
    private String track;
    private long updateTimestamp;
    private String venue;

    public MyAgenda() {
        super();
    }

    /**
     * Returns the first entry with this id or creates one; Realm's createObject needs an open
     * write transaction, so call this inside one.
     */
    public static MyAgenda createOrReturn(Realm realm, String agendaId) {
        MyAgenda myAgenda = realm.where(MyAgenda.class).equalTo("id", agendaId)
                .findFirst();
        if (myAgenda == null) {
            myAgenda = realm.createObject(MyAgenda.class);
            myAgenda.setId(agendaId);
        }
        return myAgenda;
    }

    public static void updateMyAgendaRealm(List<MyAgenda> myAgendas, final Realm realm,
                                           DatabaseReference rootRef) {
        // check for updates of every list in TABLE
        for (final MyAgenda agenda: myAgendas) {

            // if realm not found
            if (!agenda.isValid()) {
                // Skips an entry whose Realm object is no longer valid, since reading from an
                // invalid object throws. Later entries are still refreshed.
                continue;
            }

            // The id is copied before the asynchronous read so the callback can look the entry up
            // again inside its own transaction instead of touching this managed object.
            final String id = agenda.getId();
            Agenda.queryByKeyOnce(rootRef, id, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // No data at this agenda key means it is gone remotely, so the local copy is
                    // deleted.
                    if (!dataSnapshot.exists()) {
                        removeNonExistentEntry(id, realm);

                        // if agenda does not exist,
                        // attempt delete for just in case
                    } else {

                        // then there's update
                        if (realm == null || realm.isClosed()) {
                            return;
                        }

                        // Parsing happens before the transaction, so the write block only copies
                        // fields.
                        final Agenda agenda = Agenda.parse(dataSnapshot);
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Queried again by id because the entry may have been deleted
                                // between the request and this callback; if it is gone, nothing is
                                // written.
                                MyAgenda myAgenda = realm.where(MyAgenda.class).equalTo("id", id)
                                        .findFirst();
                                if (myAgenda != null) {
                                    myAgenda.setProgram(agenda.program);

                                    // A missing venue clears the stored name rather than keeping
                                    // the old one.
                                    if (agenda.venue == null) {
                                        myAgenda.setVenue(null);
                                    } else {
                                        myAgenda.setVenue(agenda.venue.name);
                                    }

                                    myAgenda.setTrack(agenda.track);
                                    myAgenda.setEndTime(agenda.getTimeEnd());
                                    // sessionType, schedType and updateTimestamp are not refreshed
                                    // here and keep their stored values.
                                    myAgenda.setStartTime(agenda.getTimeStart());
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
                MyAgenda toDelete = realm.where(MyAgenda.class).equalTo("id", id).findFirst();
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

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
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
