/*
 * Stand-in for the Fabric SDK (crash reporting), which no registry here serves: with() starts the
 * kits it is given, after which Crashlytics.log works. Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    static boolean started = false;

    public static Fabric with(Context context, Object... kits) {
        started = true;
        Log.d("Fabric", "started with " + kits.length + " kit(s) for " + context.getPackageName());
        return new Fabric();
    }

    public static boolean isInitialized() {
        return started;
    }
}
