// Stands in for Estimote's SystemRequirementsChecker: answers from the Bluetooth adapter, shows no dialogs.
package com.estimote.coresdk.common.requirements;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

public class SystemRequirementsChecker {

    /** True when the device has a Bluetooth adapter and it is on. */
    public static boolean checkWithDefaultDialogs(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
