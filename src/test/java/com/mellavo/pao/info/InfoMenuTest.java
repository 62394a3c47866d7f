/*
 * Robolectric tests for each entry of the launcher's Info list and for the screens those entries
 * start. openInfo starts MainActivity once per test, waits for its event, switches the bottom
 * navigation to Info, and taps an entry by its shown title. It returns the Intent the tap started,
 * so the test can check its component and extras before start builds and resumes that screen.
 * Every controller that start builds is kept in a list, and tearDown destroys them newest first.
 * The content comes from MainApp's content database, which tests edit with setValue to set up each
 * case. A MockWebServer serves a small PNG whenever a test needs an image URL.
 */
package com.mellavo.pao.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavo.pao.MainActivity;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.TestSupport;
import com.mellavo.pao.agenda.LectureDetailActivity;
import com.mellavo.pao.ancillary.AncillaryActivity;
import com.mellavo.pao.company.CompaniesActivity;
import com.mellavo.pao.data.model.Company;
import com.mellavo.pao.expert.ExpertProfileActivity;
import com.mellavo.pao.feedback.AskQuestionActivity;
import com.mellavo.pao.glance.GlanceActivity;
import com.mellavo.pao.map.MapActivity;
import com.mellavo.pao.ui.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Each entry of the launcher's Info list starts its screen, which shows the demo content
 * (an emptied list, the empty view); a lecture's venue opens its map; an unknown key closes its
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoMenuTest {
    /**
     * Extra keys the screens read, written out as literal strings.
     */
    private static final String KEY_ID = "com.mellavo.eesy.EXTRA_KEY_ID";
    private static final String TITLE = "com.mellavo.eesy.EXTRA_TITLE";

    /**
     * Controllers in the order start built them, so tearDown can walk the list backwards.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    /**
     * Null until the first openInfo call in a test starts the launcher.
     */
    private MainActivity main;

    @After
    public void tearDown() throws Exception {
        // Newest first, so a screen is destroyed before the screen that opened it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        server.shutdown();
    }

    @Test
    public void glanceShowsTheProgramImage() throws Exception {
        // Must come before openInfo, because the screen loads the image URL that serveImage writes
        // into the content.
        serveImage("properties/programUrl");
        Intent intent = openInfo(R.string.navigation_program_at_glance);
        assertEquals(GlanceActivity.class.getName(), intent.getComponent().getClassName());
        // The glance screen is started with a bare Intent.
        assertNull(intent.getExtras());

        final ImageView image = start(intent).findViewById(R.id.image_glance_program);
        // A 10 second timeout makes a missing fetch fail the test instead of blocking; the path is
        // the one serveImage serves.
        assertEquals("/image.png", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // Picasso hands loaded images over in batches every 200 ms of the (paused) clock.
        TestSupport.waitFor(() -> {
            // Each poll moves the paused main clock 50 ms ahead, so repeated polls pass the image
            // loader's batch delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Width 7 matches the served PNG, which tells it apart from any placeholder drawable.
            return image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 7;
        });
    }

    @Test
    public void ancillaryListsCategoriesAndOpensOne() throws Exception {
        Intent intent = openInfo(R.string.navigation_ancillary);
        // Left before its content arrives, the screen takes no answer once it is gone.
        Robolectric.buildActivity(AncillaryActivity.class, intent).create().start().stop().destroy();
        // Runs the callbacks that were still pending for the destroyed screen; the test passes if
        // nothing fails after destroy.
        TestSupport.settle();

        Activity categories = start(intent);
        waitForText(categories, "Meetings");
        // shown joins texts one per line, so this checks the three categories appear in this
        // order.
        assertTrue(shown(categories).contains("Satellite Symposia\nSocial Events\nMeetings"));

        ((ListView) categories.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Clicking position 0 opens the first category, and its name is passed as the key.
        intent = shadowOf(categories).getNextStartedActivity();
        assertEquals("Satellite Symposia", intent.getStringExtra(KEY_ID));
        Activity detail = start(intent);
        waitForText(detail, "Lunch Symposium: Living with Atrial Fibrillation");
        String text = shown(detail);
        // The detail lists events for the category that was opened; the dinner must not appear in
        // it.
        assertTrue(text.contains("December 7, 2019 12:00 - 13:00"));
        assertTrue(text.contains("Lunch Symposium: New Options in Migraine Prevention\nRoom 202"));
        assertFalse(text.contains("Congress Dinner"));
    }

    @Test
    public void speakersListOpensAProfile() throws Exception {
        Activity speakers = start(openInfo(R.string.navigation_speaker));
        waitForText(speakers, "Dr. Priya Raman");
        assertTrue(shown(speakers).contains("Dr. Miguel Santos\nDr. Priya Raman"));

        // Child 1 is the second row, which should be Dr. Priya Raman given the order asserted
        // above.
        View row = ((RecyclerView) speakers.findViewById(R.id.recyclerview)).getChildAt(1);
        // The rating button is hidden on speaker rows.
        assertEquals(View.GONE, row.findViewById(R.id.btn_rating).getVisibility());
        row.performClick();
        Intent intent = shadowOf(speakers).getNextStartedActivity();
        assertEquals("ex02", intent.getStringExtra(KEY_ID));
        Activity profile = start(intent);
        waitForText(profile, "Dr. Priya Raman\nNeurologist\nLakeview University Hospital\n"
                + "Neurologist with a special interest in headache and epilepsy care.");
    }

    @Test
    public void unknownKeysCloseTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each Intent names content that does not exist, and WebActivity gets no url at all.
        Intent[] intents = {
                new Intent(app, ExpertProfileActivity.class).putExtra(KEY_ID, "ex99"),
                new Intent(app, MapActivity.class).putExtra("com.mellavo.eesy.EXTRA_VENUE_ID", "nowhere"),
                new Intent(app, CompaniesActivity.class).putExtra(KEY_ID, "info/nothing"),
                new Intent(app, WebActivity.class),
        };
        for (int i = 0; i < intents.length; i++) {
            final Activity screen = start(intents[i]);
            // Each screen should finish on its own once its lookup fails.
            TestSupport.waitFor(screen::isFinishing);
            // The toast count accumulates across the loop, so i + 1 shows that each screen showed
            // exactly one toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.error_invalid_data), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Both entries open the companies screen, each with its node and title (the demo's features
     * relabel Partners); a company opens its web page, one without a page nothing.
     */
    @Test
    public void partnersAndExhibitorsListTheirCompaniesWhichOpenTheirPages() throws Exception {
        // Removes one partner's page URL, so one listed company has no page to open.
        MainApp.getContentDatabaseReference().child("info/partner/pt02/webUrl").setValue(null);
        Intent intent = openInfo(R.string.navigation_exhibitor);
        // The Exhibitors entry passes its node key and its own title.
        assertEquals(Company.EXHIBITOR_KEY_NODE, intent.getStringExtra(KEY_ID));
        assertEquals(main.getString(R.string.navigation_exhibitor), intent.getStringExtra(TITLE));
        // The partners entry is found by its shown label, which the demo changes to "Sponsors".
        intent = openInfo("Sponsors");
        assertEquals(Company.PARTNER_KEY_NODE, intent.getStringExtra(KEY_ID));
        Activity companies = start(intent);
        waitForText(companies, "Vantrelle Diagnostics\nPlatinum Partner");
        // The toolbar title comes first in the shown text.
        assertTrue(shown(companies).startsWith("Sponsors"));

        intent = clickRow(companies, 0);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/vantrelle", intent.getStringExtra("url"));
        assertEquals("Vantrelle Diagnostics", intent.getStringExtra(TITLE));
        // A company without a page starts nothing, so no Intent is recorded.
        assertNull(clickRow(companies, 1));
    }

    @Test
    public void awardeesAreListedOrTheEmptyView() throws Exception {
        Activity awardees = start(openInfo(R.string.navigation_awardee));
        waitForText(awardees, "Dr. Rosa Villanueva\nLifetime Achievement Award\nLindmoor Medical Society");
        // Deleting the node while the screen is open must switch the list to its empty view.
        MainApp.getContentDatabaseReference().child("info/awardees").setValue(null);
        waitForText(awardees, awardees.getString(R.string.empty_info_main));
    }

    @Test
    public void aboutEventShowsTheEvent() throws Exception {
        Activity about = start(openInfo(R.string.navigation_about_event));
        // The date range uses thin spaces around an en dash.
        waitForText(about, "Lindmoor Clinical Congress 2019\nDecember 5\u2009\u2013\u20098, 2019\n"
                + "Lindmoor Convention Centre\n1 Harbour Road, Lindmoor\nFour days of plenaries");
    }

    @Test
    public void aboutAppAndMakerShowTheirLines() throws Exception {
        // Each pair is an entry's title resource and its description resource.
        int[][] entries = {
                {R.string.navigation_about_ganapp, R.string.about_app_desc},
                {R.string.navigation_about_mellavo, R.string.about_maker_desc},
        };
        for (int[] entry : entries) {
            Activity about = start(openInfo(entry[0]));
            // The whole screen text must match exactly: title, app name, version line, then
            // description.
            assertEquals(about.getString(entry[0]) + "\nPao\nVersion 1.0\n" + about.getString(entry[1]),
                    shown(about));
        }
    }

    /** The three web entries pass the event's page and their title; WebActivity loads it. */
    @Test
    public void webEntriesLoadTheEventsPages() throws Exception {
        // Each row is an entry title resource and the page URL it should pass.
        Object[][] entries = {
                {R.string.navigation_event_feedback, "https://example.com/pao-demo/feedback"},
                {R.string.privacy, "https://example.com/pao-demo/privacy"},
                {R.string.terms, "https://example.com/pao-demo/terms"},
        };
        // Only the last entry's Intent (Terms) is kept and started below.
        Intent intent = null;
        for (Object[] entry : entries) {
            intent = openInfo((Integer) entry[0]);
            assertEquals(main.getString((Integer) entry[0]), intent.getStringExtra(TITLE));
            assertEquals(entry[1], intent.getStringExtra("url"));
        }
        Activity web = start(intent);
        assertEquals(main.getString(R.string.terms), toolbarTitle(web));
        // The WebView is the first child of main_container.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.main_container)).getChildAt(0);
        assertEquals("https://example.com/pao-demo/terms", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void surveyAndQuestionsListLecturesAndOpenThem() throws Exception {
        Activity survey = start(openInfo(R.string.survey));
        waitForText(survey, "Airway Management in Small Children");
        // The survey list leaves out a lecture that the questions list does show.
        assertFalse(shown(survey).contains("Cardiac Views Step by Step"));
        Intent intent = clickRow(survey, 0);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The survey link carries the lecture key as its session parameter.
        assertEquals("https://example.com/pao-demo/survey?session=d0s1", intent.getStringExtra("url"));

        Activity questions = start(openInfo(R.string.navigation_questions));
        waitForText(questions, "Cardiac Views Step by Step");
        intent = clickRow(questions, 1);
        assertEquals(AskQuestionActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 of the questions list opens AskQuestionActivity for lecture d0s3a.
        assertEquals("d0s3a", intent.getStringExtra(KEY_ID));
    }

    @Test
    public void engagementShowsHashtagAndFrames() throws Exception {
        Activity engagement = start(openInfo(R.string.navigation_engagement));
        waitForText(engagement, "#LCC2019\n" + engagement.getString(R.string.engagement_hashtag));
        RecyclerView list = engagement.findViewById(R.id.recyclerview);
        // Waits until the frames list holds three items.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void lectureVenueOpensItsMap() throws Exception {
        serveImage("venue/hall-a/url");
        // The lecture screen is started directly by its key rather than from the Info list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureDetailActivity.class)
                .putExtra(KEY_ID, "d0s1");
        Activity lecture = start(intent);
        final TextView room = lecture.findViewById(R.id.tv_room);
        // contentEquals is needed because getText returns a CharSequence, not a String.
        TestSupport.waitFor(() -> "Hall A".contentEquals(room.getText()));
        room.performClick();
        intent = shadowOf(lecture).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("hall-a", intent.getStringExtra("com.mellavo.eesy.EXTRA_VENUE_ID"));

        final Activity map = start(intent);
        TestSupport.waitFor(() -> "Hall A".equals(toolbarTitle(map)));
        // The map screen fetches the venue image that serveImage put in the content.
        assertEquals("/image.png", server.takeRequest(10, TimeUnit.SECONDS).getPath());
    }

    /**
     * Starts the launcher once, waits for the event, shows the Info list and taps the entry with
     * this title; returns the Intent it started.
     */
    private Intent openInfo(int titleRes) throws Exception {
        return openInfo(RuntimeEnvironment.getApplication().getString(titleRes));
    }

    private Intent openInfo(String title) throws Exception {
        // The launcher is started only once per test; later calls reuse it and its Info list.
        if (main == null) {
            main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            // Waits until the launcher has loaded its event before showing the Info list.
            TestSupport.waitFor(() -> main.event != null);
            ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_info);
        }
        ListView list = main.findViewById(R.id.lv_info);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared to the title with equals, so the first item equal to the
            // shown title is tapped.
            if (title.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Fails the test when no entry has this title.
        throw new AssertionError("no entry " + title);
    }

    private Activity start(Intent intent) throws Exception {
        // The class comes from the Intent's component, so only explicit Intents can be started; a
        // class that is not an Activity fails the cast.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the screen through create, start and resume before it is returned.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The local server serves a 7 x 5 PNG as /image.png, set as the content's URL at path. */
    private void serveImage(String path) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 7 x 5 RGB image encoded as PNG; only its size is checked later.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        // One queued response, so the server answers exactly one request.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // The server is started here, after the response is queued and before url() is called.
        server.start();
        MainApp.getContentDatabaseReference().child(path).setValue(server.url("/image.png").toString());
    }

    private static Intent clickRow(Activity activity, int position) {
        // Laying out first gives the list children before a row is picked by position.
        shown(activity);
        ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildAt(position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String toolbarTitle(Activity activity) {
        // String.valueOf turns a null title into "null" rather than throwing.
        return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    private static void waitForText(final Activity activity, final String text) {
        TestSupport.waitFor(() -> shown(activity).contains(text));
    }

    /** The texts the screen shows, one a line, once laid out. */
    private static String shown(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // Lays out the window's views before reading them, so a list's rows exist and their texts
        // can be collected.
        TestSupport.layout(screen);
        return TestSupport.texts(screen).trim();
    }
}
