package com.meldevo.portal.android;

/**
 * Implemented by the application object. Screens register with it and read the server URL from it.
 */
public interface OblafenServiceCallback {
    void registerActivity(ActivityHost activity);
    void unregisterActivity(ActivityHost activity);
    String getServerUrl();
}
