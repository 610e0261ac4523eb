/*
 * Background task queued by the dialog's disable button. It removes the rule with the given code
 * from the activity's cdivSettings, then posts RemoveRuleUiTask to the UI thread to show the rule
 * as off.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * task to remove a call forwarding rule
 */
class RemoveRuleTask extends RunnableTask
{
    final CallForwardingDialog dialog;
    final int ruleType;
    
    RemoveRuleTask(CallForwardingDialog parent, int ruleType)
    {
        this.dialog = parent;
        this.ruleType = ruleType;
    }
    
    @Override
    public void doRun()
    {
        try
        {
            this.dialog.activity.cdivSettings.removeCDIVRule(this.ruleType);
            // Posted only after the removal returns. On failure the error dialog appears and the
            // views keep their state.
            this.dialog.activity.runOnUiThread(new RemoveRuleUiTask(this));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            ActivityTracker.showErrorDialog(
                    this.dialog.activity.getString(R.string.dialog_error),
                    this.dialog.activity.getString(R.string.settings_call_forwarding_error_msg));
        }
    }
}
