package com.mellavo.pao.database;

import static com.mellavo.pao.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.data.model.Agenda;
import com.mellavo.pao.data.model.Filter;
import com.mellavo.pao.data.model.Lecture;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ContentManager's user events, agenda filters and lecture flags. Its lectures are also
 * stored and read back by a session's list (LectureTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

    /** A code is stored once (a second insert updates its row), listed newest first, deleted by row. */
    @Test
    public void userEventsAreInsertedUpdatedListedAndDeleted() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        ContentManager manager = app.openContentManager();
        long row = manager.insertUserEvent(app, "LCC2019", "Congress", 100, 200);
        assertEquals(row, manager.insertUserEvent(app, "LCC2019", "Renamed", 100, 300));
        manager.insertUserEvent(app, "LATER", "Later", 500, 600);

        Cursor all = manager.selectAllUserEvents();
        assertEquals(2, all.getCount());
        all.moveToLast();
        assertEquals("Renamed 300", all.getString(2) + " " + all.getLong(4));
        all.close();

        assertEquals(1, manager.deleteUserEvent(row));
        assertEquals(-1, manager.getUserEventId(app, "LCC2019"));
        manager.closeDatabaseManager();
    }

    /**
     * The content's agendas stored by day as the schedule stores them, then selected by the checked
     * filters: days OR'ed, subspecialty and category by substring, "Select All" adding nothing.
     */
    @Test
    public void agendasAreSelectedByTheCheckedFilters() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        ContentManager manager = app.openContentManager();
        DatabaseReference root = MainApp.getContentDatabaseReference();
        DataSnapshot agendas = read(l -> Agenda.query(root, l));
        for (DataSnapshot s : agendas.getChildren()) {
            Agenda agenda = Agenda.parse(s);
            long day = TimeUtils.getStartOfDay(agenda.getTimeStart());
            manager.insertAgenda(agenda.getJSONObject(), day, TimeUtils.getEndOfDay(day));
        }
        // Stored again with another category: the row is updated, not added.
        Agenda moved = Agenda.parse(agendas.child("d3s1"));
        moved.category = "Workshop";
        long day3 = TimeUtils.getStartOfDay(moved.getTimeStart());
        manager.insertAgenda(moved.getJSONObject(), day3, TimeUtils.getEndOfDay(day3));
        // An agenda whose id is part of d3s1's, stored and then updated, leaves d3s1 as it is.
        Agenda part = Agenda.parse(agendas.child("d3s1"));
        part.id = "d3s";
        part.category = "Plenary";
        manager.insertAgenda(part.getJSONObject(), day3, TimeUtils.getEndOfDay(day3));
        manager.insertAgenda(part.getJSONObject(), day3, TimeUtils.getEndOfDay(day3));

        check(app, manager, "[d0s3, d3s1]", "1:Day 0", "1:Day 3", "2:Select All", "3:Select All",
                "2:Cardiology", "2:General", "3:Workshop");
        check(app, manager, null, "1:Select All", "3:Plenary");
        manager.closeDatabaseManager();
    }

    /** A lecture stored and selected again keeps its three flags, each way round. */
    @Test
    public void lecturesKeepTheirFlags() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        ContentManager manager = app.openContentManager();
        manager.insertLecture(true, false, "", "s1", true, "First", "s1a", "", 2, 2, "", "s1", "100", "200", "", "");
        manager.insertLecture(false, true, "", "s1", false, "Second", "s1b", "", 2, 2, "", "s1", "300", "400", "", "");
        Cursor cursor = manager.selectLectures("s1");
        List<String> flags = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            Lecture lecture = Lecture.parse(cursor, i);
            flags.add(lecture.allowAskAnonymous + " " + lecture.allowSurvey + " " + lecture.isRatable);
        }
        cursor.close();
        assertEquals("[true false true, false true false]", flags.toString());
        manager.closeDatabaseManager();
    }

    /** A session's lectures, and a lecture's update and deletion, match whole ids, not parts. */
    @Test
    public void lectureIdsAreMatchedWhole() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        ContentManager manager = app.openContentManager();
        manager.insertLecture(false, false, "", "s1", false, "First", "s1a", "", 2, 2, "", "s1", "100", "200", "", "");
        manager.insertLecture(false, false, "", "s10", false, "Tenth", "s1ab", "", 2, 2, "", "s10", "300", "400", "", "");
        Cursor cursor = manager.selectLectures("s1");
        Lecture renamed = Lecture.parse(cursor, 0);
        cursor.close();
        renamed.lecture = "Renamed";
        manager.insertLecture(renamed);
        assertEquals("[Renamed]", titles(manager, "s1"));
        assertEquals("[Tenth]", titles(manager, "s10"));

        assertEquals(0, manager.deleteLecture(""));
        assertEquals(1, manager.deleteLecture("s1a"));
        assertEquals("[Tenth]", titles(manager, "s10"));
        manager.closeDatabaseManager();
    }

    private static String titles(ContentManager manager, String agendaId) {
        Cursor cursor = manager.selectLectures(agendaId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            titles.add(Lecture.parse(cursor, i).lecture);
        }
        cursor.close();
        return titles.toString();
    }

    /** Checks the filters ("category:title") as FilterActivity does, then lists the agendas selected. */
    private static void check(MainApp app, ContentManager manager, String expected, String... filters) {
        if (app.getCheckedFilters() != null) {
            app.getCheckedFilters().clear();
        }
        for (String each : filters) {
            Filter filter = new Filter();
            filter.category = Integer.parseInt(each.substring(0, 1));
            filter.filterTitle = each.substring(2);
            app.addCheckedFilter(filter);
        }
        Cursor cursor = manager.selectAgenda(app.getCheckedFilters());
        if (expected == null) {
            assertNull(cursor);
            return;
        }
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex(ContentManager.AGENDA_ID)));
        }
        cursor.close();
        assertEquals(expected, ids.toString());
    }
}
