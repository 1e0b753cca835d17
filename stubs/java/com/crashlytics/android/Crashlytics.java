// Stand-in for Fabric Crashlytics (com.crashlytics.android, not served on Maven Central):
// getInstance().core gives a CrashlyticsCore that writes reported exceptions to the log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }
}
