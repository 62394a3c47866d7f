/*
 * Checks a session's lecture list and a lecture's screen against the demo content: which lectures
 * a session lists, which evaluation page each screen opens, and how bookmarking a lecture is
 * stored, posted and marked. Each test builds its screens with Robolectric and then waits on
 * TestSupport.waitFor, because the content arrives on the main looper. The bookmark test keeps the
 * launcher running while it bookmarks and unbookmarks d0s3a, so it can read the mark on the first
 * day's schedule. It also keeps a local MockWebServer that takes the two form posts.
 */
package com.mellavo.pao.agenda;

import static com.mellavo.pao.agenda.ScheduleScreen.day;
import static com.mellavo.pao.agenda.ScheduleScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.mellavo.pao.MainActivity;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.TestSupport;
import com.mellavo.pao.data.model.MyLecture;
import com.mellavo.pao.ui.WebActivity;

import io.realm.Realm;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** A session's lecture list, and a lecture's screen with its bookmark. */
@RunWith(RobolectricTestRunner.class)
public class LectureTest {

    @Test
    public void sessionListsItsLecturesAndOpensOne() {
        // The session comes from the same extra key that the schedule's tap sets.
        ActivityController<LectureListActivity> controller =
                Robolectric.buildActivity(LectureListActivity.class, intent(LectureListActivity.class, "d0s3")).setup();
        LectureListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Four texts are two slot headers and two lecture titles. Waiting for all four means both
        // lectures have arrived before anything is compared.
        TestSupport.waitFor(() -> texts(list).size() == 4);
        assertEquals("Workshop: Point-of-Care Ultrasound", text(activity, R.id.tv_lecturetitle));
        assertEquals(List.of("11:00 – 11:45 AM", "Cardiac Views Step by Step",
                "11:45 AM – 12:30 PM", "Hands-on Scanning Stations"), texts(list));
        assertEquals("https://example.com/pao-demo/survey?session=d0s3", surveyOpened(activity));

        // The tap records an intent instead of starting a screen. That intent is read back and
        // then reused to build the detail screen.
        ScheduleScreen.rows(list).get(1).performClick();
        Intent lecture = shadowOf(activity).getNextStartedActivity();
        assertEquals(LectureDetailActivity.class.getName(), lecture.getComponent().getClassName());
        assertEquals("d0s3a", lecture.getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID"));
        // Destroying the list before building the detail keeps the next getNextStartedActivity on
        // the detail's own activity.
        controller.pause().stop().destroy();

        ActivityController<LectureDetailActivity> detail = Robolectric.buildActivity(
                LectureDetailActivity.class, lecture).setup();
        TestSupport.waitFor(() -> text(detail.get(), R.id.tv_title).equals("Cardiac Views Step by Step"));
        assertEquals("https://example.com/pao-demo/survey?session=d0s3a", surveyOpened(detail.get()));
        detail.pause().stop().destroy();
    }

    @Test
    public void bookmarkAddThenRemoveIsStoredPostedAndMarked() throws Exception {
        MockWebServer server = new MockWebServer();
        // Two queued responses, one for the post on adding and one for the post on removing.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        // The form address points at the local server, so the bodies can be read back with
        // takeRequest.
        MainApp.getContentDatabaseReference().child("properties/formMyScheduleUrl")
                .setValue(server.url("/my-schedule").toString());
        // The launcher stores the signed-in user whom the form names.
        ActivityController<MainActivity> main = ScheduleScreen.start();

        // Before the bookmark, the toolbar item shows the add icon.
        ActivityController<LectureDetailActivity> detail = openLecture();
        assertEquals(R.drawable.ic_add, icon(bookmark(detail)));
        detail.get().onOptionsItemSelected(bookmark(detail));
        // The lecture is saved to Realm as soon as the item is selected. That is why this
        // assertion needs no wait.
        assertNotNull(stored());
        assertEquals(R.drawable.ic_check, icon(bookmark(detail)));
        // The body is URL-encoded, and its last field records the action taken.
        assertEquals("entry.148440129=Cardiac+Views+Step+by+Step"
                + "&entry.1711679953=ana.reyes%40example.com&entry.221970273=%2B1+555+0100"
                + "&entry.1126521831=Ana+Reyes&entry.1446247414=Added",
                server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        // The day marks the lecture's session, which has another lecture too.
        TestSupport.waitFor(() -> texts(day(main.get(), 0)).contains("Workshop: Point-of-Care Ultrasound *"));
        detail.pause().stop().destroy();

        // Opened again, the bookmarked lecture offers to remove it.
        detail = openLecture();
        // The check icon comes from the stored MyLecture, because this screen is a fresh activity.
        assertEquals(R.drawable.ic_check, icon(bookmark(detail)));
        detail.get().onOptionsItemSelected(bookmark(detail));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Here the test waits, so the deletion has up to ten seconds to appear in Realm.
        TestSupport.waitFor(() -> stored() == null);
        assertEquals(R.drawable.ic_add, icon(bookmark(detail)));
        // The greedy pattern drops everything up to the last ampersand, which leaves only the
        // action field.
        assertEquals("entry.1446247414=Removed",
                server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8().replaceAll(".*&", ""));
        // List.contains compares whole strings. A match without the trailing " *" therefore shows
        // the mark is gone.
        TestSupport.waitFor(() -> texts(day(main.get(), 0)).contains("Workshop: Point-of-Care Ultrasound"));
        detail.pause().stop().destroy();
        main.pause().stop().destroy();
        // Shutting the server down frees its port for later tests.
        server.shutdown();
    }

    private static Intent intent(Class<?> screen, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("com.mellavo.eesy.EXTRA_KEY_ID", id);
    }

    /** Opens d0s3a, a lecture of session d0s3, as its session's list does; waits for it and the event. */
    private static ActivityController<LectureDetailActivity> openLecture() {
        ActivityController<LectureDetailActivity> controller = Robolectric.buildActivity(
                LectureDetailActivity.class, intent(LectureDetailActivity.class, "d0s3a")).setup();
        // The bookmark item is hidden until the lecture's event has loaded. Selecting it earlier
        // would act on no event.
        TestSupport.waitFor(() -> controller.get().event != null && bookmark(controller).isVisible());
        return controller;
    }

    private static MenuItem bookmark(ActivityController<LectureDetailActivity> controller) {
        return ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_bookmark);
    }

    private static int icon(MenuItem item) {
        // The shadow tells which drawable resource the icon was created from, so icons compare as
        // resource ids.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    private static MyLecture stored() {
        // Returns null while d0s3a is not bookmarked.
        return Realm.getDefaultInstance().where(MyLecture.class).equalTo("id", "d0s3a").findFirst();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the evaluation link: the page WebActivity is to show. */
    private static String surveyOpened(Activity activity) {
        activity.findViewById(R.id.tv_evaluation).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        // The evaluation address travels to WebActivity as the "url" extra.
        return started.getStringExtra("url");
    }
}
