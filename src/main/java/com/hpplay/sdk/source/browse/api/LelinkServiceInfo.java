/*
 * Holds one cast device and turns lists of devices into, and back from, the text both repositories
 * store and send. toString gives uid/name/ip, the form the tests compare against.
 */
package com.hpplay.sdk.source.browse.api;

import java.util.ArrayList;
import java.util.List;

/**
 * One cast device. Both repositories store and send it as one line, uid, name and ip split by tabs.
 */
public class LelinkServiceInfo {
    private final String uid;
    private final String name;
    private final String ip;

    public LelinkServiceInfo(String uid, String name, String ip) {
        this.uid = uid;
        this.name = name;
        this.ip = ip;
    }

    public String getUid() {
        return uid;
    }

    /** Reads one device a line; blank lines are skipped. */
    public static List<LelinkServiceInfo> fromLines(String text) {
        List<LelinkServiceInfo> devices = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.isEmpty()) {
                // The -1 limit keeps empty trailing fields, so "1\tA\t" gives an empty ip. A line
                // with fewer than two tabs throws ArrayIndexOutOfBoundsException, and fields past
                // the third are ignored.
                String[] values = line.split("\t", -1);
                devices.add(new LelinkServiceInfo(values[0], values[1], values[2]));
            }
        }
        return devices;
    }

    public static String toLines(Iterable<LelinkServiceInfo> devices) {
        StringBuilder text = new StringBuilder();
        for (LelinkServiceInfo device : devices) {
            // Every line ends in a newline, so no devices give an empty string; a tab or newline
            // inside a field would not read back as the same device.
            text.append(device.uid).append('\t').append(device.name).append('\t').append(device.ip).append('\n');
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return uid + "/" + name + "/" + ip;
    }
}
