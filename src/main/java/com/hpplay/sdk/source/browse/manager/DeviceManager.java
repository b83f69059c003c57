/*
 * Contract of a device manager: callers add devices and stop or release it, and it reports devices
 * through one DeviceListener, whose onSync code names the source rather than success as in
 * RepositoryListener.
 */
package com.hpplay.sdk.source.browse.manager;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

public interface DeviceManager {
    void setListener(DeviceListener listener);

    void addDevices(LelinkServiceInfo... devices);

    void stop();

    void release();

    interface DeviceListener {
        /** Code 1: the devices come from the local store; code 0: from the device cloud. */
        void onSync(int code, List<LelinkServiceInfo> devices);

        void onAddDevice(LelinkServiceInfo... devices);

        /** The locally stored devices, to be added to the cloud. */
        void onLocalAddToCloud(List<LelinkServiceInfo> devices);
    }
}
