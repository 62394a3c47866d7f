/*
 * Shows an event's schedule either as a tabbed pager of day pages, with an optional poll page at
 * the end, or as one day page in a plain container. Online, onStart attaches a user-profile
 * listener whose reply triggers fetchTabs; tabsValueListener caches the tabs JSON in preferences
 * and hands it to setTabs, which builds the view through updateView and then checks whether beacon
 * check-in is needed. Each day page made by createSchedFragment checks a last-update node and may
 * call fetchAgenda, whose snapshot SetContentAgendaTask writes into preferences and MainApp before
 * calling updateUI to restart the pages. Filters chosen in FilterActivity run ApplyFiltersTask,
 * which rebuilds the local content database and rewrites each day's cached agenda, while a Realm
 * query of unread notifications drives the toolbar badge.
 */
package com.mellavo.pao.agenda;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aplit.dev.utilities.FormatUtility;
import com.aplit.dev.utilities.HardwareUtility;
import com.aplit.dev.wrappers.JSONArrayWrapper;
import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.data.DataTaskCallback;
import com.mellavo.pao.data.PostDataTask;
import com.mellavo.pao.data.model.Agenda;
import com.mellavo.pao.data.model.Beacons;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.Filter;
import com.mellavo.pao.data.model.LastUpdate;
import com.mellavo.pao.data.model.Notification;
import com.mellavo.pao.data.model.Tab;
import com.mellavo.pao.data.model.User;
import com.mellavo.pao.database.ContentManager;
import com.mellavo.pao.feedback.PollFragment;
import com.mellavo.pao.filter.FilterActivity;
import com.mellavo.pao.notification.NotificationActivity;
import com.mellavo.pao.notification.gcm.AppFgNotifListener;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.ui.FirebaseFragment;
import com.mellavo.pao.ui.UIUtils;
import com.mellavo.pao.util.AppUtils;
import com.mellavo.pao.util.PreferencesWrapper;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements NotificationCallback so that the AppFgNotifListener registered in onStart can call
 * onMessageReceived.
 */
public class ScheduleFragment extends FirebaseFragment implements AppFgNotifListener.NotificationCallback {
  private boolean updateUIRunnableSuccess = false;
  /**
   * True when at least one tab has a registration window that contains the current time; setTabs
   * computes it and checkRegistrationRequirements reads it.
   */
  private boolean neededRegistration = false;

  /**
   * Holds the badge text view; updateNotifBadgeCount makes it visible once the menu exists.
   */
  private View containerBadgeCnt;

  // Data fetched from firebase
  private SetContentAgendaTask setContentAgendaTask;
  /**
   * Start-of-day values whose snapshot has already been handed to a SetContentAgendaTask;
   * fetchRunnable empties it 10 seconds after the last new day was added, so a later snapshot for
   * the same day is processed again.
   */
  private ArrayList<Long> currentAgendaFetch;

  /**
   * Set by luTabsValueListener when a last-update node for tabs exists; while it is true,
   * tabsValueListener detaches after its first reply, otherwise it stays attached and reacts to
   * every remote change.
   */
  private boolean tabsLastUpdateDetected = false;
  /**
   * Shared by every day page; each last-update callback from createSchedFragment overwrites it, so
   * the most recent reply decides whether agenda listeners detach.
   */
  private boolean agendaLastUpdateDetected = false;
  private ViewPager viewPager;
  private ViewGroup containerFrame;
  private TabLayout tabLayout;
  /**
   * -1 means the user has not picked a page yet; otherwise updateView and updateUI select this
   * page over the date-based choice.
   */
  private int lastTab = -1;
  /**
   * Last page created: the single day page in single-day mode, or the last page populated (a day
   * or the poll) in pager mode; checkApplyFilters treats it as a sign that the UI exists.
   */
  public FirebaseFragment dayFragment;

  // Clears the list of days whose agenda is being fetched
  private Handler fetchHandler = new Handler();
  private Runnable fetchRunnable = new Runnable() {
    @Override
    public void run() {
      DebugLog.w(ScheduleFragment.this, "fetchRunnable clear list");
      if(currentAgendaFetch != null){
        currentAgendaFetch.clear();
      }
      // A fresh list is assigned even when the field was null, so fetchAgenda's listeners always
      // find a list to add to after this runs.
      currentAgendaFetch = new ArrayList<Long>();
    }
  };
  /**
   * Kept so checkApplyFilters starts a new task only once the previous one is no longer pending or
   * running.
   */
  private ApplyFiltersTask applyFiltersTask;
  /**
   * ApplyFiltersTask first writes an empty array for each of these days, so a day with no matching
   * agenda shows nothing after filtering.
   */
  private ArrayList<Long> dateInMillisList = new ArrayList<>();

  private DatabaseReference userDatabaseReference;
  private DatabaseReference eventDatabaseReference;
  private DatabaseReference tabsDatabaseReference;
  private DatabaseReference agendaDatabaseReference;
  private List<ValueEventListener> agendaValueListeners = new ArrayList<>();
  private DatabaseReference beaconsDatabaseReference;

  private DatabaseReference luTabsDatabaseReference;
  private DatabaseReference luAgendaDatabaseReference;

  /**
   * Filled by beaconsValueListener; checkRegistrationRequirements registers a region for each
   * entry after it enables beacon notifications.
   */
  private List<Beacons> beaconsList;

