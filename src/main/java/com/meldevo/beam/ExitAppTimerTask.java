/*
 * Timer job that shuts the app down from the sign-in activity, stopping the service first when
 * asked to. Both flags are fixed at construction, and keepLogin only matters when clearSession is
 * true, because it is only passed to killService.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;

import java.util.TimerTask;

class ExitAppTimerTask extends TimerTask {

    private final boolean clearSession;
    private final boolean keepLogin;
    private final SignInServiceActivity activity;

    public ExitAppTimerTask(SignInServiceActivity activity, final boolean clearSession, final boolean keepLogin) {
        this.clearSession = clearSession;
        this.keepLogin = keepLogin;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Log.logToSinks("SignInServiceActivity: ExitApp: run:");
            if (clearSession) {
                // A failed killService is printed and ignored, so the exit below still runs.
                try {
                    BeamApp.getInstance().killService(keepLogin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BeamApp.exitApp((Activity) activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
