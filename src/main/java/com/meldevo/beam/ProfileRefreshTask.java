/*
 * The first half of a profile refresh. It reloads the shared ProfileFragment.profile from the
 * app's profile, then hands ProfileRefreshUiTask to the UI thread of the tracker's current
 * activity.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ProfileRefreshTask extends RunnableTask {
    final ProfileFragment screen;

    ProfileRefreshTask(ProfileFragment screen) {
        this.screen = screen;
    }

    @Override
    public void doRun() {
        ProfileFragment.profile = BeamApp.getInstance().getMyProfile().getProfile();
        Activity activity = ActivityTracker.getCurrentActivity();
        // With no current activity, nothing is posted. The views keep their old content even
        // though the static profile has already been updated.
        if (activity != null) {
            Log.log("ProfileVcardScreen: RefreshUI: run:");
            activity.runOnUiThread(new ProfileRefreshUiTask(screen));
        }
    }
}
