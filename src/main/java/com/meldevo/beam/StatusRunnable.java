package com.meldevo.beam;

import android.view.View;

import com.technologyservices.cme.R;

/**
 * Refreshes the probe mode status every five seconds by reposting itself on the activity's
 * handler.
 */
class StatusRunnable implements Runnable {
    final ProbesModeActivity activity;

    StatusRunnable(ProbesModeActivity probesModeActivity) {
        activity = probesModeActivity;
    }

    @Override
    public void run() {
        // With test mode enabled, a closed test shows ON and an open test shows RUNNING. With test
        // mode disabled, the views stay as they are.
        if (activity.testModeController != null && activity.testModeController.isTestClosed()
                && activity.testModeController.isTestModeEnable()) {
            // Show ON state.
            activity.onStatusLabel.setVisibility(View.VISIBLE);
            activity.offStatusLabel.setVisibility(View.INVISIBLE);
            activity.runningStatusLabel.setVisibility(View.INVISIBLE);
            activity.progressSpinner.setVisibility(View.VISIBLE);
            activity.enableButton.setVisibility(View.GONE);
            activity.disableButton.setVisibility(View.VISIBLE);
            activity.abortButton.setVisibility(View.GONE);
        } else if (activity.testModeController != null && !activity.testModeController.isTestClosed()
                && activity.testModeController.isTestModeEnable()) {
            // Show RUNNING state while test is running.
            activity.onStatusLabel.setVisibility(View.INVISIBLE);
            activity.offStatusLabel.setVisibility(View.INVISIBLE);
            activity.runningStatusLabel.setVisibility(View.VISIBLE);
            activity.progressSpinner.setVisibility(View.VISIBLE);
            activity.enableButton.setVisibility(View.GONE);
            activity.disableButton.setVisibility(View.GONE);
            activity.abortButton.setVisibility(View.VISIBLE);
            // Also append the name of the running script
            activity.runningStatusLabel.setText(
                    activity.getContext().getString(R.string.beam_settings_probes_mode_status_running)
                    + " " + activity.testModeController.getXMLFileName());
        }

        // While test mode is on, each pass answers any ringing call and passes the caller's remote
        // URI to placeHdCall.
        if (activity.testModeController != null && activity.testModeController.isTestModeEnable()) {
            // Answer any ringing call.
            activity.ringingCall = activity.telephonyController.getRingingCall();
            if (activity.ringingCall != null) {
                activity.telephonyController.answerCall(true, false);
                String callId = activity.ringingCall.getRemoteURI();
                try {
                    DialerInCallActivity.placeHdCall(activity.getContext(), callId, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Reposted every time, so polling continues until this callback is removed from the
        // handler.
        activity.handler.postDelayed(activity.statusUpdater, 5000);
    }
}
