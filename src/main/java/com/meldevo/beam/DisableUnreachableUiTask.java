/*
 * Runs on the UI thread after applyChanges removes the type 901 rule (code 4) without adding it
 * back. It empties the activity's unreachableNumber, clears unreachableEnabled, unchecks the
 * switch to match and shows the disabled subtitle.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * task to disable the UI for 'unreachable' rule
 */
class DisableUnreachableUiTask extends RunnableTask
{
    final CallForwardingDialog dialog;
    
    DisableUnreachableUiTask(CallForwardingDialog parent)
    {
        this.dialog = parent;
    }
    
    @Override
    public void doRun()
    {
        this.dialog.activity.unreachableNumber = "";
        this.dialog.activity.unreachableEnabled = false;
        this.dialog.activity.unreachableSwitch.setChecked(dialog.activity.unreachableEnabled);
        this.dialog.activity.unreachableSubtitle.setText(dialog.activity.getString(R.string.settings_call_forwarding_disabled));
    }
}
