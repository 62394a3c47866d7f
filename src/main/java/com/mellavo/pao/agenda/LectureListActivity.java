/*
 * Shows one agenda's header text and its lectures, grouped into sections labelled with time
 * ranges, and keeps the local lecture store in step with the remote database. onResume subscribes
 * to the agenda whose key came in the launching intent. Each agenda snapshot fills the header,
 * rebuilds the list from local storage and then subscribes to the whole lecture list. Each lecture
 * snapshot is copied into local storage on a background task, which then rebuilds the list again
 * without subscribing a second time. The agenda subscription is dropped in onPause and the lecture
 * one in onStop, and taps open either the survey page or a lecture's detail screen.
 */
package com.mellavo.pao.agenda;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Agenda;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.Lecture;
import com.mellavo.pao.database.ContentManager;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.ui.ListAction;
import com.mellavo.pao.ui.WebActivity;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.Realm;

@SuppressWarnings("WeakerAccess")
public class LectureListActivity extends FirebaseActivity implements View.OnClickListener,
        ListAction.OnItemListener<Lecture> {

    private TextView tvTitle;
    private TextView tvEvaluation;
    private TextView tvDesc;

    /**
     * Read from the launching intent in onCreate and used by onResume to look up the agenda;
     * getStringExtra gives null when the extra is absent.
     */
    private String agendaId;
    /**
     * Stays null until the first agenda snapshot arrives; until then updateUI draws nothing and
     * onClick and onOptionsItemSelected do nothing.
     */
    private Agenda agenda = null;
    private SectionedRecyclerViewAdapter recyclerViewAdapter;

    private DatabaseReference agendaDatabaseReference;
    /**
     * Set only once updateUI(true) has run, so it can still be null when onStop checks it.
     */
    private DatabaseReference lectureListDatabaseReference;

    /**
     * A missing agenda makes the screen show an error toast and close itself; an existing one is
     * parsed and triggers a full refresh that also subscribes to the lecture list.
     */
    private ValueEventListener agendaValueListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(LectureListActivity.this, "onDataChange agenda dataSnapshotExists:"
                    + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            if(dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);
                DebugLog.w(LectureListActivity.this, "onDataChange agenda:"
                        + (agenda != null ? agenda.program : "NULL") + "***");
                updateUI(true);
            }
            else {
                Toast.makeText(LectureListActivity.this,
                        getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Kept so that at most one parse is queued or running at a time.
     */
    private ParseLectureTask parseLectureTask;

    private ValueEventListener lectureValueListener = new ValueEventListener() {

        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            DebugLog.w(LectureListActivity.this, "onDataChange user dataSnapshot:"
                    + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            // A snapshot is processed only when no earlier task is pending or running; a snapshot
            // that arrives while a task is busy is not processed at all, so the store holds
            // whatever the busy task was given.
            if(parseLectureTask == null
                    || (parseLectureTask.getStatus() != AsyncTask.Status.PENDING
                    && parseLectureTask.getStatus() != AsyncTask.Status.RUNNING)
                    ) {
                // A fresh task object is created each time because an AsyncTask instance can be
                // executed only once.
                parseLectureTask = new ParseLectureTask();
                // THREAD_POOL_EXECUTOR runs the parse alongside other AsyncTasks instead of
                // waiting in the default serial queue.
                parseLectureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataSnapshot);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Replaces the locally stored lectures with the snapshot's children off the main thread; it
     * returns true only when the snapshot exists, a content manager opened and every insert
     * completed.
     */
    private class ParseLectureTask extends AsyncTask<DataSnapshot, Void, Boolean> {
        @Override
        protected Boolean doInBackground(DataSnapshot... objects) {
            try {
                if(objects[0].exists()) {
                    ContentManager contentManager = ((MainApp) getApplication()).openContentManager();
                    if(contentManager != null) {
                        // Everything is deleted before inserting, so lectures removed remotely do
                        // not remain; an exception partway through returns false with only the
                        // lectures inserted so far.
                        contentManager.deleteAllLectures();

                        for (DataSnapshot lectureSnapshot : objects[0].getChildren())
                            contentManager.insertLecture(Lecture.parse(lectureSnapshot));
                        contentManager.closeDatabaseManager();
                        return true;
                    }
                }
            }
            catch (IllegalStateException e) {
                PrintException.print(LectureListActivity.this, e);
            }
            catch (Exception e) {
                PrintException.print(LectureListActivity.this, e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Redraws from local storage whatever the result, passing false so the lecture
            // subscription is not registered again.
            updateUI(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lecture_list);
        setupActionBar(true, getString(R.string.navigation_scientific_program));

        tvTitle = (TextView) findViewById(R.id.tv_lecturetitle);
        tvEvaluation = (TextView) findViewById(R.id.tv_evaluation);
        tvDesc = (TextView) findViewById(R.id.tv_detail);


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Fixed size and disabled nested scrolling, with an auto-measuring layout manager, let the
        // list take the height of its rows inside the screen's layout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setScrollEnabled(false);
        layoutManager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(layoutManager);

        recyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(recyclerViewAdapter);

        // The detail screen is started with this same extra key in onItemClick.
        agendaId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");

        tvEvaluation.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so the agenda listener is attached
        // only while the screen is in the foreground.
        agendaDatabaseReference =  Agenda.queryByKey(contentDatabaseReference, agendaId, agendaValueListener);
    }

    @Override
    protected void onPause() {
        // Android always calls onResume before onPause, so the reference set there is available
        // here.
        agendaDatabaseReference.removeEventListener(agendaValueListener);
        super.onPause();
    }

    @Override
    public void onStop() {
        // The lecture listener is attached only after the first agenda snapshot, so the reference
        // may still be null.
        if(lectureListDatabaseReference != null)
            lectureListDatabaseReference.removeEventListener(lectureValueListener);
        super.onStop();
    }

    /**
     * Rebuilds the header and the sectioned list from the locally stored lectures of the current
     * agenda. With reload true it also subscribes to the remote lecture list, whose updates come
     * back here through ParseLectureTask with reload false.
     */
    private void updateUI(boolean reload) {
        DebugLog.w(LectureListActivity.this, "updateUI agendaSymposiumId:"
                + (agenda != null ? (agenda.id + "-" + agenda.program) : "NULL") + "***");
        if(agenda != null) {
            Realm realm = getDefaultRealm();

            invalidateOptionsMenu();

            if(!TextUtils.isEmpty(agenda.program)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(agenda.program);
            }
            else
                tvTitle.setVisibility(View.GONE);

            tvEvaluation.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(agenda.description)) {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(agenda.description);
            }
            else
                tvDesc.setVisibility(View.GONE);

            // Clearing the sections first makes repeated calls rebuild the list instead of
            // appending to it.
            recyclerViewAdapter.removeAllSections();
            // The agenda's id is the filter passed to selectLectures.
            String agendaFilter = agenda.id;

            ContentManager contentManager = ((MainApp) getApplication()).openContentManager();
            DebugLog.w(LectureListActivity.this, "updateUI contentManager:"
                    + (contentManager != null ? "OKAY" : "NULL") + "***");
            if(contentManager != null) {
                Cursor lectureCursor = contentManager.selectLectures(agendaFilter);
                DebugLog.w(LectureListActivity.this, "updateUI cursorCount:"
                        + (lectureCursor != null ? lectureCursor.getCount() : "NULL") + "***");
                if(lectureCursor != null && lectureCursor.getCount() > 0) {
                    for (int i = 0; i < lectureCursor.getCount(); i++) {
                        Lecture lecture = Lecture.parse(lectureCursor, i);

                        // Rows are grouped by lectureId. The first row with a given id creates a
                        // section, labelled with its own time range, and later rows with the same
                        // id join that section, so cursor order sets both section order and row
                        // order.
                        LectureSection lectureSection =  (LectureSection) recyclerViewAdapter.getSection(lecture.lectureId);
                        if(lectureSection == null) {
                            DebugLog.i(LectureListActivity.this, "addSection:"
                                    + lecture.lecture + "|lectureId:" + lecture.lectureId + "***");
                            long sessionTimeStart = lecture.getTimeStart();
                            // An end time of -1 means none is set, so the start time is used for
                            // both ends; a start of 9:00 with an end of -1 formats as the range
                            // 9:00 to 9:00.
                            long sessionTimeEnd = lecture.getTimeEnd() == -1 ?
                                    lecture.getTimeStart() : lecture.getTimeEnd();
                            lectureSection = new LectureSection(realm, this,
                                    TimeUtils.formatDate(LectureListActivity.this,
                                            sessionTimeStart, sessionTimeEnd,
                                            DateUtils.FORMAT_SHOW_TIME));
                            lectureSection.addItem(lecture);
                            recyclerViewAdapter.addSection(lecture.lectureId, lectureSection);
                        }
                        else {
                            DebugLog.i(LectureListActivity.this, "updateSection:"
                                    + lecture.lecture + "***");

                            lectureSection.addItem(lecture);
                        }
                        recyclerViewAdapter.notifyDataSetChanged();
                    }

                }
                // The cursor and the manager are closed here because a new manager is opened on
                // every call.
                if(lectureCursor != null) lectureCursor.close();

                contentManager.closeDatabaseManager();
            }
            recyclerViewAdapter.notifyDataSetChanged();

        }

        // Only agenda snapshots pass true; ParseLectureTask passes false so its own redraw does
        // not register another lecture listener.
        if(reload)
            lectureListDatabaseReference = Lecture.query(contentDatabaseReference, lectureValueListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu items are created, so a selection only logs, and only once an agenda is loaded.
        if(agenda != null) {
            DebugLog.w(LectureListActivity.this, "action not supported");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Clicks before the agenda loads are ignored because the survey URL comes from it.
        if(agenda != null) {
            switch (view.getId()) {
                case R.id.tv_evaluation:

                    DebugLog.w(LectureListActivity.this, "onClick surveyUrl:"
                            + agenda.id + "-->" + agenda.surveyUrl + "***");

                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", getString(R.string.evaluation));
                    intent.putExtra("url", agenda.surveyUrl);
                    startActivity(intent);
                    break;
                default:
                    DebugLog.w(LectureListActivity.this, "action not supported");
                    break;
            }
        }
    }

    @Override
    public void onItemClick(Lecture data) {
        // Lectures with a null or empty id are ignored because that id is the only thing passed to
        // the detail screen.
        if(data != null && data.lectureId != null && !TextUtils.isEmpty(data.lectureId)) {
            AnalyticsUtils.sendEvent("view_session_detail", "item_name", data.lecture);

                Intent intent = new Intent(this, LectureDetailActivity.class);
                intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", data.lectureId);
                startActivity(intent);
        }
    }


}
