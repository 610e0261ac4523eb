/*
 * Refreshes the show-group button, then either shows group locations with the stored flag while a
 * group is shown, or redraws the display with refreshDisplay(false).
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class MapStateTask extends RunnableTask {
    final boolean flag;
    final MyLocationActivity activity;

    MapStateTask(MyLocationActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void doRun() {
        activity.refreshShowGroupButton();
        if (activity.showingGroup) {
            activity.showGroupLocations(this.flag);
        } else {
            activity.refreshDisplay(false);
        }
    }
}
