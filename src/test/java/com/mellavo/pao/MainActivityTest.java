package com.mellavo.pao;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the launcher and its three sections. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The launcher shows the schedule's tabs (ScheduleTest reads them), then the Info entries and
     * Profile's tabs.
     */
    @Test
    public void startsWithItsThreeSections() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout dayTabs = activity.findViewById(R.id.tabs);
        TestSupport.waitFor(() -> dayTabs.getTabCount() == 5);

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_info);
        ListView info = activity.findViewById(R.id.lv_info);
        assertEquals(15, info.getAdapter().getCount());
        assertEquals("Questions", info.getAdapter().getItem(0));
        assertEquals("Engagement", info.getAdapter().getItem(14));

        navigation.setSelectedItemId(R.id.nav_profile);
        TestSupport.settle();
        TabLayout profileTabs = activity.findViewById(R.id.profile_tabs);
        assertEquals(3, profileTabs.getTabCount());
        assertEquals("My Info", profileTabs.getTabAt(0).getText().toString());
        assertEquals("Materials", profileTabs.getTabAt(2).getText().toString());
        controller.pause().stop().destroy();
    }
}
