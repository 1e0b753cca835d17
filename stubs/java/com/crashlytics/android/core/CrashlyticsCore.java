// Stand-in for Fabric's CrashlyticsCore (not served on Maven Central): logException writes the
// exception to the log instead of reporting it.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    public void logException(Throwable throwable) {
        Log.e("Crashlytics", String.valueOf(throwable.getMessage()), throwable);
    }
}
