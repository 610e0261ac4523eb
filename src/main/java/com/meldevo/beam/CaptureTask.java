/*
 * A deferred step that, when run, passes the fragment's activity and the fragment itself to
 * UiCommons.attachClickListener.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class CaptureTask extends RunnableTask {
    final ProfileListFragment screen;

    CaptureTask(ProfileListFragment screen) {
        this.screen = screen;
    }

    @Override
    public void doRun() {
        UiCommons.attachClickListener(screen.getActivity(), screen);
    }
}
