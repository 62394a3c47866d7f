package com.mellavo.pao;

import android.app.Application;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.service.BeaconManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.pao.data.model.Agenda;
import com.mellavo.pao.data.model.Ancillary;
import com.mellavo.pao.data.model.Filter;
import com.mellavo.pao.database.ContentManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds what the screens share for the life of the process: the checked filters, the ancillaries
 * last read, each day's agenda list and the beacon monitoring of the check-in.
 */
public class MainApp extends Application {

    /**
     * Null until the first filter is checked, which tells FilterFragment that nothing was set yet.
     * Keyed by filterTitle.
     */
    private HashMap<String, Filter> checkedFilters;
    /**
     * Keyed by the ancillary's id.
     */
    private HashMap<String, Ancillary> ancillaries = new HashMap<>();
    /**
     * Keyed by "<startOfDay>-<endOfDay>". Filled and read on worker threads.
     */
    private Map<String, ArrayList<Agenda>> agendaLists = new ConcurrentHashMap<>();

    private BeaconManager beaconManager;
    /**
     * The regions to monitor, by identifier. Kept while monitoring is off, so enabling it starts
     * every region already known.
     */
    private Map<String, BeaconRegion> beaconRegions = new HashMap<>();
    private boolean beaconNotificationsEnabled;
    private boolean beaconServiceReady;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        Realm.init(this);
        beaconManager = new BeaconManager(this);
    }

    /**
     * The root of the content database.
     */
    public static DatabaseReference getContentDatabaseReference() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /*
    FILTERS
     */

    public HashMap<String, Filter> getCheckedFilters() {
        return checkedFilters;
    }

    public void addCheckedFilter(Filter filter) {
        if (checkedFilters == null) {
            checkedFilters = new HashMap<>();
        }
        checkedFilters.put(filter.filterTitle, filter);
    }

    /**
     * Returns the filter removed, or null when none was stored under its title.
     */
    public Filter removeCheckedFilter(Filter filter) {
        return checkedFilters != null ? checkedFilters.remove(filter.filterTitle) : null;
    }

    /*
    ANCILLARIES
     */

    public HashMap<String, Ancillary> getAncillaries() {
        return ancillaries;
    }

    public void clearAncillaries() {
        ancillaries.clear();
    }

    public void addAncillary(Ancillary ancillary) {
        ancillaries.put(ancillary.id, ancillary);
    }

    /*
    CONTENT
     */

    public Map<String, ArrayList<Agenda>> getAgendaLists() {
        return agendaLists;
    }

    /**
     * A manager with its database open; the caller closes it with closeDatabaseManager. Null when
     * the database cannot be opened.
     */
    public ContentManager openContentManager() {
        ContentManager contentManager = new ContentManager();
        return contentManager.openSQLiteManager(this) ? contentManager : null;
    }

    /*
    BEACONS
     */

    /**
     * Replaces any region with the same identifier; it is monitored at once if monitoring is on.
     */
    public void addBeaconRegion(BeaconRegion region) {
        beaconRegions.put(region.getIdentifier(), region);
        if (beaconServiceReady) {
            beaconManager.startMonitoring(region);
        }
    }

    /**
     * Connects to the beacon service and monitors every known region, reporting to listener.
     */
    public void enableBeaconNotifications(BeaconManager.BeaconMonitoringListener listener) {
        beaconNotificationsEnabled = true;
        beaconManager.setMonitoringListener(listener);
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                // Monitoring may have been turned off, or on again, before the service came up.
                if (!beaconNotificationsEnabled || beaconServiceReady) {
                    return;
                }
                beaconServiceReady = true;
                for (BeaconRegion region : beaconRegions.values()) {
                    beaconManager.startMonitoring(region);
                }
            }
        });
    }

    public void disableBeaconNotifications() {
        if (beaconServiceReady) {
            for (String regionId : beaconRegions.keySet()) {
                beaconManager.stopMonitoring(regionId);
            }
            beaconManager.disconnect();
        }
        beaconNotificationsEnabled = false;
        beaconServiceReady = false;
    }

    public boolean isBeaconNotificationsEnabled() {
        return beaconNotificationsEnabled;
    }
}
