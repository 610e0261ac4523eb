package com.meldevo.avatar.publish;

/**
 * Told how an avatar publication goes: progress (a string resource id), the end of the progress
 * display, then success or failure.
 */
public interface AvatarPublishListener {

    void onPublishSuccess();

    void onPublishFailed();

    void onPublishProgress(int progressMessage);

    void dismissProgress();
}
