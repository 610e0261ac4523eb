/*
 * Runs on the UI thread after applyChanges removes the type 902 rule (code 16) without adding it
 * back. It empties unansweredNumber, clears unansweredEnabled, unchecks the switch to match and
 * shows the disabled subtitle.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * disables the UI for 'no reply' rule
 */
class DisableNoReplyUiTask extends RunnableTask 
{
    final CallForwardingDialog dialog;
    
    DisableNoReplyUiTask(CallForwardingDialog parent)
    {
        this.dialog = parent;
    }
    
    @Override
    public void doRun()
    {
        this.dialog.activity.unansweredNumber = "";
        this.dialog.activity.unansweredEnabled = false;
        this.dialog.activity.unansweredSwitch.setChecked(this.dialog.activity.unansweredEnabled);
        this.dialog.activity.unansweredSubtitle.setText(dialog.activity.getString(R.string.settings_call_forwarding_disabled));
    }
    
}
