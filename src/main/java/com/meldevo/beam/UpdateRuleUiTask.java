/*
 * Runs on the UI thread after UpdateRuleTask and applies its result to the activity's fields and
 * views for the dialog's forwarding type: 900, 901, 902, or any other value for the busy rule.
 * When enabled is true the rule was removed, so the flag is cleared, the number emptied, the
 * switch unchecked and the disabled subtitle shown. When it is false the rule was added, so the
 * entered number is stored and shown in the enabled subtitle, while the flag and switch keep their
 * current state.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * task to disable or enable the UI for a call forwarding rule
 */
class UpdateRuleUiTask extends RunnableTask
{
    final UpdateRuleTask parent;
    /**
     * True when UpdateRuleTask removed the rule because isValidNumber accepted the formatted
     * input; false when it added the rule with that number.
     */
    final boolean enabled;
    
    UpdateRuleUiTask(UpdateRuleTask parent, boolean enabled)
    {
        this.parent = parent;
        this.enabled = enabled;
    }
    
    @Override
    public void doRun()
    {
        // Matched on the forwardingType stored on the dialog; any value other than 900, 901 or 902
        // reaches the busy branch at the end.
        if(this.parent.dialog.forwardingType == 900)
        {
            if(this.enabled)
            {
                // Same order as the other disable paths: the flag is set first, so the switch can
                // be checked from it and ends unchecked.
                this.parent.dialog.activity.unconditionalEnabled = false;
                this.parent.dialog.activity.unconditionalNumber = "";
                this.parent.dialog.activity.unconditionalSwitch.setChecked(this.parent.dialog.activity.unconditionalEnabled);
                this.parent.dialog.activity.unconditionalSubtitle.setText(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_disabled));
            }
            else
            {
                // The stored number is the text read from the input on the UI thread. It is not
                // the ContactHelper-formatted value sent to cdivSettings, and it is not passed
                // through PhoneFormatter as in EnableUnconditionalUiTask.
                this.parent.dialog.activity.unconditionalNumber = this.parent.number;
                this.parent.dialog.activity.unconditionalSubtitle.setText(String.format(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_enabled), this.parent.dialog.activity.unconditionalNumber));
            }
            
        }
        else if(this.parent.dialog.forwardingType == 901)
        {
            if(this.enabled)
            {
                this.parent.dialog.activity.unreachableEnabled = false;
                this.parent.dialog.activity.unreachableNumber = "";
                this.parent.dialog.activity.unreachableSwitch.setChecked(this.parent.dialog.activity.unreachableEnabled);
                this.parent.dialog.activity.unreachableSubtitle.setText(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_disabled));
            }
            else
            {
                this.parent.dialog.activity.unreachableNumber = this.parent.number;
                this.parent.dialog.activity.unreachableSubtitle.setText(String.format(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_enabled), this.parent.dialog.activity.unreachableNumber));
            }
        }
        else if(this.parent.dialog.forwardingType == 902)
        {
            if(this.enabled)
            {
                this.parent.dialog.activity.unansweredEnabled = false;
                this.parent.dialog.activity.unansweredNumber = "";
                this.parent.dialog.activity.unansweredSwitch.setChecked(this.parent.dialog.activity.unansweredEnabled);
                this.parent.dialog.activity.unansweredSubtitle.setText(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_disabled));
            }
            else
            {
                this.parent.dialog.activity.unansweredNumber = this.parent.number;
                this.parent.dialog.activity.unansweredSubtitle.setText(String.format(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_enabled), this.parent.dialog.activity.unansweredNumber));
            }
        }
        else 
        {
            // Busy branch: the same two outcomes, applied to the busy fields and views.
            if(this.enabled)
            {
                this.parent.dialog.activity.busyEnabled = false;
                this.parent.dialog.activity.busyNumber = "";
                this.parent.dialog.activity.busySwitch.setChecked(this.parent.dialog.activity.busyEnabled);
                this.parent.dialog.activity.busySubtitle.setText(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_disabled));
            }
            else
            {
                this.parent.dialog.activity.busyNumber = this.parent.number;
                this.parent.dialog.activity.busySubtitle.setText(String.format(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_enabled), this.parent.dialog.activity.busyNumber));
            }
        }
    }
}
