// Stand-in for Fabric Answers (not served on Maven Central): logEvent writes the event to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logEvent(String event) {
        Log.i("Answers", event);
    }
}
