// Stands in for Estimote's BeaconManager: no radio; the beacons "in range" are those named by the
// system property pao.beacons ("uuid:major:minor[,uuid:major:minor...]"). Callbacks come on the main looper.
package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BeaconManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BeaconRegion> monitored = new HashMap<>();
    private BeaconMonitoringListener monitoringListener;

    /**
     * The context is ignored. Unlike Estimote's manager, which binds to its scanning service, this
     * stub binds to nothing.
     */
    public BeaconManager(Context context) {
    }

    public void connect(final ServiceReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void setMonitoringListener(BeaconMonitoringListener listener) {
        monitoringListener = listener;
    }

    /**
     * Reports the region entered when any beacon in range matches it: same UUID, major and minor.
     * Nothing is reported if monitoring of it stops first.
     */
    public void startMonitoring(final BeaconRegion region) {
        // Beacons are read from pao.beacons only at this call, and onExitedRegion is never called.
        // Estimote's manager, by contrast, keeps scanning and reports regions that are left.
        monitored.put(region.getIdentifier(), region);
        final List<Beacon> matching = new ArrayList<>();
        for (Beacon beacon : beaconsInRange()) {
            if (beacon.getProximityUUID().equals(region.getProximityUUID())
                    && region.getMajor() == beacon.getMajor() && region.getMinor() == beacon.getMinor()) {
                matching.add(beacon);
            }
        }
        if (matching.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (monitored.get(region.getIdentifier()) == region) {
                    monitoringListener.onEnteredRegion(region, matching);
                }
            }
        });
    }

    public void stopMonitoring(String regionId) {
        monitored.remove(regionId);
    }

    public void disconnect() {
        monitored.clear();
    }

    private static List<Beacon> beaconsInRange() {
        List<Beacon> beacons = new ArrayList<>();
        String setting = System.getProperty("pao.beacons", "");
        for (String entry : setting.split(",")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] parts = entry.trim().split(":");
            beacons.add(new Beacon(UUID.fromString(parts[0]),
                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
        }
        return beacons;
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface BeaconMonitoringListener {
        void onEnteredRegion(BeaconRegion region, List<Beacon> beacons);

        void onExitedRegion(BeaconRegion region);
    }
}
