/*
 * Pushes a changed buddy array to the chat screen. The top bar gets it while the activity is not
 * finishing, and the current fragment also gets it when it is a ContactCardFragment.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import oblafen.buddylist.Buddy;

class BuddyUpdateTask extends RunnableTask {
    
    final Buddy[] buddies;
    final ChatActivity activity;
    
    BuddyUpdateTask(ChatActivity activity, Buddy[] buddies) {
        this.activity = activity;
        this.buddies = buddies;
    }
    
    @Override
    public void doRun() {
        if (activity != null && !activity.isFinishing()) {
            activity.topBarView.onBuddiesChanged(buddies);
        }
        // This check runs regardless of the isFinishing test above.
        if (activity.getCurrentFragment() != null
                && activity.getCurrentFragment() instanceof ContactCardFragment) {
            ((ContactCardFragment) activity.getCurrentFragment())
                    .onBuddiesUpdated(buddies);
        }
    }
}
