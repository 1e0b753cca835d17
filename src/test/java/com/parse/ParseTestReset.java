package com.parse;

/**
 * Robolectric keeps static state between tests while each test starts a new MyApplication,
 * whose Parse.initialize may run once per JVM: this undoes it after each test.
 */
public class ParseTestReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
