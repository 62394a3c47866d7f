package com.mellavo.pao;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.mellavo.pao.agenda.ScheduleScreen;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher and its three sections. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The launcher shows the schedule (ScheduleTest reads it), then the Info entries and
     * Profile's tabs as the content's features settings give them: the demo relabels Partners and
     * moves Questions last; here Survey and the Materials tab are switched off too.
     */
    @Test
    public void startsWithItsThreeSectionsAsTheFeaturesSettingsGiveThem() {
        MainApp.getContentDatabaseReference().child("features/infoSettings/survey")
                .setValue(Map.of("id", "survey", "title", "Survey", "status", false));
        MainApp.getContentDatabaseReference().child("features/profSettings/materials")
                .setValue(Map.of("id", "materials", "status", false));
        ActivityController<MainActivity> controller = ScheduleScreen.start();
        MainActivity activity = controller.get();

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_info);
        ListView info = activity.findViewById(R.id.lv_info);
        assertEquals(14, info.getAdapter().getCount());
        assertEquals("Program at a Glance", info.getAdapter().getItem(0));
        assertEquals("Sponsors", info.getAdapter().getItem(3));
        assertEquals("Engagement", info.getAdapter().getItem(12));
        assertEquals("Questions", info.getAdapter().getItem(13));

        // The Profile tabs are built when the launcher is made, so they follow from its next start.
        controller.pause().stop().destroy();
        controller = ScheduleScreen.start();
        navigation = controller.get().findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_profile);
        TestSupport.settle();
        TabLayout profileTabs = controller.get().findViewById(R.id.profile_tabs);
        assertEquals(2, profileTabs.getTabCount());
        assertEquals("My Info", profileTabs.getTabAt(0).getText().toString());
        assertEquals("My Schedule", profileTabs.getTabAt(1).getText().toString());
        controller.pause().stop().destroy();
    }
}
