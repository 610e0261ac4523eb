/*
 * Runs on the UI thread after applyChanges removes the type 900 rule (code 1) without adding it
 * back. It empties the activity's unconditionalNumber, clears unconditionalEnabled, unchecks the
 * switch to match and shows the disabled subtitle.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * task to disable the UI for 'unconditional forwarding' rule
 */
class DisableUnconditionalUiTask extends RunnableTask
{
    final CallForwardingDialog dialog;
    
    DisableUnconditionalUiTask(CallForwardingDialog parent)
    {
        this.dialog = parent;
    }
    
    @Override
    public void doRun()
    {
        this.dialog.activity.unconditionalNumber = "";
        this.dialog.activity.unconditionalEnabled = false;
        this.dialog.activity.unconditionalSwitch.setChecked(dialog.activity.unconditionalEnabled);
        this.dialog.activity.unconditionalSubtitle.setText(dialog.activity.getString(R.string.settings_call_forwarding_disabled));
    }
}
