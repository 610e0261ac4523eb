package com.meldevo.portal.android;

/**
 * Implemented by the application object. Screens report their creation and start to it and read
 * the file transfer folder from it.
 */
public interface OblafenServiceCallback {
    void onActivityCreate(ActivityHost activity);
    void onActivityStart(ActivityHost activity);
    String getFtFolderPath();
}
