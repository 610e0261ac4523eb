/*
 * Runs on the UI thread after applyChanges removes the busy rule (code 8) without adding it back.
 * It empties the activity's busyNumber, clears busyEnabled, unchecks the switch to match and shows
 * the disabled subtitle.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * task to disable the UI for 'busy' rule
 */
class DisableBusyUiTask extends RunnableTask
{
    final CallForwardingDialog dialog;
    
    DisableBusyUiTask(CallForwardingDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public void doRun()
    {
        this.dialog.activity.busyNumber = "";
        this.dialog.activity.busyEnabled = false;
        this.dialog.activity.busySwitch.setChecked(this.dialog.activity.busyEnabled);
        this.dialog.activity.busySubtitle.setText(this.dialog.activity.getString(R.string.settings_call_forwarding_disabled));
    }
}
