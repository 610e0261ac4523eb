/*
 * Runs on the UI thread after applyChanges adds the busy rule (code 8) again. It stores the
 * entered text, formatted by PhoneFormatter, as busyNumber, sets busyEnabled, checks the switch
 * and shows the enabled subtitle.
 */
package com.meldevo.beam;

import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * task to enable the UI for 'busy' rule
 */
class EnableBusyUiTask extends RunnableTask
{
    final CallForwardingDialog dialog;
    final String number;
    
    EnableBusyUiTask(CallForwardingDialog parent, String number)
    {
        this.dialog = parent;
        this.number = number;
    }
    
    @Override
    public void doRun()
    {
        this.dialog.activity.busyNumber = PhoneFormatter.format(this.number);
        this.dialog.activity.busyEnabled = true;
        this.dialog.activity.busySwitch.setChecked(this.dialog.activity.busyEnabled);
        // The enabled string is a format whose single argument is the formatted number just
        // stored.
        this.dialog.activity.busySubtitle.setText(String.format(this.dialog.activity.getString(R.string.settings_call_forwarding_enabled), this.dialog.activity.busyNumber));
    }
}
