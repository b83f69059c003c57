/*
 * Drives LelinkDeviceManagerImpl by hand under Robolectric. It points the remote repository at the
 * cloud property's URL, adds the devices from the devices property and stops the manager, printing
 * every callback and log line to standard out.
 */
package com.hpplay.sdk.source.devicemgr.impl;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.manager.DeviceManager;
import com.hpplay.sdk.source.devicemgr.repository.RemoteDeviceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** mvn -q test -Dtest=LelinkDeviceManagerExample -Dcloud=URL -Ddevices=uid/name/ip,uid/name/ip */
@RunWith(RobolectricTestRunner.class)
public class LelinkDeviceManagerExample {
    @Test
    public void run() {
        // Without -Dcloud this is null, so every cloud request fails with "no device cloud set"
        // and is logged.
        RemoteDeviceRepository.serverUrl = System.getProperty("cloud");
        // Sends Robolectric's Log output, LeLog's failure lines included, to standard out.
        ShadowLog.stream = System.out;
        LelinkDeviceManagerImpl manager = new LelinkDeviceManagerImpl(RuntimeEnvironment.getApplication());
        manager.setListener(printer(System.out::println));
        // An empty or missing property splits to one empty string, which is filtered out, so no
        // devices are added. An entry with fewer than two slashes throws, and a slash inside a
        // name shifts the fields.
        manager.addDevices(Arrays.stream(System.getProperty("devices", "").split(","))
                .filter(device -> !device.isEmpty()).map(device -> device.split("/"))
                .map(values -> new LelinkServiceInfo(values[0], values[1], values[2]))
                .toArray(LelinkServiceInfo[]::new));
        manager.stop();
    }

    /** A listener that writes each callback, with its code and devices, as one line. */
    static DeviceManager.DeviceListener printer(Consumer<String> out) {
        return new DeviceManager.DeviceListener() {
            @Override
            public void onSync(int code, List<LelinkServiceInfo> devices) {
                // List.toString and Arrays.toString both give [a, b] of uid/name/ip, which the
                // tests match exactly; a null list prints as null.
                out.accept("onSync " + code + " " + devices);
            }

            @Override
            public void onAddDevice(LelinkServiceInfo... devices) {
                out.accept("onAddDevice " + Arrays.toString(devices));
            }

            @Override
            public void onLocalAddToCloud(List<LelinkServiceInfo> devices) {
                out.accept("onLocalAddToCloud " + devices);
            }
        };
    }
}
