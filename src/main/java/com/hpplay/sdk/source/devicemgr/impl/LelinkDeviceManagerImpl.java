/*
 * Keeps a device list in a remote repository with a local repository as fallback, and reports
 * results to one DeviceListener. Adds and syncs go to the remote repository first.
 * RemoteRepositoryListener forwards successes to the listener and, on failure, repeats the add or
 * read against the local repository, whose results LocalRepositoryListener forwards in turn. After
 * a successful remote sync, the local repository is asked to sync its devices to the cloud. Both
 * repository listeners reach the manager only through weak references, and they drop every event
 * when no DeviceListener is set.
 */
package com.hpplay.sdk.source.devicemgr.impl;

import android.content.Context;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.manager.DeviceManager;
import com.hpplay.sdk.source.devicemgr.repository.LocalDeviceRepository;
import com.hpplay.sdk.source.devicemgr.repository.RemoteDeviceRepository;
import com.hpplay.sdk.source.devicemgr.repository.RepositoryListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LelinkDeviceManagerImpl implements DeviceManager {
    private static final String TAG = "LelinkDeviceManagerImpl";
    /**
     * Set through setListener and read at each callback, so events that arrive while it is null
     * are logged and discarded rather than queued.
     */
    private DeviceManager.DeviceListener listener;
    private Context context;
    private List<LelinkServiceInfo> serviceList;
    private RemoteDeviceRepository remoteRepository;
    private LocalDeviceRepository localRepository;

    private static class LocalRepositoryListener implements RepositoryListener {
        /**
         * The weak reference lets the repository hold this listener without keeping the manager
         * reachable. Once the manager is collected, each callback logs and returns.
         */
        private WeakReference<LelinkDeviceManagerImpl> implRef;

        LocalRepositoryListener(LelinkDeviceManagerImpl lelinkDeviceManagerImpl) {
            this.implRef = new WeakReference<>(lelinkDeviceManagerImpl);
        }

        @Override
        public void onSync(int code, List<LelinkServiceInfo> devices) {
            if (this.implRef == null) {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener Reference is null");
                return;
            }
            LelinkDeviceManagerImpl lelinkDeviceManager = this.implRef.get();
            if (lelinkDeviceManager == null) {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener lelinkDeviceManager is null");
                return;
            }
            if (lelinkDeviceManager.listener == null) {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener listener is null");
                return;
            }
            // Code 1 is treated as success and any other value as failure. The list is forwarded
            // with 1 as the first argument, which marks it as read from the local repository; the
            // remote path passes 0 instead.
            if (code == 1) {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener onSync success callback caller:" + devices);
                lelinkDeviceManager.listener.onSync(1, devices);
            } else {
                // A failed local read is only logged. Reading again would fail the same way.
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener onSync failure,abandon");
            }
        }

        @Override
        public void onAdd(int code, LelinkServiceInfo... devices) {
            if (this.implRef == null) {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener Reference is null");
                return;
            }
            LelinkDeviceManagerImpl lelinkDeviceManager = this.implRef.get();
            if (lelinkDeviceManager == null) {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener lelinkDeviceManager is null");
                return;
            }
            if (lelinkDeviceManager.listener == null) {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener listener is null");
                return;
            }
            // Nothing else is tried after a failed local add, because this is the last step after
            // a failed remote add.
            if (code == 1) {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener onAdd success callback caller:" + devices);
                lelinkDeviceManager.listener.onAddDevice(devices);
            } else {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener addDevice failure,abandon");
            }
        }

        @Override
        public void onLocalAddToCloud(List<LelinkServiceInfo> devices) {
            if (this.implRef == null) {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener onLocalAddToCloud Reference is null");
                return;
            }
            LelinkDeviceManagerImpl lelinkDeviceManager = this.implRef.get();
            if (lelinkDeviceManager == null) {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener onLocalAddToCloud lelinkDeviceManager is null");
                return;
            }
            // Unlike onSync and onAdd, there is no result code here: the devices are forwarded
            // whenever a listener is set.
            if (lelinkDeviceManager.listener == null) {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener onLocalAddToCloud listener is null");
            } else {
                LeLog.i("LelinkDeviceManagerImpl", "LocalRepositoryListener onLocalAddToCloud onAdd success callback caller:" + devices);
                lelinkDeviceManager.listener.onLocalAddToCloud(devices);
            }
        }
    }

    /**
     * Receives remote repository results and supplies the fallback to the local repository when a
     * remote call reports failure.
     */
    private static class RemoteRepositoryListener implements RepositoryListener {
        private WeakReference<LelinkDeviceManagerImpl> implRef;

        RemoteRepositoryListener(LelinkDeviceManagerImpl lelinkDeviceManagerImpl) {
            this.implRef = new WeakReference<>(lelinkDeviceManagerImpl);
        }

        @Override
        public void onSync(int code, List<LelinkServiceInfo> devices) {
            if (this.implRef == null) {
                LeLog.i("LelinkDeviceManagerImpl", "RemoteRepositoryListener Reference is null");
                return;
            }
            LelinkDeviceManagerImpl lelinkDeviceManager = this.implRef.get();
            if (lelinkDeviceManager == null) {
                LeLog.i("LelinkDeviceManagerImpl", "RemoteRepositoryListener lelinkDeviceManager is null");
                return;
            }
            // Returning here also skips the local fallback below, so with no listener set a failed
            // remote sync never triggers a local read.
            if (lelinkDeviceManager.listener == null) {
                LeLog.i("LelinkDeviceManagerImpl", "RemoteRepositoryListener listener is null");
                return;
            }
            // On success the listener gets the remote list tagged 0, and then the local repository
            // is asked to sync its devices to the cloud. On failure, for example code 0, the local
            // repository is read instead, and LocalRepositoryListener.onSync forwards a successful
            // local result tagged 1.
            if (code == 1) {
                LeLog.i("LelinkDeviceManagerImpl", "RemoteRepositoryListener onSync success callback caller:" + devices);
                lelinkDeviceManager.listener.onSync(0, devices);
                lelinkDeviceManager.localRepository.syncLocalToCloud();
            } else {
                LeLog.i("LelinkDeviceManagerImpl", "RemoteRepositoryListener onSync failure,read local repository");
                lelinkDeviceManager.localRepository.readDevices();
            }
        }

        @Override
        public void onAdd(int code, LelinkServiceInfo... devices) {
            if (this.implRef == null) {
                LeLog.i("LelinkDeviceManagerImpl", "RemoteRepositoryListener Reference is null");
                return;
            }
            LelinkDeviceManagerImpl lelinkDeviceManager = this.implRef.get();
            if (lelinkDeviceManager == null) {
                LeLog.i("LelinkDeviceManagerImpl", "RemoteRepositoryListener lelinkDeviceManager is null");
                return;
            }
            if (lelinkDeviceManager.listener == null) {
                LeLog.i("LelinkDeviceManagerImpl", "RemoteRepositoryListener listener is null");
                return;
            }
            // A failed remote add is retried on the local repository with the same devices. A
            // local success then reaches the listener through LocalRepositoryListener.onAdd.
            if (code == 1) {
                LeLog.i("LelinkDeviceManagerImpl", "RemoteRepositoryListener onAdd success callback caller：" + devices);
                lelinkDeviceManager.listener.onAddDevice(devices);
            } else {
                LeLog.i("LelinkDeviceManagerImpl", "RemoteRepositoryListener onAdd failure,add local repository");
                lelinkDeviceManager.localRepository.addDevices(devices);
            }
        }

        /**
         * Cloud-sync reports from the remote repository are ignored; only the local repository's
         * report is forwarded.
         */
        @Override
        public void onLocalAddToCloud(List<LelinkServiceInfo> devices) {
        }
    }

    /**
     * Wires each repository to its own listener before the local init() runs, so any callback
     * raised from init already has a receiver.
     */
    public LelinkDeviceManagerImpl(Context context) {
        this.context = context;
        this.serviceList = new CopyOnWriteArrayList<>();
        this.remoteRepository = new RemoteDeviceRepository(this.context);
        this.remoteRepository.setListener(new RemoteRepositoryListener(this));
        this.localRepository = new LocalDeviceRepository(this.context);
        this.localRepository.setListener(new LocalRepositoryListener(this));
        this.localRepository.init();
    }

    @Override
    public void setListener(DeviceManager.DeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public void addDevices(LelinkServiceInfo... devices) {
        this.remoteRepository.addDevices(devices);
    }

    @Override
    public void stop() {
        this.remoteRepository.syncDevices();
    }

    @Override
    public void release() {
    }
}
