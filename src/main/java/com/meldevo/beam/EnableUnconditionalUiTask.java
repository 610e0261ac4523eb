/*
 * Runs on the UI thread after applyChanges adds the type 900 rule (code 1) again. It stores the
 * entered text, formatted by PhoneFormatter, as unconditionalNumber, sets unconditionalEnabled and
 * checks the switch.
 */
package com.meldevo.beam;

import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * task to enable the UI for 'unconditional forwarding' rule
 */
class EnableUnconditionalUiTask extends RunnableTask
{
    final CallForwardingDialog dialog;
    final String number;
    
    EnableUnconditionalUiTask(CallForwardingDialog parent, String number)
    {
        this.dialog = parent;
        this.number = number;
    }
    
    @Override
    public void doRun()
    {
        this.dialog.activity.unconditionalNumber = PhoneFormatter.format(this.number);
        this.dialog.activity.unconditionalEnabled = true;
        this.dialog.activity.unconditionalSwitch.setChecked(this.dialog.activity.unconditionalEnabled);
        // The subtitle is the enabled format string filled with the formatted number stored above.
        this.dialog.activity.unconditionalSubtitle.setText(String.format(this.dialog.activity.getString(R.string.settings_call_forwarding_enabled), this.dialog.activity.unconditionalNumber));
    }
}
