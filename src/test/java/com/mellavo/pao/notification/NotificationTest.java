/*
 * Robolectric tests for the schedule's unread badge, the notification list, and their sync from a
 * sheet feed served by MockWebServer. The system property pao.sheets.url points the app at the
 * server; tearDown puts back whatever value it had before. Each test queues one response per sync,
 * in the order the syncs will use them, and runSync runs each sync itself. runSync takes the next
 * SyncService start, runs that service, and waits for it to broadcast. row and feed build the feed
 * JSON.
 */
package com.mellavo.pao.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellavo.pao.MainActivity;
import com.mellavo.pao.R;
import com.mellavo.pao.TestSupport;
import com.mellavo.pao.data.SyncService;
import com.mellavo.pao.data.model.Notification;

import io.realm.Realm;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The schedule's unread badge, the notification list and its sync from the sheet feed. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Name of the system property that holds the feed base URL.
     */
    private static final String SHEETS_URL = "pao.sheets.url";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Read when the test instance is created, so tearDown can restore the value that was there
     * before the test.
     */
    private final String sheetsUrl = System.getProperty(SHEETS_URL);
    /**
     * Set by startLauncher, which every test calls before tearDown uses it.
     */
    private ActivityController<MainActivity> launcher;

    @After
    public void tearDown() throws Exception {
        launcher.pause().stop().destroy();
        server.shutdown();
        // If there was no value before, clearing it keeps the server URL from leaking into later
        // tests.
        if (sheetsUrl == null) {
            System.clearProperty(SHEETS_URL);
        } else {
            System.setProperty(SHEETS_URL, sheetsUrl);
        }
    }

    @Test
    public void theLauncherSyncsTheFeedAndTheListMarksItRead() throws Exception {
        String updated = ago(1);
        // Of these five rows, only ids 1 and 2 have an id, a message and a timestamp that the
        // badge counts. The other three rows have id -1, an empty message, or no timestamp, and
        // the badge of 2 shows they are left out.
        String[] rows = {row("1", "First", ago(3)), row("2", "Second", ago(2)), row("-1", "Hidden", ago(2)),
                row("4", "", ago(2)), row("5", "Untimed", "")};
        server.enqueue(new MockResponse().setBody(feed(updated, rows)));
        // The same feed with one more row: already imported, so skipped whole.
        server.enqueue(new MockResponse().setBody(feed(updated, row("3", "Third", ago(1)))));
        // Third response: an empty feed with a newer update time.
        server.enqueue(new MockResponse().setBody(feed(ago(0))));
        // Set before the launcher starts, so the first sync asks this server.
        System.setProperty(SHEETS_URL, server.url("/").toString());
        startLauncher();
        // Before any sync has run, the badge is shown with zero.
        assertEquals("0", badge());

        // The launcher syncs the event's sheet: the badge counts its unread notices.
        runSync();
        // The path requested on this server is the feed path the app built.
        assertEquals("/feeds/list/demo-notifications/1/public/values?alt=json", server.takeRequest().getPath());
        TestSupport.waitFor(() -> "2".equals(badge()));

        // Opening the list shows them, newest first, and marks them read.
        ActivityController<NotificationActivity> list = openList();
        // This sync gets the feed with the same update time, which is skipped.
        runSync();
        // Newest first: "Second" (two hours ago) comes before "First" (three hours ago).
        assertEquals(Arrays.asList("Second", "First"), messages(list.get()));
        TestSupport.waitFor(() -> "0".equals(badge()));
        list.pause().stop().destroy();

        // An empty feed clears the list.
        list = openList();
        // This sync gets the empty feed.
        runSync();
        View emptyView = list.get().findViewById(R.id.empty_view);
        TestSupport.waitFor(() -> emptyView.getVisibility() == View.VISIBLE);
        // The stored notifications are gone too, not only hidden from the list.
        assertEquals(0, Realm.getDefaultInstance().where(Notification.class).count());
        list.pause().stop().destroy();
    }

    /** A push syncs the sheet again: a notice added since raises the badge; an unreachable feed changes nothing. */
    @Test
    public void aPushMessageSyncsTheNewNoticeIntoTheBadge() throws Exception {
        // Three responses in turn: one notice, then a newer feed with a second notice, then a
        // dropped connection.
        server.enqueue(new MockResponse().setBody(feed(ago(2), row("1", "First", ago(3)))));
        server.enqueue(new MockResponse().setBody(feed(ago(1), row("1", "First", ago(3)), row("2", "Second", ago(1)))));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        System.setProperty(SHEETS_URL, server.url("/").toString());
        startLauncher();
        runSync();
        TestSupport.waitFor(() -> "1".equals(badge()));

        TextView before = launcher.get().findViewById(R.id.badge_text);
        // A broadcast with the push receive action stands for an incoming push message.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        runSync();
        TestSupport.waitFor(() -> "2".equals(badge()));
        // After the update, the launcher shows a different badge view than the one held before.
        assertNotSame(before, launcher.get().findViewById(R.id.badge_text));

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        runSync();
        // A failed fetch leaves the count at 2; this is checked right after the sync reports, with
        // no wait.
        assertEquals("2", badge());
    }

    private void startLauncher() {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the launcher's pending work, including any sync it asks for.
        TestSupport.settle();
    }

    /** The shown count of the schedule's notification badge. */
    private String badge() {
        TextView badge = launcher.get().findViewById(R.id.badge_text);
        // Null while the badge is hidden, so "0" means the badge is shown with zero.
        return badge.isShown() ? badge.getText().toString() : null;
    }

    /** Taps the schedule's notification item and starts the list it asks for. */
    private ActivityController<NotificationActivity> openList() {
        ((View) launcher.get().findViewById(R.id.menu_badge_notif).getParent()).performClick();
        // The list screen is built from the Intent the click recorded.
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        ActivityController<NotificationActivity> list = Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        TestSupport.settle();
        return list;
    }

    /** Runs the next sync started (by the launcher, the list or a push), until it reports. */
    private void runSync() {
        // Idling the main looper first lets any queued service start be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        // The broadcast count is taken before the run, so the wait below ends on the sync's own
        // report.
        int reports = shadowOf(app).getBroadcastIntents().size();
        // Create then one start command, with flags 0 and start id 1.
        Robolectric.buildService(SyncService.class, start).create().startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().size() > reports);
        TestSupport.settle();
    }

    private static List<String> messages(NotificationActivity list) {
        RecyclerView recyclerView = list.findViewById(R.id.recyclerview);
        List<String> messages = new ArrayList<>();
        // Only rows already laid out as children are read.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            messages.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return messages;
    }

    private static String ago(int hours) {
        // Rounds to whole seconds and moves back the given number of hours; Instant.toString gives
        // ISO-8601 UTC. An empty string can stand for a missing timestamp.
        return Instant.ofEpochSecond(System.currentTimeMillis() / 1000 - hours * 3600).toString();
    }

    private static String row(String id, String message, String timestamp) {
        // One feed entry with gsx$ columns, each holding its value under "$t". Values are inserted
        // unescaped, so they must contain no quote or backslash.
        return "{\"gsx$id\":{\"$t\":\"" + id + "\"},\"gsx$message\":{\"$t\":\"" + message
                + "\"},\"gsx$timestamp\":{\"$t\":\"" + timestamp + "\"},\"gsx$link\":{\"$t\":\"\"}}";
    }

    private static String feed(String updated, String... rows) {
        // Wraps the rows in a feed with the given update time; with no rows, the entry array is
        // empty.
        return "{\"version\":\"1.0\",\"feed\":{\"updated\":{\"$t\":\"" + updated + "\"},\"entry\":["
                + String.join(",", rows) + "]}}";
    }
}
