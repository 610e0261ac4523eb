/*
 * Scheduled through TaskScheduler by the dialog's update button. It formats the dialog's current
 * input, then either removes or adds the rule with the given code in the activity's cdivSettings,
 * and posts UpdateRuleUiTask with the outcome. The number passed in is used only by the UI task.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * task to set or remove a call forwarding rule for the entered number
 */
class UpdateRuleTask extends RunnableTask
{
    final CallForwardingDialog dialog;
    final int ruleType;
    final String number;
    
    UpdateRuleTask(CallForwardingDialog parent, int ruleType, String number)
    {
        this.dialog = parent;
        this.ruleType = ruleType;
        this.number = number;
    }
    
    @Override
    public void doRun()
    {
        try
        {
            final boolean isEnabled;
            // The input is read again here and formatted with ContactHelper. This formatted value,
            // not the constructor's number, is what isValidNumber checks and addCDIVRule stores.
            final String formattedNumber = ContactHelper.formatNumber(this.dialog.numberInput.getText().toString());
            
            if(this.dialog.activity.isValidNumber(formattedNumber))
            {
                this.dialog.activity.cdivSettings.removeCDIVRule(this.ruleType);
                // The field is a view, so it is cleared on the UI thread.
                this.dialog.activity.runOnUiThread(() -> this.dialog.numberInput.setText(""));
                // True marks the remove path, which UpdateRuleUiTask shows as the rule turned off.
                isEnabled = true;
            }
            else
            {
                this.dialog.activity.cdivSettings.addCDIVRule(this.ruleType, formattedNumber);
                isEnabled = false;
            }
            
            this.dialog.activity.runOnUiThread(new UpdateRuleUiTask(this, isEnabled));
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
