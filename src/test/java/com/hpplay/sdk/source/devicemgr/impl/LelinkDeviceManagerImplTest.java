/*
 * Runs LelinkDeviceManagerImpl against an in-memory DeviceCloudServer on a free local port and
 * checks the exact callbacks written by the example's printer. Each test starts a fresh cloud and
 * clears serverUrl afterwards. Managers in one test share the app's preferences, so a later
 * manager is expected to see what an earlier one stored.
 */
package com.hpplay.sdk.source.devicemgr.impl;

import static org.junit.Assert.assertEquals;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.devicemgr.repository.RemoteDeviceRepository;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.DeviceCloudServer;

@RunWith(RobolectricTestRunner.class)
public class LelinkDeviceManagerImplTest {
    private final LelinkServiceInfo a = new LelinkServiceInfo("1", "Living room", "10.0.0.1");
    private final LelinkServiceInfo b = new LelinkServiceInfo("2", "Bedroom", "10.0.0.2");
    private final List<String> events = new ArrayList<>();
    private HttpServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = DeviceCloudServer.start(0);
        // Port 0 lets the server pick a free port, which is read back here for the URL.
        RemoteDeviceRepository.serverUrl = "http://127.0.0.1:" + cloud.getAddress().getPort();
    }

    @After
    public void stopCloud() {
        cloud.stop(0);
        RemoteDeviceRepository.serverUrl = null;
    }

    private LelinkDeviceManagerImpl manager() {
        LelinkDeviceManagerImpl manager = new LelinkDeviceManagerImpl(RuntimeEnvironment.getApplication());
        manager.setListener(LelinkDeviceManagerExample.printer(events::add));
        return manager;
    }

    @Test
    public void addWithCloudUpStoresInCloud() {
        manager().addDevices(a, b);
        // A second manager's stop is expected to report the cloud's devices with code 0, then an
        // empty local list, since the adds reached the cloud.
        manager().stop();
        assertEquals(Arrays.asList("onAddDevice [1/Living room/10.0.0.1, 2/Bedroom/10.0.0.2]",
                "onSync 0 [1/Living room/10.0.0.1, 2/Bedroom/10.0.0.2]", "onLocalAddToCloud []"), events);
    }

    @Test
    public void cloudDownKeepsAddsLocallyAndStopReadsThemInANewManager() {
        // With the server stopped, connections are refused, so every cloud request throws
        // IOException and the adds land in the local store.
        cloud.stop(0);
        manager().addDevices(a, b);
        // Only the local store holds devices, so stop reports them with code 1 and no
        // onLocalAddToCloud is expected.
        manager().stop();
        assertEquals(Arrays.asList("onAddDevice [1/Living room/10.0.0.1, 2/Bedroom/10.0.0.2]",
                "onSync 1 [1/Living room/10.0.0.1, 2/Bedroom/10.0.0.2]"), events);
    }

    @Test
    public void stopWithCloudUpSendsCloudThenLocalDevices() {
        LelinkDeviceManagerImpl manager = manager();
        String url = RemoteDeviceRepository.serverUrl;
        // A null serverUrl fails the cloud request for a, so a stays local, while b, added once
        // the URL is back, reaches the cloud.
        RemoteDeviceRepository.serverUrl = null;
        manager.addDevices(a);
        RemoteDeviceRepository.serverUrl = url;
        manager.addDevices(b);
        events.clear();
        manager.stop();
        assertEquals(Arrays.asList("onSync 0 [2/Bedroom/10.0.0.2]", "onLocalAddToCloud [1/Living room/10.0.0.1]"), events);
    }

    @Test
    public void localAddUnderKnownUidReplacesDevice() {
        cloud.stop(0);
        LelinkDeviceManagerImpl manager = manager();
        manager.addDevices(a, b);
        // Uid 1 comes again with a new name and ip; the local merge keeps its first place, so
        // Kitchen comes before Bedroom.
        manager.addDevices(new LelinkServiceInfo("1", "Kitchen", "10.0.0.3"));
        events.clear();
        manager.stop();
        assertEquals(Arrays.asList("onSync 1 [1/Kitchen/10.0.0.3, 2/Bedroom/10.0.0.2]"), events);
    }

    @Test
    public void unreadableLocalStoreIsReadOnceAndDropped() {
        cloud.stop(0);
        // "1" has no tab, so fromLines throws and the local read reports code 0 with a null list;
        // no callback is expected to reach the listener, even on stop.
        RuntimeEnvironment.getApplication().getSharedPreferences("lelink_devices", 0).edit().putString("devices", "1").commit();
        manager().stop();
        assertEquals(Arrays.asList(), events);
    }

    @Test
    public void callbacksWithoutListenerAreDroppedNotQueued() {
        cloud.stop(0);
        LelinkDeviceManagerImpl unheard = new LelinkDeviceManagerImpl(RuntimeEnvironment.getApplication());
        unheard.addDevices(a);
        unheard.stop();
        // Nothing from the manager without a listener may show up later; this manager is expected
        // to find the local store empty.
        manager().stop();
        assertEquals(Arrays.asList("onSync 1 []"), events);
    }
}
