/*
 * Stand-in for Crashlytics (crash reporting), which no registry here serves: its log lines go to
 * logcat. Like the real kit, it refuses to log before Fabric.with has started it.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        if (!Fabric.isInitialized()) {
            throw new IllegalStateException("Crashlytics is not started: call Fabric.with first");
        }
        Log.d(tag, msg);
    }
}
