/*
 * Keeps devices in private SharedPreferences and reports every result to the listener, so
 * setListener and then init, which opens the store and reads it at once, must come before any
 * other call.
 */
package com.hpplay.sdk.source.devicemgr.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps the devices in the app's SharedPreferences, as one string of device lines. */
public class LocalDeviceRepository {
    private static final String PREFERENCES = "lelink_devices";
    private static final String KEY_DEVICES = "devices";
    private final Context context;
    private SharedPreferences preferences;
    private RepositoryListener listener;

    public LocalDeviceRepository(Context context) {
        this.context = context;
    }

    public void setListener(RepositoryListener listener) {
        this.listener = listener;
    }

    public void init() {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        readDevices();
    }

    /** A store that can't be read is reported with code 0. */
    public void readDevices() {
        List<LelinkServiceInfo> devices;
        try {
            devices = storedDevices();
        } catch (RuntimeException e) {
            // Catches, for example, the ArrayIndexOutOfBoundsException fromLines raises for a line
            // with fewer than three fields; the listener then gets a null list.
            listener.onSync(0, null);
            return;
        }
        listener.onSync(1, devices);
    }

    /** A device whose uid is already stored replaces the old entry. */
    public void addDevices(LelinkServiceInfo... devices) {
        // An unparsable store makes this throw. Stored order stays, and a known uid keeps its
        // place: stored [1, 2] plus a new 1 gives [new 1, 2].
        Map<String, LelinkServiceInfo> byUid = new LinkedHashMap<>();
        for (LelinkServiceInfo device : storedDevices()) {
            byUid.put(device.getUid(), device);
        }
        for (LelinkServiceInfo device : devices) {
            byUid.put(device.getUid(), device);
        }
        // commit writes at once and returns whether it worked, giving code 1 or 0; the listener
        // gets only the devices passed in, not the merged list.
        boolean written = preferences.edit().putString(KEY_DEVICES, LelinkServiceInfo.toLines(byUid.values())).commit();
        listener.onAdd(written ? 1 : 0, devices);
    }

    public void syncLocalToCloud() {
        listener.onLocalAddToCloud(storedDevices());
    }

    private List<LelinkServiceInfo> storedDevices() {
        return LelinkServiceInfo.fromLines(preferences.getString(KEY_DEVICES, ""));
    }
}
