/*
 * Robolectric test of the schedule's filter flow, run the way the system runs it. The helper
 * filter taps the filter button on the schedule and takes the Intent that MainActivity started for
 * a result. It builds FilterActivity from that Intent, toggles checkboxes by "type/title", goes
 * Up, and hands the screen's result back to the restarted schedule. Ordering is important here:
 * the schedule is paused and stopped before the filter screen is built, and it receives the result
 * only after it restarts and before it resumes. Assertions compare the texts that ScheduleScreen
 * reads from each day's list.
 */
package com.mellavo.pao.filter;

import static com.mellavo.pao.agenda.ScheduleScreen.day;
import static com.mellavo.pao.agenda.ScheduleScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.mellavo.pao.MainActivity;
import com.mellavo.pao.R;
import com.mellavo.pao.TestSupport;
import com.mellavo.pao.agenda.ScheduleScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The filter screen narrows the schedule it was opened from. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void checkedFiltersNarrowTheScheduleAndSelectAllBringsItBack() {
        ActivityController<MainActivity> main = ScheduleScreen.start();
        // Taken before any filter is set, so the last wait can show that Select All gives back
        // exactly this day.
        List<String> wholeDay0 = texts(day(main.get(), 0));

        // Every filter starts checked: Day 0 is dropped, and Neurology alone kept of the subspecialties.
        filter(main, "Subspecialty/Select All", "Subspecialty/Neurology", "Day/Day 0");
        // Filtering is applied asynchronously, so this waits until Day 1 holds two texts: one
        // lecture's time and its title.
        TestSupport.waitFor(() -> texts(day(main.get(), 1)).size() == 2);
        assertEquals(List.of("10:30 AM – 12:00 PM", "Symposium: Seizures in Childhood"), texts(day(main.get(), 1)));
        // Day 0 was unchecked, so its list is empty rather than missing.
        assertEquals(List.of(), texts(day(main.get(), 0)));

        // Toggling Select All in both groups is expected to undo every earlier change, so Day 0
        // shows its whole content again.
        filter(main, "Day/Select All", "Subspecialty/Select All");
        TestSupport.waitFor(() -> texts(day(main.get(), 0)).equals(wholeDay0));
        main.pause().stop().destroy();
    }

    /** Left before its filters arrive, the screen takes no answer once it is gone. */
    @Test
    public void filterScreenLeftBeforeItsFiltersArrive() {
        Robolectric.buildActivity(FilterActivity.class).create().start().stop().destroy();
        TestSupport.settle();
    }

    /**
     * Taps the schedule's filter button, toggles the filters named "type/title" on the filter
     * screen, goes Up, and comes back to the schedule with the result as the system does.
     */
    private static void filter(ActivityController<MainActivity> main, String... filters) {
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_filter)).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        // Started once, for its result.
        shadowOf(main.get()).getNextStartedActivity();
        // The one plain start was taken just above, so null here shows that the click started no
        // other screen.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // The schedule is covered by the filter screen, so it moves to stopped as it would on a
        // device.
        main.pause().stop();

        // Built from the recorded Intent, so the screen gets whatever extras the schedule passed
        // it.
        ActivityController<FilterActivity> screen = Robolectric.buildActivity(FilterActivity.class, started.intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.recyclerview);
        // Filter rows load asynchronously; no toggling can happen until rows exist.
        TestSupport.waitFor(() -> !ScheduleScreen.rows(list).isEmpty());
        for (String filter : filters) {
            // Header rows set the current group, and each row below a header belongs to that
            // group. For example, header "Day" followed by row "Day 0" matches "Day/Day 0". The
            // group resets for each filter because the scan restarts from the top.
            String type = null;
            for (View row : ScheduleScreen.rows(list)) {
                TextView header = row.findViewById(R.id.tv_label);
                TextView name = row.findViewById(R.id.tv_filterName);
                if (header != null) {
                    type = header.getText().toString();
                } else if (filter.equals(type + "/" + name.getText())) {
                    row.findViewById(R.id.cb_filterCheck).performClick();
                }
            }
        }
        // Up is the home menu item; the screen's result code and Intent are read from it
        // afterwards.
        shadowOf(screen.get()).clickMenuItem(android.R.id.home);
        // Restart comes before receiveResult and resume after it, which matches the order in which
        // the system delivers a result.
        main.restart();
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        main.resume();
        screen.pause().stop().destroy();
    }
}
