// Stands in for Estimote's Beacon packet: a beacon in range, by proximity UUID, major and minor.
package com.estimote.coresdk.recognition.packets;

import java.util.UUID;

public class Beacon {

    private final UUID proximityUUID;
    private final int major;
    private final int minor;

    public Beacon(UUID proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
