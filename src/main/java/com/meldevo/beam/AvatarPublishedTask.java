package com.meldevo.beam;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Timer task run after the avatar was published: the screen's progress is closed on the UI thread.
 */
class AvatarPublishedTask extends TimerTask {

    final ProfileListFragment screen;

    AvatarPublishedTask(ProfileListFragment screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        Activity activity = screen.getActivity();
        if (activity != null) {
            // The timer thread can't touch views, so the step is posted to the UI thread.
            activity.runOnUiThread(new AvatarUploadSuccessTask(screen));
        }
    }
}
