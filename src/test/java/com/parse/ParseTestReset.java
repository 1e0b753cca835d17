package com.parse;

/**
 * Robolectric keeps static state between tests while each test starts a new MyApplication,
 * whose Parse.initialize may run once per JVM: this undoes it after each test, as Parse.destroy
 * would without stopping the offline queue, which may still be starting on another thread.
 */
public class ParseTestReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
