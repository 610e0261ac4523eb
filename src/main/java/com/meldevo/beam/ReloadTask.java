/*
 * A task that, when run, asks the ProfileListFragment to update its shown publish time.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ReloadTask extends RunnableTask {
    final ProfileListFragment screen;

    ReloadTask(ProfileListFragment screen) {
        this.screen = screen;
    }

    @Override
    public void doRun() {
        screen.updatePublishTime();
    }
}
