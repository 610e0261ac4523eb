/*
 * Runs on the UI thread after RemoveRuleTask succeeds and marks one rule off in
 * SettingsCallForwardingActivity: it clears that rule's enabled flag, unchecks its switch to match
 * and sets the disabled subtitle. The rule is picked from the dialog's forwardingType, not from
 * the task's ruleType. The values 900, 901 and 902 are matched, and any other value is treated as
 * busy. Unlike DisableBusyUiTask and its siblings, it leaves the stored number field as it was.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * task to disable the UI for a call forwarding rule.
 */
class RemoveRuleUiTask extends RunnableTask
{
    final RemoveRuleTask parent;
    
    RemoveRuleUiTask(RemoveRuleTask parent)
    {
        this.parent = parent;
    }
    
    @Override
    public void doRun()
    {
        // For example, type 902 updates the unanswered flag, switch and subtitle.
        if(this.parent.dialog.forwardingType == 900)
        {
            this.parent.dialog.activity.unconditionalEnabled = false;
            this.parent.dialog.activity.unconditionalSwitch.setChecked(this.parent.dialog.activity.unconditionalEnabled);
            this.parent.dialog.activity.unconditionalSubtitle.setText(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_disabled));
        }
        else if(this.parent.dialog.forwardingType == 901)
        { 
            this.parent.dialog.activity.unreachableEnabled = false;
            this.parent.dialog.activity.unreachableSwitch.setChecked(this.parent.dialog.activity.unreachableEnabled);
            this.parent.dialog.activity.unreachableSubtitle.setText(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_disabled));
        }
        else if(this.parent.dialog.forwardingType == 902)
        {
            this.parent.dialog.activity.unansweredEnabled = false;
            this.parent.dialog.activity.unansweredSwitch.setChecked(this.parent.dialog.activity.unansweredEnabled);
            this.parent.dialog.activity.unansweredSubtitle.setText(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_disabled));
        }
        else
        {
            this.parent.dialog.activity.busyEnabled = false;
            this.parent.dialog.activity.busySwitch.setChecked(this.parent.dialog.activity.busyEnabled);
            this.parent.dialog.activity.busySubtitle.setText(this.parent.dialog.activity.getString(R.string.settings_call_forwarding_disabled));
        }
    }
}
