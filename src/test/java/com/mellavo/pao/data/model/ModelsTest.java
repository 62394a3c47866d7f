/*
 * Exercises the content models on the demo content reached through
 * MainApp.getContentDatabaseReference(). Each test first edits nodes of that tree, then reads a
 * query's snapshot with TestSupport.read and parses its children with the model's parse method.
 * The helpers all and ids turn a snapshot into parsed models and then into an id list, so a whole
 * ordering is checked with one string comparison. describe walks public fields by reflection, so a
 * model can be compared with its copy rebuilt from cached JSON. The Realm test seeds local
 * entries, runs both refresh methods and waits until each table is down to one row.
 */
package com.mellavo.pao.data.model;

import static com.mellavo.pao.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.TestSupport;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The models' queries, parse and cached JSON on the demo content. Filter, Beacons and
 * Ancillary are read through their screens (FilterTest, ScheduleTest, InfoMenuTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * The one instant from which the day's start and end bounds are derived; every ranged query
     * below uses those bounds.
     */
    private static final long DEC_5 = 1575536400000L; // d0s1's start

    /** The schedule's models: a day's range in time order, parse's ids, defaults and nested lists. */
    @Test
    public void scheduleQueriesParseTheContent() {
        DatabaseReference root = MainApp.getContentDatabaseReference();
        // Start and end of the day holding DEC_5; the agenda and lecture queries both take this
        // range.
        long start = TimeUtils.getStartOfDay(DEC_5);
        long end = TimeUtils.getEndOfDay(DEC_5);
        // Removing d0s2's end, and both d0s4's end and its start, sets up the two getTimeEnd cases
        // asserted below.
        root.child("agenda/d0s2/timeEnd").setValue(null);
        root.child("agenda/d0s4/timeEnd").setValue(null);
        root.child("agenda/d0s4/timeStart").setValue("");
        root.child("lecture/d0s5b/timeEnd").setValue(null);
        // With billing 9, ex01 is expected last in the expert list, after ex02 to ex08.
        root.child("info/expert/ex01/billing").setValue(9);

        // read hands the query a listener and returns the snapshot it receives; the expected d0s1
        // to d0s5 order is the query's own.
        List<Agenda> agendas = all(read(l -> Agenda.query(root, start, end, l)), Agenda::parse);
        assertEquals("[d0s1, d0s2, d0s3, d0s4, d0s5]", ids(agendas, x -> x.id));
        // The first agenda's first expert is its moderator; its fields, the venue and the fifth
        // agenda's poll key are joined so one comparison shows every mismatch.
        Expert moderator = agendas.get(0).expert.get(0);
        assertEquals("ex07|Dr. Lucia Moreno|Hall A|stroke-poll", moderator.id + "|" + moderator.name
                + "|" + agendas.get(0).venue.name + "|" + agendas.get(4).pollKey);
        // d0s2, which lost only its end, is expected to end at the day's end bound.
        assertEquals(end, agendas.get(1).getTimeEnd());
        // Without an end and a start in digits, no end is made up.
        assertEquals(-1, agendas.get(3).getTimeEnd());

        // The expected order puts d0s3a before d0s4 and d0s3b after it, so lectures are not
        // grouped by their agenda.
        List<Lecture> lectures = all(read(l -> Lecture.query(root, start, end, l)), Lecture::parse);
        assertEquals("[d0s1, d0s3a, d0s4, d0s3b, d0s5a, d0s5b]", ids(lectures, x -> x.lectureId));
        Lecture last = lectures.get(5);
        // The last lecture, d0s5b, belongs to d0s5 and has three experts; its end, removed above,
        // falls back to the day's end.
        assertEquals("d0s5|3", last.agendaId + "|" + last.experts.size());
        assertEquals(end, last.getTimeEnd());

        // ex01 comes last because of the billing set above; the first expert, ex02, is expected
        // ratable.
        List<Expert> experts = all(read(l -> Expert.queryListOnce(root, l)), Expert::parse);
        assertEquals("[ex02, ex03, ex04, ex05, ex06, ex07, ex08, ex01]", ids(experts, x -> x.id));
        assertTrue(experts.get(0).isRatable);
    }

    /** The info menu's models read their nodes (ordered where the query says). */
    @Test
    public void infoQueriesParseTheContent() {
        DatabaseReference root = MainApp.getContentDatabaseReference();
        root.child("info/awardees/aw01/billing").setValue(9);
        root.child("info/partner/pt01/category").setValue(9);
        // Only billing and title are written here; status is expected to read false.
        root.child("features/infoSettings/glance/billing").setValue(2);
        root.child("features/infoSettings/glance/title").setValue("At a Glance");

        // parseFeature needs a Context, here the Robolectric application, and the glance child of
        // the settings snapshot.
        Feature feature = Feature.parseFeature(RuntimeEnvironment.getApplication(),
                read(l -> Feature.queryInfoSettings(root, l)).child("glance"));
        assertEquals("2|false|At a Glance", feature.billing + "|" + feature.status + "|" + feature.title);

        // pt01, given category 9 above, is expected after pt02 and pt03.
        List<Company> partners = all(read(l -> Company.query(root, Company.PARTNER_KEY_NODE, l)), Company::parse);
        assertEquals("[pt02, pt03, pt01]", ids(partners, x -> x.id));

        // aw01, given billing 9 above, is expected last.
        List<Awardee> awardees = all(read(l -> Awardee.queryList(root, l)), Awardee::parse);
        assertEquals("[aw02, aw03, aw01]", ids(awardees, x -> x.id));

        // The frame filter is read by its key; the check covers its id and that its port path ends
        // with frame1.png.
        CamFilter frame = CamFilter.parse(read(l -> CamFilter.queryByKey(root, CamFilter.CHILD_KEY_F1, l)));
        assertTrue(frame.id.equals("camF1") && frame.port.endsWith("frame1.png"));

        assertEquals("#2E7D32", Colors.parse(read(l -> Colors.query(root, l))).onGoingColor);

        LastUpdate update = LastUpdate.parse(read(l -> LastUpdate.query(root, l, LastUpdate.KEY_NODE_AGENDA)));
        assertEquals(1575187200000L, update.updateTimestamp);
    }

    /** The JSON forms the app caches (the event, each day's agendas with experts) keep every field. */
    @Test
    public void cachedJsonFormsKeepTheirFields() throws Exception {
        DatabaseReference root = MainApp.getContentDatabaseReference();
        // Round trip: the event read from the snapshot is written out with getJSONObject and
        // rebuilt through the JSONObjectWrapper constructor. A field lost on either side changes
        // describe's text.
        Event event = read(l -> Event.queryOnce(root, l)).getValue(Event.class);
        assertEquals(describe(event), describe(new Event(new JSONObjectWrapper(event.getJSONObject().toString()))));

        // The same round trip runs for every agenda of the unranged query, nested expert lists
        // included.
        for (DataSnapshot s : read(l -> Agenda.query(root, l)).getChildren()) {
            Agenda agenda = Agenda.parse(s);
            Agenda cached = new Agenda(new JSONObjectWrapper(agenda.getJSONObject().toString()));
            assertEquals(describe(agenda), describe(cached));
        }
    }

    /** My schedule's entries take the content's current fields, and entries gone from it are removed. */
    @Test
    public void myScheduleRefreshesFromContentAndDropsRemoved() {
        DatabaseReference root = MainApp.getContentDatabaseReference();
        // Removing d0s3a's venue means the refresh has to clear the local "old" venue, checked
        // null below.
        root.child("lecture/d0s3a/venue").setValue(null);
        Realm realm = Realm.getDefaultInstance();
        // One transaction seeds a stale program on d0s1, a stale venue on d0s3a and a "gone" id in
        // each table that the content does not have.
        realm.executeTransaction(r -> {
            MyAgenda.createOrReturn(r, "d0s1").setProgram("old");
            MyAgenda.createOrReturn(r, "gone");
            MyLecture.createOrReturn(r, "d0s3a").setVenue("old");
            MyLecture.createOrReturn(r, "gone");
        });

        // The refresh methods finish later, so the test waits on the row counts instead of
        // asserting right away.
        MyAgenda.updateMyAgendaRealm(realm.where(MyAgenda.class).findAll(), realm, root);
        MyLecture.updateMyLectureRealm(realm.where(MyLecture.class).findAll(), realm, root);
        // One row left in each table means both "gone" entries were deleted and the real ones
        // kept.
        TestSupport.waitFor(() -> realm.where(MyAgenda.class).count() == 1
                && realm.where(MyLecture.class).count() == 1);

        MyAgenda agenda = realm.where(MyAgenda.class).findFirst();
        // Every field comes from the content, so "old" must be replaced by the content's program.
        assertEquals("d0s1|Opening Plenary|Hall A|Plenary|1575536400000|1575541800000",
                agenda.getId() + "|" + agenda.getProgram() + "|" + agenda.getVenue() + "|"
                        + agenda.getTrack() + "|" + agenda.getStartTime() + "|" + agenda.getEndTime());
        MyLecture lecture = realm.where(MyLecture.class).findFirst();
        assertEquals("d0s3a|Cardiac Views Step by Step|1575543600000|1575546300000",
                lecture.getId() + "|" + lecture.getLecture() + "|" + lecture.getStartTime() + "|"
                        + lecture.getEndTime());
        assertNull(lecture.getVenue());
        // Closes the default instance opened at the start of the test.
        realm.close();
    }

    /**
     * Parses each direct child in the snapshot's order; a node with no children gives an empty
     * list.
     */
    private static <T> List<T> all(DataSnapshot node, Function<DataSnapshot, T> parse) {
        List<T> items = new ArrayList<>();
        for (DataSnapshot child : node.getChildren()) {
            items.add(parse.apply(child));
        }
        return items;
    }

    /**
     * List.toString gives the "[a, b]" form the assertions compare against.
     */
    private static <T> String ids(List<T> items, Function<T, String> id) {
        return items.stream().map(id).collect(Collectors.toList()).toString();
    }

    /** Every public field, nested too; null reads as "" and as an empty list (JSON drops nulls). */
    private static String describe(Object value) throws IllegalAccessException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value == null ? "" : value.toString();
        }
        StringBuilder text = new StringBuilder("{");
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                text.append(describe(item)).append(';');
            }
            // An empty list leaves only "{" (length 1) and returns "", so it matches a null list;
            // a list of "a" and "b" gives "{a;b;}".
            return text.length() == 1 ? "" : text.append('}').toString();
        }
        // getFields returns public fields, inherited ones too; static ones are skipped, so
        // constants do not enter the comparison. A field id holding "x" adds "id=x ".
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                text.append(field.getName()).append('=').append(describe(field.get(value))).append(' ');
            }
        }
        return text.append('}').toString();
    }
}
