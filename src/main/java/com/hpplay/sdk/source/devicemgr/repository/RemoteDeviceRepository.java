/*
 * Reads and adds devices over HTTP at serverUrl + "/devices": GET fetches all devices and POST
 * sends device lines to add. Each outcome goes to the listener with code 1 or 0. serverUrl is
 * static, so all instances and tests share it, and the listener must be set before any call.
 */
package com.hpplay.sdk.source.devicemgr.repository;

import android.content.Context;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The devices in the device cloud at serverUrl + "/devices", one device line each. */
public class RemoteDeviceRepository {
    private static final String TAG = "RemoteDeviceRepository";
    /** The device cloud's base URL, set by the caller. While it is null every call fails. */
    public static String serverUrl;
    private RepositoryListener listener;

    public RemoteDeviceRepository(Context context) {
    }

    public void setListener(RepositoryListener listener) {
        this.listener = listener;
    }

    public void syncDevices() {
        try {
            // Only IOException is caught: a 200 answer holding a line with fewer than three fields
            // throws out of fromLines to the caller.
            listener.onSync(1, LelinkServiceInfo.fromLines(request("GET", null)));
        } catch (IOException e) {
            LeLog.i(TAG, "syncDevices failure " + e);
            listener.onSync(0, null);
        }
    }

    public void addDevices(LelinkServiceInfo... devices) {
        try {
            // The response body is ignored; reaching the next line means the cloud answered 200.
            request("POST", LelinkServiceInfo.toLines(Arrays.asList(devices)));
            listener.onAdd(1, devices);
        } catch (IOException e) {
            LeLog.i(TAG, "addDevices failure " + e);
            listener.onAdd(0, devices);
        }
    }

    /**
     * Any status but 200 throws, 201 and 204 included, as do a null serverUrl and connection
     * errors such as a refused port. Bodies are UTF-8 both ways, and disconnect in finally runs on
     * every path.
     */
    private String request(String method, String body) throws IOException {
        if (serverUrl == null) {
            throw new IOException("no device cloud set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/devices").openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != 200) {
                throw new IOException("status " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
