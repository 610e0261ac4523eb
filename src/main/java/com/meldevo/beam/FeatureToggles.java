package com.meldevo.beam;

import android.content.Context;

/**
 * The user's feature switches that UiCommons asks about. They are the settings that
 * ChatSettingsHelper keeps (SettingsChatFileShareActivity's screen): wake up the screen, open
 * images and videos in the app's own viewers.
 */
public final class FeatureToggles {

    private FeatureToggles() {
    }

    public static boolean isScreenWakeEnabled(Context context) {
        return ChatSettingsHelper.isWakeUpScreen(context);
    }

    public static boolean isPhotoViewerEnabled(Context context) {
        return ChatSettingsHelper.isImageViewerEnabled(context);
    }

    public static boolean isVideoPlayerEnabled(Context context) {
        return ChatSettingsHelper.isVideoViewerEnabled(context);
    }
}
