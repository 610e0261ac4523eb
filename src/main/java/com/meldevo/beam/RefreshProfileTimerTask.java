/*
 * Timer task that refreshes ProfileVcardActivity's profile views by posting RefreshProfileUiTask
 * to the UI thread, because timer callbacks run on the timer's own thread.
 */
package com.meldevo.beam;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class RefreshProfileTimerTask extends TimerTask {
    /**
     * Held weakly so a pending timer does not keep a finished activity in memory; once the
     * activity is collected, run does nothing.
     */
    private final WeakReference<ProfileVcardActivity> activityRef;

    public RefreshProfileTimerTask(ProfileVcardActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void run() {
        ProfileVcardActivity a = this.activityRef.get();
        if (a != null) {
            a.runOnUiThread(new RefreshProfileUiTask(this, a));
        }
    }
}
