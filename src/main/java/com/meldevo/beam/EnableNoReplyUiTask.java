/*
 * Runs on the UI thread after applyChanges adds the type 902 rule (code 16) again. It stores the
 * entered text, formatted by PhoneFormatter, as unansweredNumber, sets unansweredEnabled and
 * checks the switch.
 */
package com.meldevo.beam;

import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * task to enable the UI for 'no reply' rule
 */
class EnableNoReplyUiTask extends RunnableTask
{
    final CallForwardingDialog dialog;
    final String number;
    
    EnableNoReplyUiTask(CallForwardingDialog parent, String number)
    {
        this.dialog = parent;
        this.number = number;
    }
    
    @Override
    public void doRun()
    {
        this.dialog.activity.unansweredNumber = PhoneFormatter.format(this.number);
        this.dialog.activity.unansweredEnabled = true;
        this.dialog.activity.unansweredSwitch.setChecked(this.dialog.activity.unansweredEnabled);
        // The subtitle is the enabled format string filled with the formatted number stored above.
        this.dialog.activity.unansweredSubtitle.setText(String.format(
                this.dialog.activity.getString(R.string.settings_call_forwarding_enabled), this.dialog.activity.unansweredNumber));
    }
}