  /**
   * Decides whether to fetch tabs again or use the cached copy, then removes itself so it answers
   * once.
   */
  private ValueEventListener luTabsValueListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      DebugLog.w(
          ScheduleFragment.this,
          "onDataChange lastUpdate Tabs:"
              + (dataSnapshot != null ? dataSnapshot.toString() : "NULL")
              + "|dataSnapshotExists:"
              + (dataSnapshot != null ? dataSnapshot.exists() : "NULL")
              + "***");
      try {
        // Reset before checking so that a missing node leaves tabsValueListener attached for live
        // updates.
        tabsLastUpdateDetected = false;
        String contentTabs = PreferencesWrapper.getContentTabs(getActivity());
        if (dataSnapshot.exists()) {
          tabsLastUpdateDetected = true;

          // check contents
          LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);
          // A true result leads to a fresh fetch; otherwise the cached tabs are used when they
          // parse as an array, and fetched when they do not.
          if (PreferencesWrapper.compareLastUpdateTabs(getActivity(), lastUpdate.updateTimestamp)) {
            // fetch content
            fetchTabs();
          } else if (JSONArrayWrapper.isValid(contentTabs)) {
            JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper(contentTabs);
            setTabs(jsonArrayWrapper);
          } else {
            fetchTabs();
          }
        } else {
          // With no last-update node, cached tabs (valid and not blank) or cached event properties
          // are kept as they are, and tabs are fetched only when neither exists.
          if ((JSONArrayWrapper.isValid(contentTabs)
              && FormatUtility.isValidTrim(contentTabs))
              || JSONObjectWrapper.isValid(
              PreferencesWrapper.getContentProperties(getActivity()))) {
            // do nothing
          } else {
            // default state
            fetchTabs();
          }
        }
      } catch (JSONException e) {
        PrintException.print(ScheduleFragment.this, e);
      }

      // Detaching here makes the last-update check one-shot.
      if (luTabsDatabaseReference != null) {
        luTabsDatabaseReference.removeEventListener(luTabsValueListener);
      }

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
      DebugLog.w(
          ScheduleFragment.this,
          "onCancelled databaseError:"
              + (databaseError != null ? databaseError.getDetails() : "NULL")
              + "***");

      if (luTabsDatabaseReference != null) {
        luTabsDatabaseReference.removeEventListener(luTabsValueListener);
      }
    }
  };

  /**
   * Turns the children of the tabs node into a JSON array in their iteration order, compares its
   * text with the cached tabs string and only rewrites the cache and rebuilds the view when the
   * two differ.
   */
  private ValueEventListener tabsValueListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      DebugLog.w(ScheduleFragment.this, "onDataChange Tabs:" + (dataSnapshot != null
          ? dataSnapshot.toString()
          : "NULL") + "***");
      try {
        if (dataSnapshot.exists()) {
          // convert data snapshot (json object) to json array
          JSONArray jsonArray = new JSONArray();
          if (dataSnapshot.hasChildren()) {
            Iterable<DataSnapshot> children = dataSnapshot.getChildren();
            for (DataSnapshot snapshot : children) {
              jsonArray.put(EESYJsonParser.toJsonObject(snapshot));
            }
          }

          // wrap json array
          String contentTabs = PreferencesWrapper.getContentTabs(getActivity());
          JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper(jsonArray);
          // contentEquals is an exact text comparison, so any change in key order or formatting
          // counts as new content and rewrites the cache.
          if (FormatUtility.isValidTrim(contentTabs) && contentTabs.contentEquals(
              jsonArrayWrapper.toString())) {
            // Identical content still goes through loadLocalTabs, which parses the cached string
            // and calls setTabs, so the view and the registration check run on every reply.
            loadLocalTabs();
          } else {
            PreferencesWrapper
                .setContentTabs(getActivity(), jsonArrayWrapper.toString());
            setTabs(jsonArrayWrapper);
          }
        } else {
          // A missing tabs node falls back to the cache; with no valid cache, setTabs(null) builds
          // the view from event properties.
          loadLocalTabs();
        }
      } catch (JSONException e) {
        PrintException.print(getActivity(), e);
      }

      // Detaches only when a last-update node was seen; otherwise each remote change to the tabs
      // re-runs this callback until onStop.
      if (tabsLastUpdateDetected && tabsDatabaseReference != null) {
        tabsDatabaseReference.removeEventListener(tabsValueListener);
      }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
      DebugLog.w(
          ScheduleFragment.this,
          "onCancelled databaseError:"
              + (databaseError != null ? databaseError.getDetails() : "NULL")
              + "***");

      if (tabsLastUpdateDetected && tabsDatabaseReference != null) {
        tabsDatabaseReference.removeEventListener(tabsValueListener);
      }

      // On cancellation the cached tabs are shown instead.
      loadLocalTabs();
    }
  };

  /**
   * Refreshes the local user record from the profile snapshot, or from the signed-in account's
   * name, email and uid when no profile exists, then starts the tab fetch.
   */
  private ValueEventListener userValueListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      DebugLog.w(
          ScheduleFragment.this,
          "onDataChange user dataSnapshot:"
              + (dataSnapshot != null ? dataSnapshot.toString() : "NULL")
              + "***");
      if (dataSnapshot.exists()) {
        AppUtils.updateProfile(
            ((FirebaseActivity) getActivity()),
            userRealm,
            dataSnapshot);
      } else {
        FirebaseUser firebaseUser = authUtils.getCurrentUser();
        User.updateUserLocal(
            getActivity(),
            userRealm,
            firebaseUser.getDisplayName(),
            null,
            firebaseUser.getEmail(),
            null,
            null,
            null,
            firebaseUser.getUid(),
            null);
      }

      // Online, tabs load only through this callback, so the tab view waits for the profile reply.
      fetchTabs();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
      DebugLog.w(
          ScheduleFragment.this,
          "onCancelled databaseError:"
              + (databaseError != null ? databaseError.getDetails() : "NULL")
              + "***");

      // A failed profile read still fetches tabs, so the schedule does not depend on the profile
      // succeeding.
      fetchTabs();
    }
  };

  /**
   * Stays attached until onStop, so each change to the beacons node rebuilds beaconsList and adds
   * a BeaconRegion per entry to MainApp.
   */
  private ValueEventListener beaconsValueListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      DebugLog.w(
          ScheduleFragment.this,
          "onDataChange beacons dataSnapshot:"
              + (dataSnapshot != null ? dataSnapshot.toString() : "NULL")
              + "***");
      if (dataSnapshot.exists()) {
        // A new list per reply means entries removed remotely drop out of beaconsList.
        beaconsList = new ArrayList<>();
        MainApp mainApp = (MainApp) getActivity().getApplication();
        Iterable<DataSnapshot> children = dataSnapshot.getChildren();
        for (DataSnapshot snapshot : children) {
          Beacons beacons = Beacons.parse(snapshot);
          beaconsList.add(beacons);
          DebugLog.w(ScheduleFragment.this, "onDataChange beacon - " + beacons.print());
          if (beacons != null) {
            // UUID.fromString throws IllegalArgumentException when the stored uuid is not in the
            // standard hyphenated form; major and minor are narrowed from long to int.
            mainApp.addBeaconRegion(
                new BeaconRegion(
                    beacons.identifier,
                    UUID.fromString(beacons.uuid),
                    (int) beacons.major,
                    (int) beacons.minor));
          }
        }
      }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
      DebugLog.w(
          ScheduleFragment.this,
          "onCancelled databaseError:"
              + (databaseError != null ? databaseError.getDetails() : "NULL")
              + "***");
    }
  };

  /**
   * Created and registered in each onStart and unregistered in onStop.
   */
  private AppFgNotifListener notifReceiver;
  private ImageView ivNotif, ivFilter;
  private TextView tvBadgeCnt;
  private MenuItem menuNotif, menuFilter;
  private int unreadNotifCount;
  /**
   * Live Realm results of unread notifications; the change listener below copies their size into
   * unreadNotifCount and refreshes the badge.
   */
  private RealmResults<Notification> unreadNotifs;
  private RealmChangeListener<RealmResults<Notification>> unreadNotifsChangeListener = new RealmChangeListener<RealmResults<Notification>>() {
    @Override
    public void onChange(RealmResults<Notification> element) {
      unreadNotifCount = element.size();
      updateNotifBadgeCount();
    }
  };

  // UI Methods

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for onCreateOptionsMenu to be called with the notification and filter items.
    setHasOptionsMenu(true);

    AnalyticsUtils.sendEvent(
        "view_schedule",
        "item_name",
        PreferencesWrapper.getEventCode(getActivity()));
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The layout holds the tab strip, the pager and main_container, the last being used for
    // single-day mode.
    View rootView = inflater.inflate(R.layout.container_toolbar_tab_fragment,
        container,
        false);

    // Setup the toolbar
    setupCustomActionBar(
        rootView,
        getActivity().getResources().getColor(R.color.primaryColor),
        false,
        getString(R.string.navigation_schedule));

    viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
    containerFrame = (ViewGroup) rootView.findViewById(R.id.main_container);


    tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
    // Records the page the user picks so that rebuilt adapters and updateUI return to it.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
      }

      @Override
      public void onPageSelected(int position) {
        lastTab = position;
        DebugLog.w(ScheduleFragment.this, "onPageSelected lastTab:" + lastTab + "***");
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        // do nothing
      }
    });
    AppUtils.applyDrawableBackground(getActivity(), tabLayout.getBackground());

    return rootView;
  }

  /**
   * Online, attaches the profile listener (which leads to fetchTabs) and the beacons query;
   * offline, writes the local user from the signed-in account and shows cached tabs. Both paths
   * then register the notification receiver and count unread notifications.
   */
  @Override
  public void onStart() {
    super.onStart();

    FirebaseUser firebaseUser = null;
    if (authUtils != null) {
      firebaseUser = authUtils.getCurrentUser();
    }

    if (HardwareUtility.isInternetAvailable(getActivity())) {
      // Update user profile
      userDatabaseReference = User.addListener(firebaseUser, userValueListener);

      // Fetch beacons
      beaconsDatabaseReference = Beacons.query(
          MainApp.getContentDatabaseReference(),
          beaconsValueListener);
    } else {
      if (firebaseUser != null) {
        User.updateUserLocal(
            getActivity(),
            userRealm,
            firebaseUser.getDisplayName(),
            null,
            firebaseUser.getEmail(),
            null,
            null,
            null,
            firebaseUser.getUid(),
            null);
      }
    }

    // Fetch Tabs
    if (!HardwareUtility.isInternetAvailable(getActivity())) {
      loadLocalTabs();
    }

    notifReceiver = new AppFgNotifListener();
    notifReceiver.setCallback(this);

    final IntentFilter intentFilter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
    // The priority sets where this receiver runs among others for an ordered broadcast; higher
    // values run earlier.
    intentFilter.setPriority(10);

    getActivity().registerReceiver(notifReceiver, intentFilter);

    checkNotifCount();
  }

  /**
   * Undoes what onStart and later callbacks attached: receiver, database listeners, the Realm
   * change listener and beacon monitoring; super is called last.
   */
  @Override
  public void onStop() {
    getActivity().unregisterReceiver(notifReceiver);

    if (userDatabaseReference != null) {
      userDatabaseReference.removeEventListener(userValueListener);
    }
    if (beaconsDatabaseReference != null) {
      beaconsDatabaseReference.removeEventListener(beaconsValueListener);
    }
    if (tabsDatabaseReference != null) {
      tabsDatabaseReference.removeEventListener(tabsValueListener);
    }
    if (agendaDatabaseReference != null) {
      for (ValueEventListener agendaValueListener : agendaValueListeners) {
        agendaDatabaseReference.removeEventListener(agendaValueListener);
      }
    }
    // Emptied so the next start does not try to remove listeners from this session.
    agendaValueListeners.clear();
    unreadNotifs.removeChangeListener(unreadNotifsChangeListener);

    ((MainApp) getActivity().getApplication()).disableBeaconNotifications();

    super.onStop();
  }

  /**
   * The items use custom action views, which do not route taps to onOptionsItemSelected on their
   * own, so click listeners forward them by hand.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.menu_notification, menu);

    menuNotif = menu.findItem(R.id.action_notification);
    menuFilter = menu.findItem(R.id.action_filter);

    View actionViewNotif = MenuItemCompat.getActionView(menuNotif);
    actionViewNotif.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onOptionsItemSelected(menuNotif);
      }
    });
    View actionViewFilter = MenuItemCompat.getActionView(menuFilter);
    actionViewFilter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onOptionsItemSelected(menuFilter);
      }
    });
    ivNotif = (ImageView) actionViewNotif.findViewById(R.id.menu_badge_notif);
    ivFilter = (ImageView) actionViewFilter.findViewById(R.id.menu_badge_filter);
    containerBadgeCnt = actionViewNotif.findViewById(R.id.badge_container_text);
    tvBadgeCnt = (TextView) containerBadgeCnt.findViewById(R.id.badge_text);

    // The unread count may be computed before the menu exists; updateNotifBadgeCount does nothing
    // while menuNotif is null, so it runs again here.
    updateNotifBadgeCount();
  }

  /**
   * The filter screen is opened for result with request code 301, which onActivityResult matches
   * to apply the filters.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;
    switch (item.getItemId()) {
      case R.id.action_notification:
        intent = new Intent(getActivity(), NotificationActivity.class);
        startActivity(intent);
        return true;

      case R.id.action_filter:
        intent = new Intent(getActivity(), FilterActivity.class);
        startActivityForResult(intent, 301);
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    DebugLog.w(
        ScheduleFragment.this,
        "onActivityResult requestCode:" + requestCode
            + "|resultCode:" + resultCode
            + "|resultCodeOk:" + Activity.RESULT_OK
            + "|resultCodeCancelled:" + Activity.RESULT_CANCELED
            + "***");
    // The checked filters live in MainApp, so they are applied however the filter screen closed.
    if (requestCode == 301) {
      checkApplyFilters();
    }
    // The filters are applied before the superclass handles the result.
    super.onActivityResult(requestCode, resultCode, data);
  }

  // Data Processor methods

  protected void updateUI() {
    DebugLog.w(
        this,
        "updateUI lastTab:" + lastTab
            + "|viewPager:" + (viewPager != null ? "OKAY" : "NULL")
            + "|viewPagerAdapter:" + (viewPager.getAdapter() != null ? "OKAY" : "NULL")
            + "|dayFragment:" + (dayFragment != null ? "OKAY" : "NULL")
            + "***");

    if (viewPager != null && viewPager.getAdapter() != null) {
      ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();
      List<FirebaseFragment> fragmentsList = viewPagerAdapter.getFragmentsList();
      for (FirebaseFragment fragment : fragmentsList) {
        // Pages the pager has not attached yet load their own content when they start.
        if (fragment != null && fragment.isAdded()) {
          fragment.onStart();
        }
      }

      // Rebuilding the pages can move the pager, so the recorded page is selected again.
      if (lastTab >= 0) {
        viewPager.setCurrentItem(lastTab);
      }
    } else if (dayFragment != null) {
      // In single-day mode only the one day page needs to reload.
      dayFragment.onStart();
    }
  }

  /**
   * If there are checked filters, re-runs the agenda query against the content database
   * with them, stores the matching agenda per day and refreshes the UI.
   */
  private boolean checkApplyFilters() {
    MainApp mainApp = null;
    if (getActivity() != null && getActivity().getApplication() != null) {
      mainApp = (MainApp) getActivity().getApplication();
    }
    HashMap<String, Filter> checkedFilters = mainApp != null
        ? mainApp.getCheckedFilters() : null;
    DebugLog.w(
        getActivity(),
        "checkApplyFilters checkedFiltersCount:" + (checkedFilters != null
            ? checkedFilters.size()
            : "NULL") + "***");
    // This loop only logs each checked filter.
    if (checkedFilters != null) {
      for (Map.Entry<String, Filter> entry : checkedFilters.entrySet()) {
        Filter filter = entry.getValue();
        DebugLog.w(
            getActivity(),
            "checkApplyFilters filter:" + (filter != null
                ? Filter.print(filter)
                : "NULL") + "***");
      }
    }

    if (checkedFilters != null) {

      // Filtering only runs once the pager and a page exist, since its result is shown through
      // updateUI.
      if (viewPager != null && viewPager.getAdapter() != null && dayFragment != null) {
        DebugLog.w(
            getActivity(),
            "checkApplyFilters UI OKAY applyFiltersTask.getStatus():"
                + (applyFiltersTask != null ? applyFiltersTask.getStatus() : "NULL")
                + "|AsyncTask.Status.PENDING:" + AsyncTask.Status.PENDING
                + "|AsyncTask.Status.RUNNING:" + AsyncTask.Status.RUNNING
                + "|AsyncTask.Status.FINISHED:" + AsyncTask.Status.FINISHED
                + "***");
        // A request made while a task is pending or running is dropped instead of queued.
        if (applyFiltersTask == null
            || (applyFiltersTask.getStatus() != AsyncTask.Status.PENDING && applyFiltersTask.getStatus() != AsyncTask.Status.RUNNING)) {
          applyFiltersTask = new ApplyFiltersTask(checkedFilters);
          applyFiltersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
      } else {
        // Without a UI yet, the pages are laid out from event properties first.
        DebugLog.w(getActivity(), "checkApplyFilters UI NULL");
        updateUIRunnableSuccess = false;
        applyTabsByProperties();
      }
      return true;
    }
    return false;
  }

  // UI methods

  /**
   * This is used to retrieve the contentTabs of a schedule by property
   */
  private void applyTabsByProperties() {
    try {
      // Check for Tabs
      String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
      DebugLog.w(this, "applyTabsByProperties contentProperties:" + (
          JSONObjectWrapper.isValid(contentProperties) ? contentProperties : "NULL") + "***");
      if (JSONObjectWrapper.isValid(contentProperties)) {
        JSONObjectWrapper wrapper = new JSONObjectWrapper(contentProperties);
        Event event = new Event(wrapper);
        long startDate = event.getStartDate();
        updateView(event.tabs, startDate);
      } else {
        // Use fallback via real time database
        eventDatabaseReference = Event.query(
            MainApp.getContentDatabaseReference(),
            new ValueEventListener() {
              @Override
              public void onDataChange(DataSnapshot dataSnapshot) {
                DebugLog.w(
                    ScheduleFragment.this,
                    "onDataChange event dataSnapshot:"
                        + (dataSnapshot != null ? dataSnapshot.toString() : "NULL")
                        + "***");
                // If the event node is missing, no view is built.
                if (dataSnapshot.exists()) {
                  Event event = dataSnapshot.getValue(Event.class);

                  // Store objects
                  JSONObjectWrapper eventJsonObj = event.getJSONObject();
                  PreferencesWrapper.setContentProperties(
                      getActivity(),
                      eventJsonObj.toString());

                  // Update UI
                  long startDateLong = -1;
                  int tabs = 0;
                  if (event != null) {
                    startDateLong = event.getStartDate();
                    tabs = event.tabs;
                  }
                  updateView(tabs, startDateLong);
                }

                // Removing itself makes the event query one-shot.
                if (eventDatabaseReference != null) {
                  eventDatabaseReference.removeEventListener(this);
                }
              }

              @Override
              public void onCancelled(DatabaseError databaseError) {
                if (eventDatabaseReference != null) {
                  eventDatabaseReference.removeEventListener(this);
                }
              }
            });
      }
    } catch (JSONException e) {
      PrintException.print(getActivity(), e);
    }
  }

  /**
   * Fetch the latest tabs from the content database
   */
  private void fetchTabs() {
    DebugLog.w(this, "fetchTabs");
    tabsDatabaseReference = Tab.query(MainApp.getContentDatabaseReference(),
        tabsValueListener);
  }

  /**
   * Parse the tabs and update the view with them, falling back to the event properties
   * when there are none. Also checks whether a registration window is currently open.
   */
  private boolean setTabs(JSONArrayWrapper jsonArrayWrapper) {
    DebugLog.w(
        this,
        "setTabs jsonArrayWrapper:"
            + (jsonArrayWrapper != null ? jsonArrayWrapper.toString() : "NULL")
            + "***");
    boolean isTabsMissing = jsonArrayWrapper == null;
    if (!isTabsMissing && jsonArrayWrapper.length() > 0) {
      List<Tab> tabList = new ArrayList<>();
      for (int i = 0; i < jsonArrayWrapper.length(); i++) {
        Tab tab = Tab.parse(jsonArrayWrapper.getJSONObjectWrapper(i));
        tabList.add(tab);
        DebugLog.w(ScheduleFragment.this, "onDataChange tab - " + tab.print());
      }

      updateView(tabList);

      // Reset before scanning so a tab list with no open window clears the earlier result.
      neededRegistration = false;
      for (Tab tab : tabList) {
        if (FormatUtility.isValidTrim(tab.registrationStartTime)
            && FormatUtility.isValidTrim(tab.registrationEndTime)) {

          Date startDate = FormatUtility.getFormattedDate(
              getActivity(),
              null,
              tab.registrationStartTime,
              "M/d/yyyy HH:mm");
          Date endDate = FormatUtility.getFormattedDate(
              getActivity(),
              null,
              tab.registrationEndTime,
              "M/d/yyyy HH:mm");

          if (startDate != null && endDate != null) {
            long registrationStartTime = startDate.getTime();
            long registrationEndTime = endDate.getTime();
            long currentTime = System.currentTimeMillis();
            // Both bounds are strict, so a current time equal to the start or the end counts as
            // closed; a tab whose times do not parse with the M/d/yyyy HH:mm pattern is skipped.
            boolean isOpen = registrationStartTime < currentTime
                && currentTime < registrationEndTime;

            // Once true it stays true, and the break below stops the scan at the first open
            // window.
            neededRegistration |= isOpen;
            DebugLog.w(
                ScheduleFragment.this,
                "onDataChange tab neededRegistration:" + neededRegistration
                    + "|currentTime:" + currentTime
                    + "|registrationStartTime:" + registrationStartTime
                    + "=" + FormatUtility.getFormattedDate(registrationStartTime,
                    "yyyy.MM.dd HH:mm")
                    + "|registrationEndTime:" + registrationEndTime
                    + "=" + FormatUtility.getFormattedDate(registrationEndTime,
                    "yyyy.MM.dd HH:mm")
                    + "***");
          }

          if (neededRegistration) {
            break;
          }
        }
      }
      // Checked once the tabs have loaded, on each start and each change of them.
      checkRegistrationRequirements(false);
    } else {
      // Without tabs, the view is built from the event's day count and start date, as in
      // applyTabsByProperties.
      try {
        // Check for Tabs
        String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
        if (JSONObjectWrapper.isValid(contentProperties)) {
          JSONObjectWrapper wrapper = new JSONObjectWrapper(contentProperties);
          Event event = new Event(wrapper);
          long startDate = event.getStartDate();
          updateView(event.tabs, startDate);
        } else {
          // Use fallback via real time database
          eventDatabaseReference = Event.query(
              MainApp.getContentDatabaseReference(),
              new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                  DebugLog.w(
                      ScheduleFragment.this,
                      "onDataChange event dataSnapshot:"
                          + (dataSnapshot != null ? dataSnapshot.toString() : "NULL")
                          + "***");
                  if (dataSnapshot.exists()) {
                    Event event = dataSnapshot.getValue(Event.class);

                    // Store objects
                    JSONObjectWrapper eventJsonObj = event.getJSONObject();
                    PreferencesWrapper.setContentProperties(
                        getActivity(),
                        eventJsonObj.toString());

                    // Update UI
                    long startDateLong = -1;
                    int tabs = 0;
                    if (event != null) {
                      startDateLong = event.getStartDate();
                      tabs = event.tabs;
                    }
                    updateView(tabs, startDateLong);
                  }

                  if (eventDatabaseReference != null) {
                    eventDatabaseReference.removeEventListener(this);
                  }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                  if (eventDatabaseReference != null) {
                    eventDatabaseReference.removeEventListener(this);
                  }
                }
              });
        }
      } catch (JSONException e) {
        PrintException.print(getActivity(), e);
      }
    }
    return !isTabsMissing;
  }

  /**
   * Shows the cached tabs when they parse as a JSON array; otherwise setTabs(null) falls back to
   * event properties.
   */
  private void loadLocalTabs() {
    // populate data from cached contentTabs
    try {
      String contentTabs = PreferencesWrapper.getContentTabs(getActivity());
      if (JSONArrayWrapper.isValid(contentTabs)) {
        JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper(contentTabs);
        setTabs(jsonArrayWrapper);
      } else {
        setTabs(null);
      }
    } catch (JSONException e) {
      PrintException.print(this, e);
    }
  }

  /**
   * This is used to check the contentAgenda of a particular date (startOfDay & endOfDay)
   */
  private DayScheduleFragment createSchedFragment(long startOfDay) {
    luAgendaDatabaseReference = LastUpdate.query(
        contentDatabaseReference,
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(
                ScheduleFragment.this,
                "onDataChange lastUpdate Agenda:"
                    + (dataSnapshot != null ? dataSnapshot.toString() : "NULL")
                    + "|dataSnapshotExists:"
                    + (dataSnapshot != null ? dataSnapshot.exists() : "NULL")
                    + "***");
            // Reset on every reply, so the flag reflects only the latest agenda last-update
            // result.
            agendaLastUpdateDetected = false;
            if (dataSnapshot.exists()) {
              agendaLastUpdateDetected = true;

              // check contents
              LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);
              if (PreferencesWrapper.compareLastUpdateAgenda(
                  getActivity(),
                  lastUpdate.updateTimestamp)) {
                // fetch content
                fetchAgenda(startOfDay);
              } else {
                // The cached agenda is keyed by the day's start and end bounds, so both are
                // derived from the page's start.
                long _startOfDay = TimeUtils.getStartOfDay(startOfDay);
                long _endOfDay = TimeUtils.getEndOfDay(startOfDay);
                // verify content
                String contentAgenda = PreferencesWrapper.getContentAgenda(
                    getActivity(),
                    _startOfDay,
                    _endOfDay);
                if (FormatUtility.isValidTrim(contentAgenda)) {
                  // do nothing
                } else {
                  // default state
                  fetchAgenda(startOfDay);
                }
              }
            } else {
              // fallback
              fetchAgenda(startOfDay);
            }

            // remove handler
            if (luAgendaDatabaseReference != null) {
              luAgendaDatabaseReference.removeEventListener(this);
            }
          }

          @Override
          public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(
                ScheduleFragment.this,
                "onCancelled databaseError:"
                    + (databaseError != null ? databaseError.getDetails() : "NULL")
                    + "***");

            // remove handler
            if (luAgendaDatabaseReference != null) {
              luAgendaDatabaseReference.removeEventListener(this);
            }
          }
        },
        "agenda"
    );

    // The days shown, whose cached agenda ApplyFiltersTask rewrites
    if (!dateInMillisList.contains(startOfDay)) {
      dateInMillisList.add(startOfDay);
    }

    DayScheduleFragment fragment = new DayScheduleFragment();

    Bundle args = new Bundle();
    // Passing the start as a fragment argument keeps it across fragment recreation.
    args.putLong("com.mellavo.eesy.EXTRA_START", startOfDay);
    fragment.setArguments(args);

    DebugLog.w(
        ScheduleFragment.this,
        "createSchedFragment startTime:" + startOfDay
            + "|dayFragment:" + (fragment != null ? "OKAY" : "NULL")
            + "***");

    return fragment;
  }

  /**
   * This is used to fetch the latest schedule for a particular date (startOfDay & endOfDay)
   */
  private void fetchAgenda(long startOfDay) {
    final long _startOfDay = TimeUtils.getStartOfDay(startOfDay);
    final long _endOfDay = TimeUtils.getEndOfDay(startOfDay);
    DebugLog.w(
        this,
        "fetchAgenda startOfDay:" + _startOfDay
            + "|endOfDay:" + _endOfDay
            + "***");

    // Created lazily because fetchRunnable may not have run yet.
    if (currentAgendaFetch == null) {
      currentAgendaFetch = new ArrayList<>();
    }
    // fetch and parse agenda
    if (HardwareUtility.isInternetAvailable(getActivity())) {
      ValueEventListener agendaValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
              DebugLog.w(
                  ScheduleFragment.this,
                  "onDataChange startOfDay:" + _startOfDay
                      + "|endOfDay:" + _endOfDay
                      + "|Agenda:"
                      + (dataSnapshot != null ? dataSnapshot.toString() : "NULL")
                      + "|dataSnapshotExists:"
                      + (dataSnapshot != null ? dataSnapshot.exists() : "NULL")
                      + "***");

              // Apply dateInMillis to pending list
              if (!currentAgendaFetch.contains(_startOfDay)) {
                currentAgendaFetch.add(_startOfDay);

                fetchHandler.removeCallbacks(fetchRunnable);
                // 10 * 1000 milliseconds is the 10-second window; only a newly added day restarts
                // it.
                fetchHandler.postDelayed(fetchRunnable, 10 * 1000);

                SetContentAgendaTask task = new SetContentAgendaTask(_startOfDay, _endOfDay);
                // THREAD_POOL_EXECUTOR lets several days' tasks run in parallel instead of one
                // after another on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataSnapshot);
              }

              // agendaLastUpdateDetected is shared by every day and reflects the most recent
              // last-update callback. While it is false, this listener stays attached until
              // onStop, and later remote changes keep arriving here.
              if (agendaLastUpdateDetected && agendaDatabaseReference != null) {
                agendaDatabaseReference.removeEventListener(this);
              }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
              DebugLog.w(
                  ScheduleFragment.this,
                  "onCancelled databaseError:"
                      + (databaseError != null ? databaseError.getDetails() : "NULL")
                      + "***");

              if (agendaLastUpdateDetected && agendaDatabaseReference != null) {
                agendaDatabaseReference.removeEventListener(this);
              }
            }
          };
      // Listed so that onStop can remove every day's listener from the agenda node.
      agendaValueListeners.add(agendaValueListener);
      // The stored reference is replaced on each call, so it holds the query of the last day
      // fetched.
      agendaDatabaseReference = Agenda.query(
          contentDatabaseReference,
          _startOfDay,
          _endOfDay,
          agendaValueListener);
    }
  }

  /**
   * More than one tab, or an active poll, builds a pager with one page per tab and the poll page
   * last; exactly one tab without a poll shows a single day page in main_container; no tabs and no
   * poll leave the view unchanged.
   */
  private void updateView(List<Tab> tabList) {
    boolean isPollActivated = false;

    // Child fragment transactions and resources need the fragment attached, so late database
    // callbacks are ignored.
    if (!isAdded()) {
      return;
    }

    if (tabList == null) {
      return;
    }

    try {
      // Check for Tabs
      String contentProperties = PreferencesWrapper.getContentProperties(getActivity());

      DebugLog.w(
          ScheduleFragment.this,
          "contentProperties:"
              + (contentProperties != null ? contentProperties : "NULL")
              + "***");
      // The poll flag comes from the cached event properties and stays false when they are missing
      // or fail to parse.
      if (JSONObjectWrapper.isValid(contentProperties)) {
        JSONObjectWrapper wrapper = new JSONObjectWrapper(contentProperties);
        Event event = new Event(wrapper);
        isPollActivated = event.isPollActivated;
      }
    } catch (JSONException e) {
      PrintException.print(ScheduleFragment.this, e);
    }

    DebugLog.w(ScheduleFragment.this, "isPollActivated:" + isPollActivated + "***");


    int tabListSize = tabList.size();
    if (tabListSize > 1 || isPollActivated) {
      if (viewPager != null) {
        DebugLog.w(this, "updateView lastTab:" + lastTab + "***");
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        containerFrame.setVisibility(View.GONE);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), tabList);
        if (isPollActivated) {
          // The extra position is for the poll page. Example: three tabs with a poll give four
          // positions, 0 to 2 for tabs and 3 for the poll.
          tabListSize++;
        }

        int currentPosition = 0;
        for (int i = 0; i < tabListSize; i++) {
          // The extra poll position has no tab of its own
          long timeStart = adapter.populateFragments(
              i < tabList.size() ? tabList.get(i) : null,
              isPollActivated && i == tabListSize - 1);

          // Determine current tab based on current date
          if (DateUtils.isToday(timeStart)) {
            currentPosition = i;
          }
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        if (lastTab >= 0) {
          viewPager.setCurrentItem(lastTab);
        }
      }
      // setupWithViewPager fills the tab strip from the adapter's page titles.
      tabLayout.setupWithViewPager(viewPager);
    } else if (tabList.size() == 1) {
      tabLayout.setVisibility(View.GONE);
      viewPager.setVisibility(View.GONE);
      containerFrame.setVisibility(View.VISIBLE);

      // There is one tab. Display its agenda immediately
      Tab tab = tabList.get(0);
      Date dateInstance = FormatUtility.getFormattedDate(
          getActivity(),
          null,
          tab.date,
          "yyyy-MM-dd");
      DebugLog.w(
          ScheduleFragment.this,
          "dateInstance:" + (dateInstance != null ? dateInstance.getTime() : "NULL") + "***");

      // The single tab's yyyy-MM-dd date gives the start passed to the day page.
      dayFragment = createSchedFragment(dateInstance.getTime());

      getChildFragmentManager().beginTransaction()
          .replace(R.id.main_container, dayFragment, "day schedule")
          .commitAllowingStateLoss();
    }
  }

  /**
   * Builds the same layouts from a day count and start date: day i starts at the Nth-day value
   * from startDate, and a count of one or less with no poll shows the single page for startDate.
   */
  private void updateView(int numberOfDays, long startDate) {
    boolean isPollActivated = false;

    if (!isAdded()) {
      return;
    }

    try {
      // Check for Tabs
      String contentProperties = PreferencesWrapper.getContentProperties(getActivity());

      DebugLog.w(
          ScheduleFragment.this,
          "contentProperties:"
              + (contentProperties != null ? contentProperties : "NULL")
              + "***");
      if (JSONObjectWrapper.isValid(contentProperties)) {
        JSONObjectWrapper wrapper = new JSONObjectWrapper(contentProperties);
        Event event = new Event(wrapper);
        isPollActivated = event.isPollActivated;
      }
    } catch (JSONException e) {
      PrintException.print(ScheduleFragment.this, e);
    }

    DebugLog.w(ScheduleFragment.this, "isPollActivated:" + isPollActivated + "***");

    if (numberOfDays > 1 || isPollActivated) {
      if (viewPager != null) {
        DebugLog.w(this, "updateView lastTab:" + lastTab + "***");
        viewPager.setVisibility(View.VISIBLE);
        containerFrame.setVisibility(View.GONE);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        if (isPollActivated) {
          // Adds the poll position. Example: three days with a poll give positions 0 to 2 for days
          // and 3 for the poll.
          numberOfDays++;
        }

        int currentPosition = 0;
        for (int i = 0; i < numberOfDays; i++) {
          long timeStart = TimeUtils.getNthDayInMillis(startDate, i);
          adapter.populateFragments(timeStart, numberOfDays, isPollActivated && i == numberOfDays - 1);

          // Determine current tab based on current date
          if (DateUtils.isToday(timeStart)) {
            currentPosition = i;
          }
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        if (lastTab >= 0) {
          viewPager.setCurrentItem(lastTab);
        }
      }
      tabLayout.setVisibility(View.VISIBLE);
      tabLayout.setupWithViewPager(viewPager);

    } else {
      tabLayout.setVisibility(View.GONE);
      viewPager.setVisibility(View.GONE);
      containerFrame.setVisibility(View.VISIBLE);

      // There is one tab. Display its agenda immediately
      dayFragment = createSchedFragment(startDate);

      getChildFragmentManager().beginTransaction()
          .replace(R.id.main_container, dayFragment, "day schedule")
          .commitAllowingStateLoss();
    }
  }

  /**
   * orientedUser is false on the automatic check and true after the Bluetooth popup is dismissed,
   * which skips that popup and goes straight to the beacon setup.
   */
  private void checkRegistrationRequirements(boolean orientedUser) {
    // Registration is stored per calendar day, so this key decides whether today's check-in is
    // already done; the same value is reused when a later check-in succeeds.
    String dateKey = FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy-MM-dd");
    boolean isRegistered = PreferencesWrapper.isRegistered(getActivity(), dateKey);
    boolean isBluetoothEnabled = HardwareUtility.isBluetoothEnabled(getActivity());
    DebugLog.w(
        getActivity(),
        "checkRegistrationRequirements orientedUser:" + orientedUser
            + "|neededRegistration:" + neededRegistration
            + "|isRegistered:" + isRegistered
            + "|isBluetoothEnabled:" + isBluetoothEnabled
            + "***");
    // The Bluetooth popup only appears on the automatic pass; its button runs this method again
    // with orientedUser true.
    if (!orientedUser && neededRegistration && !isRegistered && !isBluetoothEnabled) {
      UIUtils.createOneButtonPopup(
          getActivity(),
          "Enable Bluetooth",
          "To register, You must allow your bluetooth to be enabled to catch the attendance beacon.",
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              checkRegistrationRequirements(true);
            }
          }).show();
    } else if (neededRegistration && !isRegistered) {
      final MainApp mainApp = (MainApp) getActivity().getApplication();
      // Returns whether the device meets the beacon SDK's scanning requirements.
      boolean canScanBeacons =
          SystemRequirementsChecker.checkWithDefaultDialogs(getActivity());
      boolean beaconScanningEnabled =
          mainApp.isBeaconNotificationsEnabled();
      DebugLog.w(
          getActivity(),
          "checkRegistrationRequirements checkWithDefaultDialogs:"
              + canScanBeacons
              + "|beaconNotificationsEnabled:" + beaconScanningEnabled
              + "***");

      if (!canScanBeacons) {
        DebugLog.e(
            ScheduleFragment.this,
            "Can't scan for beacons, some pre-conditions were not met."
                + "Read more about what's required at: http://estimote.github.io/Android-SDK/JavaDocs/com/estimote/sdk/SystemRequirementsChecker.html."
                + "If this is fixable, you should see a popup on the app's screen right now, asking to enable what's necessary");
      } else if (!beaconScanningEnabled) {
        // Not re-enabled when already on, so repeated checks do not register a second monitoring
        // listener.
        mainApp.enableBeaconNotifications(new BeaconManager.BeaconMonitoringListener() {
          @Override
          public void onEnteredRegion(BeaconRegion beaconRegion, List<Beacon> beacons) {
            DebugLog.w(
                getActivity(),
                "onEnteredRegion beaconRegion:"
                    + (beaconRegion != null
                    ? beaconRegion.getIdentifier()
                    + ":" + beaconRegion.getProximityUUID()
                    + ":" + beaconRegion.getMajor()
                    + ":" + beaconRegion.getMinor() : "NULL")
                    + "|beaconsSize:" + (beacons != null ? beacons.size() : "NULL")
                    + "***");
            // Each entry into a monitored region shows the check-in popup, whose button posts the
            // registration form.
            UIUtils.createOneButtonPopup(
                getActivity(),
                "Check In",
                "Hi!, You need to check in before attending this event.",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    String url = null;
                    try {
                      // The first User in the user Realm is the one onStart or userValueListener
                      // wrote; without it, or without an event registration URL, nothing is
                      // posted.
                      User user = userRealm.where(User.class).findFirst();
                      if (user != null
                          && getActivity() != null
                          && ((FirebaseActivity) getActivity()).event != null
                          && FormatUtility
                          .isValidTrim(((FirebaseActivity) getActivity()).event.formRegistrationUrl)) {
                        url = ((FirebaseActivity) getActivity()).event.formRegistrationUrl;

                        String _fullName = user.getFullName();
                        String _email = user.getEmail();
                        String _company = user.getCompany();
                        String _jobTitle = user.getJobTitle();
                        String _contactNumber = user.getContactNumber();
                        // Field keys and values are joined into one body; appendUrlValue gets
                        // false for every field but the last, which gets true.
                        String body = "entry.2049471890"
                            + AppUtils.appendUrlValue(_fullName, false)
                            + "entry.1005469247"
                            + AppUtils.appendUrlValue(_email, false)
                            + "entry.867512325"
                            + AppUtils.appendUrlValue(_company, false)
                            + "entry.587421463"
                            + AppUtils.appendUrlValue(_jobTitle, false)
                            + "entry.684609204"
                            + AppUtils.appendUrlValue(_contactNumber, true);

                        DebugLog.w(getActivity(), "body:" + body + "***");

                        PostDataTask task = new PostDataTask(
                            new DataTaskCallback() {
                              @Override
                              public void onSuccess() {
                                mainApp.disableBeaconNotifications();
                                PreferencesWrapper.setRegistered(getActivity(), dateKey);
                                UIUtils.createOneButtonPopup(
                                    getActivity(),
                                    "Check In",
                                    "Success! You've checked in!",
                                    null).show();
                              }

                              @Override
                              public void onFailure() {
                                // do nothing
                              }
                            });
                        task.execute(url, body);
                      }
                    } catch (UnsupportedEncodingException e) {
                      e.printStackTrace();
                    }
                  }
                },
                "Check me in!").show();
          }

          @Override
          public void onExitedRegion(BeaconRegion beaconRegion) {
            DebugLog.w(
                getActivity(),
                "onExitedRegion beaconRegion:" + (beaconRegion != null
                ? beaconRegion.getIdentifier()
                + ":" + beaconRegion.getProximityUUID()
                + ":" + beaconRegion.getMajor()
                + ":" + beaconRegion.getMinor() : "NULL")
                + "***");
          }
        });

        // Setup region tracking
        if (beaconsList != null) {
          for (Beacons beacon : beaconsList) {
            if (beacon != null) {
              mainApp.addBeaconRegion(
                  new BeaconRegion(
                      beacon.identifier,
                      UUID.fromString(beacon.uuid),
                      (int) beacon.major,
                      (int) beacon.minor));
            }
          }
        }
      }
    }
  }

  /**
   * VIEW PAGER
   */

  private class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<FirebaseFragment> scheduleFragments;
    private List<Tab> tabList;
    private List<String> tabTitles;
    /**
     * Set to the same value on each call in day mode, so it equals the number of pages created
     * once the loop ends.
     */
    private int numberOfDays = 0;

    private ViewPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
      scheduleFragments = new ArrayList<>();
      tabTitles = new ArrayList<>();
    }

    private ViewPagerAdapter(FragmentManager fragmentManager, List<Tab> tabList) {
      super(fragmentManager);
      this.tabList = tabList;
      scheduleFragments = new ArrayList<>();
      tabTitles = new ArrayList<>();
    }

    /**
     * Create the fragment for one day (or the poll) and store it along with its tab title
     */
    private void populateFragments(long timeStart, int numberOfDays, boolean isPollPage) {
      // Each call also sets the outer dayFragment, so after the loop it holds the last page.
      if (isPollPage) {
        dayFragment = PollFragment.getNewInstance();
        tabTitles.add("Poll");
      } else {
        dayFragment = createSchedFragment(timeStart);
        tabTitles.add(TimeUtils.formatDate(
            getActivity(),
            timeStart,
            timeStart,
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_ALL));
      }
      scheduleFragments.add(dayFragment);
      this.numberOfDays = numberOfDays;
    }

    /**
     * Returns the tab's start time so updateView can pick today's page; the poll page returns -1,
     * which never matches today.
     */
    private long populateFragments(Tab tab, boolean isPollPage) {
      if (isPollPage) {
        dayFragment = PollFragment.getNewInstance();
        scheduleFragments.add(dayFragment);
        return -1;
      } else {
        long timeStart = FormatUtility.getFormattedDate(getActivity(),
            null,
            tab.date,
            "yyyy-MM-dd").getTime();
        dayFragment = createSchedFragment(timeStart);
        scheduleFragments.add(dayFragment);
        return timeStart;
      }
    }

    public List<FirebaseFragment> getFragmentsList() {
      return scheduleFragments;
    }

    @Override
    public Fragment getItem(int position) {
      return scheduleFragments.get(position);
    }

    @Override
    public int getCount() {
      // Both branches count the pages created so far, as long as populate was called once per
      // position.
      return tabList != null ? scheduleFragments.size() : numberOfDays;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      if (tabList != null) {
        // Positions past the tab list belong to the poll page.
        return position < tabList.size() ? tabList.get(position).title : "Poll";
      }
      return tabTitles.get(position);
    }
  }

  /**
   * In the background, parses every child of the day's snapshot, keeps the parsed list in MainApp
   * and writes the day's JSON array into preferences; onPostExecute, on the main thread, refreshes
   * the pages when that write reports success. A missing snapshot writes nothing and leaves the
   * cached agenda as it was.
   */
  private class SetContentAgendaTask extends AsyncTask<DataSnapshot, Void, Boolean> {

    private long startOfDay;
    private long endOfDay;

    public SetContentAgendaTask(long startOfDay, long endOfDay) {
      this.startOfDay = startOfDay;
      this.endOfDay = endOfDay;
    }

    @Override
    protected Boolean doInBackground(DataSnapshot... params) {
      if (params[0].exists()) {
        JSONArrayWrapper arrayWrapper = new JSONArrayWrapper();
        ArrayList<Agenda> agendas = new ArrayList<>();
        Iterable<DataSnapshot> snapshots = params[0].getChildren();
        for (DataSnapshot snapshot : snapshots) {
          Agenda agenda = Agenda.parse(snapshot);
          arrayWrapper.put(agenda.getJSONObject());
          agendas.add(agenda);

          DebugLog.w(ScheduleFragment.this,
              "SetContentAgendaTask agenda id:" + agenda.id
                  + "|title:" + (agenda.program != null
                  ? agenda.program
                  : "NULL") + "***");
        }
        // The whole day is kept so that ApplyFiltersTask can filter it again later.
        ((MainApp) getActivity().getApplication()).getAgendaLists()
            .put(startOfDay + "-" + endOfDay, agendas);

        return PreferencesWrapper.setContentAgenda(
            getActivity(),
            startOfDay,
            endOfDay,
            arrayWrapper.toString());

      }
      return false;
    }

    @Override
    protected void onPostExecute(Boolean updateUI) {
      super.onPostExecute(updateUI);

      if (updateUI) {
        updateUI();
      }
    }
  }

  /**
   * Blanks each shown day's cached agenda, replaces the content database with every agenda in
   * MainApp's lists, queries it with the checked filters and writes each matching day back into
   * preferences. Returns true only when the query yields at least one row, which triggers
   * updateUI.
   */
  private class ApplyFiltersTask extends AsyncTask<Void, Void, Boolean> {
    private HashMap<String, Filter> checkedFilters;

    public ApplyFiltersTask(HashMap<String, Filter> checkedFilters) {
      this.checkedFilters = checkedFilters;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        if (checkedFilters != null) {
          if (dateInMillisList != null) {
            // Each shown day first gets an empty array, so days with no matching rows end up
            // empty.
            for (Long dateStart : dateInMillisList) {
              long startOfDay = TimeUtils.getStartOfDay(dateStart);
              long endOfDay = TimeUtils.getEndOfDay(dateStart);
              PreferencesWrapper.setContentAgenda(
                  getActivity(),
                  startOfDay,
                  endOfDay,
                  new JSONArrayWrapper().toString());
            }
          }

          ContentManager contentManager = ((MainApp) getActivity().getApplication())
              .openContentManager();
          // The database is rebuilt from the in-memory lists on each run so the filter query sees
          // every fetched day.
          contentManager.deleteAllAgenda();

          Map<String, ArrayList<Agenda>> agendaLists = ((MainApp) getActivity().getApplication())
              .getAgendaLists();
          // Restore database
          for (Map.Entry<String, ArrayList<Agenda>> entry : agendaLists.entrySet()) {
            ArrayList<Agenda> agendas = entry.getValue();

            String timeKeyString = entry.getKey();
            String[] strings = timeKeyString.split("-");
            long parsedStartTime = Long.valueOf(strings[0]);
            long parsedEndTime = Long.valueOf(strings[1]);

            ListIterator<Agenda> agendaListIterator = agendas.listIterator();
            while (agendaListIterator.hasNext()) {
              Agenda agenda = agendaListIterator.next();
              contentManager.insertAgenda(
                  agenda.getJSONObject(),
                  parsedStartTime,
                  parsedEndTime);
            }
          }
          Cursor cursor = contentManager.selectAgenda(checkedFilters);

          DebugLog.w(
              getActivity(),
              "checkApplyFilters cursorCount:" + (cursor != null
              ? cursor.getCount()
              : "NULL") + "***");
          if (cursor != null && cursor.getCount() > 0) {
            // Keeps the first end time seen for each start, so each day is written with one pair
            // of bounds.
            Map<Long, Long> mapEndTime = new HashMap<>();
            Map<Long, ArrayList<Agenda>> mapAgendas = new HashMap<>();
            for (int i = 0; i < cursor.getCount(); i++) {
              cursor.moveToPosition(i);

              final long startOfDay = cursor.getLong(cursor.getColumnIndex("timeStart"));
              final long endOfDay = cursor.getLong(cursor.getColumnIndex("timeEnd"));
              final String agendaString = cursor.getString(cursor.getColumnIndex("agendaObject"));
              DebugLog.w(
                  getActivity(),
                  "checkApplyFilters agendaTime:" + FormatUtility
                  .getFormattedDate(startOfDay, "yyyy.MM.dd HH:mm")
                      + "|agendaString:" + agendaString
                      + "***");
              // Rows whose agendaObject is not valid JSON are skipped, though their end time is
              // still recorded.
              if (JSONObjectWrapper.isValid(agendaString)) {
                JSONObjectWrapper agendaJson = new JSONObjectWrapper(agendaString);
                Agenda agenda = new Agenda(agendaJson);

                // Rows are grouped by day start. Example: rows (A, x), (B, y), (A, z) give A with
                // [x, z] and B with [y].
                if (mapAgendas.containsKey(startOfDay)) {
                  mapAgendas.get(startOfDay).add(agenda);
                } else {
                  ArrayList<Agenda> agendaList = new ArrayList<>();
                  agendaList.add(agenda);
                  mapAgendas.put(startOfDay, agendaList);
                }
              }
              if (!mapEndTime.containsKey(startOfDay)) {
                mapEndTime.put(startOfDay, endOfDay);
              }
            }

            for (Map.Entry<Long, ArrayList<Agenda>> entry : mapAgendas.entrySet()) {
              long parsedStartTime = entry.getKey();
              long parsedEndTime = mapEndTime.get(parsedStartTime);
              ArrayList<Agenda> agendaList = entry.getValue();

              JSONArrayWrapper arrayWrapper = new JSONArrayWrapper();
              for (Agenda agenda : agendaList) {
                arrayWrapper.put(agenda.getJSONObject());
              }

              PreferencesWrapper.setContentAgenda(
                  getActivity(),
                  parsedStartTime,
                  parsedEndTime,
                  arrayWrapper.toString());
            }
            cursor.close();

            return true;
          }
          if (cursor != null) {
            cursor.close();
          }
        }
      } catch (JSONException e) {
        PrintException.print(getActivity(), e);
      }
      return false;
    }

    @Override
    protected void onPostExecute(Boolean updateUI) {
      super.onPostExecute(updateUI);

      if (updateUI) {
        updateUI();
      }
    }
  }

  /**
   * Notification methods
   */

  private void checkNotifCount() {
    // The listener moves to the new results instead of being added once more.
    if (unreadNotifs != null) {
      unreadNotifs.removeChangeListener(unreadNotifsChangeListener);
    }
    unreadNotifs = ((FirebaseActivity) getActivity())
        .getDefaultRealm().where(Notification.class)
        .equalTo("isUnRead", true)
        .findAll();
    unreadNotifs.addChangeListener(unreadNotifsChangeListener);
    unreadNotifCount = unreadNotifs.size();
    updateNotifBadgeCount();
  }

  /**
   * Does nothing until the menu is created; the badge is shown even when the count is zero.
   */
  public void updateNotifBadgeCount() {
    if (menuNotif != null) {
      ivNotif.setImageResource(R.drawable.ic_notifications);
      ivFilter.setImageResource(R.drawable.ic_filter);
      tvBadgeCnt.setText(String.valueOf(unreadNotifCount));
      containerBadgeCnt.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Invalidating the menu recreates it, so onCreateOptionsMenu runs and the badge shows the new
   * count.
   */
  @Override
  public void onMessageReceived() {
    checkNotifCount();
    getActivity().invalidateOptionsMenu();
  }
}
