/* Stand-in for the Facebook SDK's FacebookSdk: tells whether the SDK has been started in this app. */
package com.facebook;

public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /* The stand-in's own: called by AppEventsLogger.activateApp (another package) to mark the SDK started. */
    public static void markInitialized() {
        initialized = true;
    }
}
