/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics): not served, so this keeps only the
 * members the app calls. Nothing is uploaded: log lines go to the local Android log.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public CrashlyticsCore getCore() {
        return core;
    }

    /** Writes the message to the local log when a kit is set up through Fabric and not disabled. */
    public static void log(String msg) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit == null || kit.core.isDisabled()) {
            return;
        }
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            if (core == null) {
                core = new CrashlyticsCore.Builder().build();
            }
            return new Crashlytics(core);
        }
    }
}
