/*
 * Runs the profile reload at most once per statusLoaded cycle. Under ProfileListFragment.lock it
 * checks and sets statusLoaded, and only the run that changed it from false goes on. That run
 * notifies the presence controller with no buddy and then runs RefreshProfileTask inline.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import oblafen.buddylist.Buddy;

class ResumeRefreshTask extends RunnableTask {
    final ProfileListFragment screen;

    ResumeRefreshTask(ProfileListFragment screen) {
        this.screen = screen;
    }

    @Override
    public void doRun() {
        boolean reload_profile = false;
        // The check and the set happen under one lock, so two concurrent runs cannot both see
        // false. The reload itself runs after the lock is released.
        synchronized (ProfileListFragment.lock) {
            if (!screen.statusLoaded) {
                screen.statusLoaded = true;
                reload_profile = true;
            }
        }
        if (reload_profile) {
            Log.log("ProfileVcardSocialScreen", " onResume: refreshing profile");
            PresenceController.getInstance().onPresenceInfo((Context) screen.getActivity(), (Buddy) null);
            // doRun is called directly, so the refresh runs on this thread instead of being
            // scheduled.
            new RefreshProfileTask(screen).doRun();
        }
    }
}
