/*
 * Writes info messages to the Android log under the given tag.
 */
package com.hpplay.common.utils;

import android.util.Log;

public final class LeLog {
    private LeLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
