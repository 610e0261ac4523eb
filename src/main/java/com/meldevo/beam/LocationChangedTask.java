/*
 * On a location update, refreshes the displayed location only when action is 0 and mode is 1; any
 * other combination is only logged.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class LocationChangedTask extends RunnableTask {
    final MyLocationActivity activity;

    LocationChangedTask(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        Log.log("MyLocationActivity: onLocationChanged: action=", this.activity.action, ", locType=", this.activity.mode);
        if (this.activity.action == 0 && this.activity.mode == 1) {
            this.activity.refreshLocation();
        }
    }
}
