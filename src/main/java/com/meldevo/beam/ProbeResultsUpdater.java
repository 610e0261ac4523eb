package com.meldevo.beam;

import android.view.View;

import com.technologyservices.cme.R;

/**
 * Polls the test case once a second until it is done, then switches the screen to its finished
 * state.
 */
class ProbeResultsUpdater implements Runnable {
    final ProbesProgressActivity activity;

    ProbeResultsUpdater(ProbesProgressActivity progressActivity) {
        activity = progressActivity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        // An aborted test stops the polling and leaves the views unchanged.
        if (!activity.testCase.isTestAborted()) {
            if (activity.testCase.isTestDone()) {
                activity.stopButton.setEnabled(false);
                activity.finishButton.setEnabled(true);

                activity.spinner.setVisibility(View.GONE);
                activity.abortIcon.setVisibility(View.GONE);
                activity.doneIcon.setVisibility(View.VISIBLE);
                // Reset before reuse so the animation replays from the start.
                activity.fadeInAnimation.reset();
                activity.resultTextView.setVisibility(View.VISIBLE);
                activity.resultArrow.setImageResource(R.drawable.contacts_row_arrow_down);
                activity.resultTextView.setAnimation(activity.fadeInAnimation);
                activity.fadeInAnimation.startNow();
                activity.resultExpanded = true;

                // Show the JSON test results.
                activity.jsonResult = activity.testCase.getJsonTestResults()[1];
                activity.resultTextView.setText(activity.jsonResult);

                // Update the title message.
                activity.progressTitle.setText(activity.getResources().getString(R.string.beam_settings_probes_prog_msg_done));
            } else {
                // Reposted before the results are read, so polling continues every second until
                // the test is done or aborted.
                activity.handler.postDelayed(activity.updateTask, 1000);
                activity.jsonResult = activity.testCase.getJsonTestResults()[1];
                activity.resultTextView.setText(activity.jsonResult);
            }
        }
    }
}
