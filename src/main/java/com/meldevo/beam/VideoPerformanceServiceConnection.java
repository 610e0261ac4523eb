/*
 * Binds the video performance settings screen to the monitoring service: on connect it stores the
 * service interface on the activity and posts a UI refresh, and on disconnect it clears that
 * reference.
 */
package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.settings.MonitoringStub;
import com.meldevo.beam.app.BeamApp;

class VideoPerformanceServiceConnection
implements ServiceConnection {
    final SettingsVideoPerformanceActivity activity;

    VideoPerformanceServiceConnection(SettingsVideoPerformanceActivity act) {
        this.activity = act;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.videoSession = MonitoringStub.asInterface(service);
        // The refresh is posted rather than run here, so it runs on the handler's thread after
        // videoSession has been set.
        BeamApp.getInstance().getHandler().post(new VideoPerformanceBindTask(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After this, videoSession is null until the next connect, so readers of it must allow for
        // null.
        this.activity.videoSession = null;
    }
}
