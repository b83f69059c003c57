/*
 * Callback through which both repositories report their reads, their adds and the stored devices
 * to send to the cloud.
 */
package com.hpplay.sdk.source.devicemgr.repository;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

/** Code 1 is success, 0 failure. */
public interface RepositoryListener {
    void onSync(int code, List<LelinkServiceInfo> devices);

    void onAdd(int code, LelinkServiceInfo... devices);

    void onLocalAddToCloud(List<LelinkServiceInfo> devices);
}
