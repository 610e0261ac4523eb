/*
 * Puts the sign-in progress message into the activity's progressText once and colors the view it
 * currently shows, cast to TextView; the progressTextShown flag makes later runs do nothing.
 */
package com.meldevo.beam;

import android.widget.TextView;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class SignInProgressTextTask extends RunnableTask {

    final SignInServiceActivity activity;

    SignInProgressTextTask(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        if (!activity.progressTextShown) {
            activity.progressText.setText(activity.getString(R.string.service_signin_progress));
            ((TextView) activity.progressText.getCurrentView()).setTextColor(activity.getResources().getColor(R.color.service_signin_text));
            // The flag is set last, so if an earlier step throws it stays false.
            activity.progressTextShown = true;
        }
    }

}
