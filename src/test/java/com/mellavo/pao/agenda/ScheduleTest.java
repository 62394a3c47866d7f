/*
 * Checks the launcher's schedule against the demo content, as read through ScheduleScreen. It
 * covers the day tabs and the Poll tab, the sessions grouped under time-slot headers, the empty
 * day, and whether a stopped schedule still takes content. It also covers the ongoing slot and the
 * beacon check-in. Each test first rewrites nodes under the content database reference, then
 * starts the launcher and waits for the first day to list its sessions. Check-in tests move the
 * first tab's registration window relative to the current time and read the resulting dialogs. One
 * test also sets a system property naming the beacons in range, which the After method clears.
 */
package com.mellavo.pao.agenda;

import static com.mellavo.pao.agenda.ScheduleScreen.day;
import static com.mellavo.pao.agenda.ScheduleScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.MainActivity;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.TestSupport;
import com.mellavo.pao.util.PreferencesWrapper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The launcher's schedule: day tabs, a day's sessions by time slot, the check-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * The root of the content. Tests change its nodes before the launcher starts, so the schedule
     * is built from the changed data.
     */
    private final DatabaseReference content = MainApp.getContentDatabaseReference();

    @After
    public void forgetBeacons() {
        // System properties outlive a test in the same JVM. Without this, a later test would still
        // see the beacon in range.
        System.clearProperty("pao.beacons");
    }

    @Test
    public void tabsNodeGivesDayTabsAndPollTabAndDayListsSessionsBySlot() {
        ActivityController<MainActivity> controller = ScheduleScreen.start();
        MainActivity activity = controller.get();
        // Four day tabs come from the tabs node, followed by the Poll tab.
        assertEquals(List.of("Dec 5", "Dec 6", "Dec 7", "Dec 8", "Poll"), tabs(activity));
        // Sessions in the same slot share one header. For example, the two workshops both fall
        // under the 11:00 header.
        assertEquals(List.of("9:00 – 10:30 AM", "Opening Plenary", "10:30 – 11:00 AM", "Coffee Break",
                "11:00 AM – 12:30 PM", "Workshop: Point-of-Care Ultrasound", "Workshop: Paediatric Airway Skills",
                "1:30 – 3:00 PM", "Symposium: Stroke Care Pathways"), texts(day(activity, 0)));

        // Row 0 is the banner, 1 the first slot's header: a tap on its session opens the session.
        ScheduleScreen.rows(day(activity, 0)).get(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A session opens its lecture list, with the session's id in the extra.
        assertEquals(LectureListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("d0s1", started.getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID"));
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutTabsNodeDayTabsComeFromEventStartAndCount() {
        // Removing the tabs node makes the launcher count the days from the event's start. With
        // properties/tabs at 3, that gives three day tabs plus Poll.
        content.child("tabs").setValue(null);
        content.child("properties/tabs").setValue(3);
        ActivityController<MainActivity> controller = ScheduleScreen.start();
        assertEquals(List.of("Dec 5", "Dec 6", "Dec 7", "Poll"), tabs(controller.get()));
        controller.pause().stop().destroy();
    }

    @Test
    public void pollOffGivesNoPollTab() {
        // Only the Poll tab depends on this flag, so the four day tabs remain.
        content.child("properties/isPollActivated").setValue(false);
        ActivityController<MainActivity> controller = ScheduleScreen.start();
        assertEquals(List.of("Dec 5", "Dec 6", "Dec 7", "Dec 8"), tabs(controller.get()));
        controller.pause().stop().destroy();
    }

    /** A day without sessions stops its spinner and shows the empty view. */
    @Test
    public void dayWithoutSessionsShowsTheEmptyView() {
        // The second tab is moved to a date that has no sessions in the content.
        content.child("tabs/1/date").setValue("2019-12-09");
        ActivityController<MainActivity> controller = ScheduleScreen.start();
        // The list sits inside a SwipeRefreshLayout. The empty view is a sibling of that layout,
        // so it is found through the grandparent.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) day(controller.get(), 1).getParent();
        View empty = ((View) refresh.getParent()).findViewById(R.id.empty_view);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The spinner must be stopped as well, not just the empty view shown.
        assertFalse(refresh.isRefreshing());
        controller.pause().stop().destroy();
    }

    /**
     * Stopped, the schedule takes no more of the day's content (here with no last-update marker,
     * which keeps each day listened to); started again, it shows what changed meanwhile.
     */
    @Test
    public void stoppedScheduleTakesNoContentAndShowsItWhenBack() {
        content.child("lastupdate/agenda").setValue(null);
        ActivityController<MainActivity> controller = ScheduleScreen.start();
        // Only stopped, not destroyed, so the restart below resumes the same schedule.
        controller.pause().stop();
        // Past the 10 s in which a fetched day is not stored again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        long late = 1575558000000L; // Dec 5, 15:00
        // The session is written while the schedule is stopped. It lasts one hour from its start.
        session("lateSession", late, late + 3600000);
        TestSupport.settle();
        // The agenda cached for that day shows whether the stopped schedule took the new session.
        String cached = PreferencesWrapper.getContentAgenda(controller.get(),
                TimeUtils.getStartOfDay(late), TimeUtils.getEndOfDay(late));
        assertFalse(cached.contains("lateSession"));

        // Back in front, the schedule has to pick up the session written while it was stopped.
        controller.restart().resume();
        TestSupport.waitFor(() -> texts(day(controller.get(), 0)).contains("lateSession"));
        controller.pause().stop().destroy();
    }

    @Test
    public void todaysOngoingSlotIsLabelledAndScrolledTo() {
        long now = System.currentTimeMillis();
        // Subtracting the remainder gives midnight, and adding 1000 gives one second later. For
        // example, now = 90000000 gives 90000000 - 3600000 + 1000 = 86401000.
        long early = now - now % 86400000 + 1000; // just after midnight (the tests run in UTC)
        // The first tab is set to today, so the ongoing slot falls on the tested day.
        content.child("tabs/0/date").setValue(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // Six sessions share the early slot. They fill rows 2 to 7, which pushes the ongoing
        // slot's header down to row 8.
        for (int i = 0; i < 6; i++) {
            session("early" + i, early, early + 1000);
        }
        session("now", now, now + 3600000);

        ActivityController<MainActivity> controller = ScheduleScreen.start();
        RecyclerView list = day(controller.get(), 0);
        // Row 1 heads the early slot, row 8 the ongoing one.
        List<View> rows = ScheduleScreen.rows(list);
        // A slot that has already ended shows no label. The view is kept INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.tv_description).getVisibility());
        TextView ongoing = rows.get(8).findViewById(R.id.tv_description);
        assertEquals(View.VISIBLE, ongoing.getVisibility());
        assertEquals("Ongoing", ongoing.getText().toString());

        // Without a layout at display size, the layout manager places no rows, and the scroll to
        // the ongoing slot cannot be seen.
        TestSupport.layout(list);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        int first = layout.findFirstVisibleItemPosition();
        // A first visible row above 0 means the list has scrolled. The bounds prove that row 8 is
        // on screen.
        assertTrue(0 < first && first <= 8 && 8 <= layout.findLastVisibleItemPosition());
        controller.pause().stop().destroy();
    }

    @Test
    public void beaconRegionEnteredInOpenWindowPostsRegistrationAndMarksTodayRegistered() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        // The check-in form posts to the local server, so its body can be read.
        content.child("properties/formRegistrationUrl").setValue(server.url("/check-in").toString());
        // The beacon of properties/beacons is in range.
        System.setProperty("pao.beacons", "3f1c9b52-7d4e-4a8b-9c21-5e6f70a1b2c3:1205:1");
        // With Bluetooth on, the launcher asks about check-in rather than asking to enable
        // Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        ActivityController<MainActivity> controller = startInOpenWindow();
        // Inside the open window and with the beacon in range, the first dialog asks to check in.
        assertEquals("Hi!, You need to check in before attending this event.", latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
        // The body carries the signed-in user's profile fields, URL-encoded.
        assertEquals("entry.2049471890=Ana+Reyes&entry.1005469247=ana.reyes%40example.com"
                + "&entry.867512325=Northbay+General+Hospital&entry.587421463=Resident+Physician"
                + "&entry.684609204=%2B1+555+0100", server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        // Today's date in the same yyyy-MM-dd form is the key the registration is stored under.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        TestSupport.waitFor(() -> PreferencesWrapper.isRegistered(controller.get(), today));
        assertEquals("Success! You've checked in!", latestMessage());

        // Registered today: back at the schedule, no check-in is asked again.
        controller.pause().stop().restart().resume();
        TestSupport.settle();
        // The latest dialog is still the success message, so no new check-in dialog was shown.
        assertEquals("Success! You've checked in!", latestMessage());
        controller.pause().stop().destroy();
        server.shutdown();
    }

    /** Opened before the window, nothing is asked; back at the schedule inside it, Bluetooth is. */
    @Test
    public void unregisteredUserWithBluetoothOffIsAskedToEnableItOnReturnInsideTheWindow() {
        // The window starts an hour from now, so at start nothing is asked.
        openWindow(3600000);
        ActivityController<MainActivity> controller = ScheduleScreen.start();
        TestSupport.settle();
        // No dialog at all: neither the check-in prompt nor the Bluetooth prompt.
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().stop();
        // The window now runs from an hour ago to an hour ahead, so the return falls inside it.
        openWindow(-3600000);
        controller.restart().resume();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("To register, You must allow your bluetooth to be enabled to catch the attendance beacon.",
                latestMessage());
        controller.pause().stop().destroy();
    }

    /** Opens the first tab's registration window around now and starts the launcher. */
    private ActivityController<MainActivity> startInOpenWindow() {
        openWindow(-3600000);
        ActivityController<MainActivity> controller = ScheduleScreen.start();
        // The launcher opens its first dialog only after the content arrives, so the test waits
        // for it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return controller;
    }

    /** Sets the first tab's registration window to the two hours from now plus offset. */
    private void openWindow(long offset) {
        // The window is written as month/day/year and 24-hour time. Minutes are the finest step it
        // can hold.
        SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy HH:mm", Locale.US);
        long now = System.currentTimeMillis() + offset;
        // For example, an offset of -3600000 starts the window an hour ago and ends it an hour
        // from now, so it is open. An offset of 3600000 starts it an hour ahead.
        content.child("tabs/0/registrationStartTime").setValue(format.format(new Date(now)));
        content.child("tabs/0/registrationEndTime").setValue(format.format(new Date(now + 7200000)));
    }

    private static String latestMessage() {
        // Reads the message view of whichever dialog was shown most recently.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void session(String id, long start, long end) {
        // Times are stored as strings of epoch milliseconds, and time equals timeStart. The id
        // doubles as the program title, so a session shows up in the texts by its id.
        content.child("agenda/" + id).setValue(Map.of("program", id, "time", String.valueOf(start),
                "timeStart", String.valueOf(start), "timeEnd", String.valueOf(end)));
    }

    private static List<String> tabs(MainActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // String.valueOf turns a tab without text into "null" rather than throwing an
            // exception.
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }
}
