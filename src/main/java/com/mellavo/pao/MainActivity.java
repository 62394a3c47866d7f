/*
 * Ties the launcher's screens to the content database and the event. onCreate builds the views: it
 * adds the schedule fragment once, links the profile tabs to their pager and routes Info list
 * clicks to openInfo. Picking a bottom-navigation item toggles which containers are visible.
 * Picking Info also rebuilds the entry list that those clicks index. onResume attaches one
 * listener to two settings queries, and onPause detaches it from the same references. eventOutput
 * caches the event's JSON and starts the notification sync.
 */
package com.mellavo.pao;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.pao.agenda.ScheduleFragment;
import com.mellavo.pao.data.SyncService;
import com.mellavo.pao.data.model.Company;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.Feature;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.util.NavigationUtils;
import com.mellavo.pao.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. Its bottom navigation switches between the schedule, the info menu and the
 * profile menu. It follows the event, which the schedule's check-in reads, caches it for the
 * screens that read the cached properties and syncs its notification sheet, which the schedule's
 * unread badge counts. It also stores the content's features settings, which the Info list and the
 * Profile tabs follow.
 */
public class MainActivity extends FirebaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Exactly one of these two is visible at a time, as set in onNavigationItemSelected.
     */
    private View scheduleContainer, sectionContainer;
    private Toolbar sectionToolbar;
    private ListView lvInfo;
    private TabLayout profileTabs;
    private ViewPager profilePager;
    /**
     * Assigned only when Info is picked, together with the list's adapter, so the list has no rows
     * to click before it is set. Its order matches the titles, so a click position indexes it
     * directly.
     */
    private List<NavigationUtils.INFO_NAV> infoNavigation;
    /**
     * Kept from onResume so that onPause removes the listener from the very references the queries
     * returned.
     */
    private DatabaseReference infoSettingsReference, profSettingsReference;

    /**
     * Stores the entries of features/infoSettings and features/profSettings where the Info list and
     * the Profile tabs read them.
     */
    private ValueEventListener featuresValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Both settings queries feed this one listener, so a snapshot from either node is
            // handled the same way: one feature per child.
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                NavigationUtils.setFeature(MainActivity.this, Feature.parseFeature(MainActivity.this, child));
            }
        }

        // A cancelled query leaves the stored feature settings as they were.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        scheduleContainer = findViewById(R.id.schedule_container);
        sectionContainer = findViewById(R.id.section_container);
        sectionToolbar = findViewById(R.id.section_toolbar);
        lvInfo = findViewById(R.id.lv_info);
        profileTabs = findViewById(R.id.profile_tabs);
        profilePager = findViewById(R.id.profile_pager);

        // Only on first creation: after recreation the fragment manager restores the
        // ScheduleFragment, and replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.schedule_container, new ScheduleFragment())
                    .commit();
        }

        lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position counts rows in infoNavigation's order, because the titles were built
                // from it in the same order.
                openInfo(infoNavigation.get(position));
            }
        });

        // Unlike the info entries, the profile tabs are read once here, so later settings changes
        // show only after the activity is recreated.
        final NavigationUtils.PROFILE_NAV[] profileNavigation = NavigationUtils.getProfileNavigation(this);
        profilePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return profileNavigation[position].getFragment();
            }

            @Override
            public int getCount() {
                return profileNavigation.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(profileNavigation[position].getLabel());
            }
        });
        // The tab labels come from getPageTitle, one per pager page.
        profileTabs.setupWithViewPager(profilePager);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached on every resume and removed in onPause, so the settings are followed only while
        // the activity is in the foreground.
        infoSettingsReference = Feature.queryInfoSettings(contentDatabaseReference, featuresValueListener);
        profSettingsReference = Feature.queryProfSettings(contentDatabaseReference, featuresValueListener);
    }

    @Override
    protected void onPause() {
        // Assumes onResume ran first, which the lifecycle guarantees, so both references are set.
        infoSettingsReference.removeEventListener(featuresValueListener);
        profSettingsReference.removeEventListener(featuresValueListener);
        super.onPause();
    }

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event event) {
        JSONObjectWrapper eventJsonObj = event.getJSONObject();
        // With no JSON the cached properties stay as they were, but the notification sync still
        // runs.
        if (eventJsonObj != null) {
            PreferencesWrapper.setContentProperties(this, eventJsonObj.toString());
        }
        SyncService.syncNotifications(this, event.notifSheetKey);
    }

    /**
     * Shows the section picked. The info entries are read again each time, so changed preferences
     * show.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Any item that is neither schedule nor info counts as the profile section.
        boolean isSchedule = item.getItemId() == R.id.nav_schedule;
        boolean isInfo = item.getItemId() == R.id.nav_info;

        scheduleContainer.setVisibility(isSchedule ? View.VISIBLE : View.GONE);
        sectionContainer.setVisibility(isSchedule ? View.GONE : View.VISIBLE);
        lvInfo.setVisibility(isInfo ? View.VISIBLE : View.GONE);
        // For example, picking the profile item gives isSchedule false and isInfo false: the
        // section container, tabs and pager show, and the schedule and list hide.
        profileTabs.setVisibility(isInfo ? View.GONE : View.VISIBLE);
        profilePager.setVisibility(isInfo ? View.GONE : View.VISIBLE);
        sectionToolbar.setTitle(item.getTitle());

        if (isInfo) {
            // Read again so that entries turned on or off since the last visit appear or
            // disappear.
            infoNavigation = NavigationUtils.getInfoNavigation(this);
            List<String> titles = new ArrayList<>();
            for (NavigationUtils.INFO_NAV navItem : infoNavigation) {
                titles.add(navItem.getTitle());
            }
            lvInfo.setAdapter(new ArrayAdapter<>(this, R.layout.item_single_text, R.id.tv_label, titles));
        }
        return true;
    }

    /**
     * Starts the entry's screen. Partners and exhibitors get their companies node and the title;
     * the three web pages get the event's URL (null until the event arrives) and the title.
     */
    private void openInfo(NavigationUtils.INFO_NAV navItem) {
        // Entries without a case below start their screen with no extras.
        Intent intent = new Intent(this, navItem.getClassToLaunch());
        switch (navItem) {
            case PARTNERS:
                intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", Company.PARTNER_KEY_NODE);
                intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", navItem.getTitle());
                break;
            case EXHBITORS:
                intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", Company.EXHIBITOR_KEY_NODE);
                intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", navItem.getTitle());
                break;
            case FEEDBACK:
                // Until the event arrives the url extra is null, so the page opens with no
                // address.
                intent.putExtra("url", event != null ? event.feedbackUrl : null);
                intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", navItem.getTitle());
                break;
            case POLICY:
                intent.putExtra("url", event != null ? event.privacyPolicyUrl : null);
                intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", navItem.getTitle());
                break;
            case TERMS:
                intent.putExtra("url", event != null ? event.termsOfServiceUrl : null);
                intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", navItem.getTitle());
                break;
            default:
                break;
        }
        startActivity(intent);
    }
}
