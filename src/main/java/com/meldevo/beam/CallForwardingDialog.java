/*
 * Shows a dialog that cannot be cancelled, for one call forwarding rule of
 * SettingsCallForwardingActivity, and turns its buttons into background work on the activity's
 * cdivSettings. The constructor takes a forwarding type of 900, 901, 902 or any other value. From
 * that type it picks the title, the subtitle and the prefilled number from the matching activity
 * field, and it shows either the enabled or the disabled button box. Enable shows a progress
 * dialog and runs applyChanges on a new thread through SaveSettingsTask, while disable and update
 * hand RemoveRuleTask or UpdateRuleTask to TaskScheduler. Each path then posts a small task to the
 * UI thread that rewrites the activity's number, enabled flag, switch and subtitle for the rule.
 * The type maps to a rule code: 900 gives 1, 901 gives 4, 902 gives 16 and any other value gives
 * 8.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.RunnableTask;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

/**
 * modal dialog to configure call forwarding rules
 */
public class CallForwardingDialog extends Dialog implements android.view.View.OnClickListener
{
    /**
     * Refers to this same dialog; the click and back handlers dismiss through it.
     */
    private final CallForwardingDialog self;
    /**
     * Owner whose number fields, switches, subtitles, defaultPrefix and cdivSettings are read and
     * written by this dialog and by the rule tasks, which reach it through this package-private
     * field.
     */
    final SettingsCallForwardingActivity activity;
    /**
     * The type passed to the constructor. The rule tasks read it later to choose which set of the
     * activity's views to update, and any value other than 900, 901 or 902 is handled as the busy
     * case with rule code 8.
     */
    final int forwardingType;
    
    /**
     * Created once per dialog; shown by the enable button and dismissed at the end of
     * applyChanges.
     */
    private final ProgressDialog progressDialog;
    private final TextView subtitleView;
    private final ImageView cancelButton;
    private final TextView enableButton;
    private final TextView disableButton;
    private final TextView updateButton;
    private final ImageView contactButton;
    /**
     * Package-private because applyChanges and UpdateRuleTask read the entered text from it.
     */
    final EditText numberInput;
    private final LinearLayout enabledBox;
    private final LinearLayout disabledBox;
    /**
     * Delay controls. The constructor sets the box to GONE for every type and gives timeText a
     * value only for type 902.
     */
    private final ImageView timeButton;
    private final TextView timeText;
    private final RelativeLayout timeBox;
    
    public CallForwardingDialog(SettingsCallForwardingActivity parentActivity, Context context, int rule, boolean enabled)
    {
        super(context, R.style.cust_dialog_call_set);
        this.activity = parentActivity;
        
        // The window feature has to be requested before setContentView adds content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        self = this;
        forwardingType = rule;
        setContentView(R.layout.setting_call_forwarding_dialog);
        // Because the dialog is not cancelable, the default back handling ignores the back key;
        // onBackPressed below dismisses instead.
        setCancelable(false);
        
        // Not cancelable, so the user cannot close it; it stays up until applyChanges reaches its
        // final dismiss.
        progressDialog = new ProgressDialog(context, 3);
        progressDialog.setMessage(parentActivity.getResources().getString(R.string.dialog_loading));
        progressDialog.setCancelable(false);
        
        subtitleView = (TextView)findViewById(R.id.forwarding_dialog_subtitle);
        cancelButton = (ImageView)findViewById(R.id.forwarding_cancel_btn);
        enableButton = (TextView)findViewById(R.id.forwarding_enable_btn);
        disableButton = (TextView)findViewById(R.id.forwarding_disable_btn);
        updateButton = (TextView)findViewById(R.id.forwarding_update_btn);
        contactButton = (ImageView)findViewById(R.id.forwarding_contact_btn);
        numberInput = (EditText)findViewById(R.id.forwarding_edittext);
        enabledBox = (LinearLayout)findViewById(R.id.forwarding_button_enabled_box);
        disabledBox = (LinearLayout)findViewById(R.id.forwarding_button_disabled_box);
        timeButton = (ImageView)findViewById(R.id.forwarding_time_btn);
        timeText = (TextView)findViewById(R.id.forwarding_time_text);
        timeBox = (RelativeLayout)findViewById(R.id.forwarding_time_box);
        
        // All six buttons share this dialog as listener, and onClick tells them apart by view id.
        cancelButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);
        disableButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        
        // Exactly one of the two button boxes is visible; the other is GONE, so it takes no space.
        if(enabled)
        {
            enabledBox.setVisibility(View.VISIBLE);
            disabledBox.setVisibility(View.GONE);
        }
        else
        {
            enabledBox.setVisibility(View.GONE);
            disabledBox.setVisibility(View.VISIBLE);
        }
        
        // Each type reads its own stored number from the activity. An empty string leaves the
        // input blank, and any other value is prefilled for editing.
        if(rule == 900)
        {
            setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.settings_call_forwarding_always_forward_title, 0));
            subtitleView.setText(parentActivity.getString(R.string.settings_call_forwarding_always_use));

            if(!"".equals(parentActivity.unconditionalNumber))
            {
                numberInput.setText(parentActivity.unconditionalNumber);
            }
            
            // The delay box stays hidden for this type.
            timeBox.setVisibility(View.GONE);
        }
        else if(rule == 901)
        {
            setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.settings_call_forwarding_forward_unreachable_title, 0));
            subtitleView.setText(parentActivity.getString(R.string.settings_call_forwarding_when_unreachable));
            
            if(!"".equals(parentActivity.unreachableNumber))
            {
                numberInput.setText(parentActivity.unreachableNumber);
            }
            
            timeBox.setVisibility(View.GONE);
        }
        else if(rule == 902)
        {
            setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.settings_call_forwarding_forward_unanswered_title, 0));
            subtitleView.setText(parentActivity.getString(R.string.settings_call_forwarding_when_no_reply));
            
            if(!"".equals(parentActivity.unansweredNumber))
            {
                numberInput.setText(parentActivity.unansweredNumber);
            }
            
            timeBox.setVisibility(View.GONE);
            // Only type 902 fills the delay text, formatting the activity's defaultPrefix into the
            // delay string. Html.fromHtml lets that string carry markup.
            timeText.setText(Html.fromHtml( String.format(parentActivity.getString(R.string.settings_call_forwarding_delay), parentActivity.defaultPrefix)));
        }
        else
        {
            setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.settings_call_forwarding_forward_busy_title, 0));
            subtitleView.setText(parentActivity.getString(R.string.settings_call_forwarding_when_busy));
            
            if(!"".equals(parentActivity.busyNumber))
            {
                numberInput.setText(parentActivity.busyNumber);
            }
            
            timeBox.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Removes the rule for this dialog's forwarding type and, unless the entered number
     * turns the rule off, adds it again with the entered number.
     */
    public void applyChanges()
    {
        // The result of activity.isValidNumber for the entered text. When true, the rule is only
        // removed; when false, it is added again with the formatted number.
        boolean isEnabled;
        try
        {
            // Empty input skips every branch, so no rule changes and the method only reaches the
            // progress dismiss at the end.
            if(numberInput.getText().toString() != null && !numberInput.getText().toString().equals(""))
            {
                isEnabled = activity.isValidNumber(numberInput.getText().toString());
                
                // Each branch removes the rule first, so the add that may follow writes onto a
                // cleared rule for that code.
                if(forwardingType == 900)
                {
                    try
                    {
                        activity.cdivSettings.removeCDIVRule(1);
                        
                        if(isEnabled)
                        {
                            // The UI tasks are posted with runOnUiThread because this method runs
                            // on the thread started by the enable button. The disable task goes
                            // through the activity and the enable task through activityRef.
                            activity.runOnUiThread(new DisableUnconditionalUiTask(this));
                        }
                        else
                        {
                            // The rule is stored with the ContactHelper-formatted number. The UI
                            // task gets the raw text and formats it for display with
                            // PhoneFormatter.
                            final String formattedNumber = ContactHelper.formatNumber(numberInput.getText().toString());
                            activity.cdivSettings.addCDIVRule(1, formattedNumber);
                            final String enteredNumber = numberInput.getText().toString();

                            activity.activityRef.runOnUiThread(new EnableUnconditionalUiTask(this, enteredNumber));
                        }
                    }
                    catch(Exception ea)
                    {
                        // A failure in remove or add shows the shared error dialog and skips the
                        // UI task, so the activity's switch and subtitle keep their earlier state.
                        ea.printStackTrace();
                        ActivityTracker.showErrorDialog(
                                activity.getString(R.string.dialog_error),
                                activity.getString(R.string.settings_call_forwarding_error_msg));
                    }
                }
                else if(forwardingType == 901)
                {
                    try
                    {
                        // Type 901 follows the same steps with rule code 4.
                        activity.cdivSettings.removeCDIVRule(4);
                        
                        if(isEnabled)
                        {
                            activity.runOnUiThread(new DisableUnreachableUiTask(this));
                        }
                        else
                        {
                            final String formattedNumber = ContactHelper.formatNumber(numberInput.getText().toString());
                            activity.cdivSettings.addCDIVRule(4, formattedNumber);
                            final String enteredNumber = numberInput.getText().toString();

                            activity.activityRef.runOnUiThread(new EnableUnreachableUiTask(this, enteredNumber));
                        }
                    }
                    catch(Exception eb)
                    {
                        eb.printStackTrace();
                        ActivityTracker.showErrorDialog(
                                activity.getString(R.string.dialog_error),
                                activity.getString(R.string.settings_call_forwarding_error_msg));
                    }
                }
                else if(forwardingType == 902)
                {
                    try
                    {
                        // Type 902 follows the same steps with rule code 16.
                        activity.cdivSettings.removeCDIVRule(16);
                        
                        if(isEnabled)
                        {
                            activity.runOnUiThread(new DisableNoReplyUiTask(this));
                        }
                        else
                        {
                            final String formattedNumber = ContactHelper.formatNumber(numberInput.getText().toString());
                            activity.cdivSettings.addCDIVRule(16, formattedNumber);
                            final String enteredNumber = numberInput.getText().toString();

                            activity.activityRef.runOnUiThread(new EnableNoReplyUiTask(this, enteredNumber));
                        }
                    }
                    catch(Exception ec)
                    {
                        ec.printStackTrace();
                        ActivityTracker.showErrorDialog(
                                activity.getString(R.string.dialog_error),
                                activity.getString(R.string.settings_call_forwarding_error_msg));
                    }
                }
                else
                {
                    try
                    {
                        // Any type other than 900, 901 or 902 lands here and uses rule code 8.
                        activity.cdivSettings.removeCDIVRule(8);
                        
                        if(isEnabled)
                        {
                            activity.runOnUiThread(new DisableBusyUiTask(this));
                        }
                        else
                        {
                            final String formattedNumber = ContactHelper.formatNumber(this.numberInput.getText().toString());
                            activity.cdivSettings.addCDIVRule(8, formattedNumber);
                            final String enteredNumber = this.numberInput.getText().toString();

                            activity.activityRef.runOnUiThread(new EnableBusyUiTask(this, enteredNumber));
                        }
                    }
                    catch(Exception ed)
                    {
                        ed.printStackTrace();
                        ActivityTracker.showErrorDialog(
                                activity.getString(R.string.dialog_error),
                                activity.getString(R.string.settings_call_forwarding_error_msg));
                    }
                }
            }
        }
        catch(Exception ee)
        {
            // Only failures outside the per-type try blocks land here, for example while reading
            // the input or in isValidNumber. They are printed, and no dialog is shown.
            ee.printStackTrace(); 
        }
        
        // Reached on every path, including empty input and caught errors, because no catch
        // rethrows.
        progressDialog.dismiss();
    }
    
    

    @Override
    public void onClick(View v)
    {
        // Each of the six buttons registered in the constructor has its own branch below.
        int viewId = v.getId();
        if(viewId == R.id.forwarding_cancel_btn)
        {
            try
            {
                this.self.dismiss();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if(viewId == R.id.forwarding_enable_btn)
        {
            // The progress dialog is shown before this dialog is dismissed. The save runs on a
            // plain new Thread rather than TaskScheduler, and applyChanges dismisses the progress
            // when it finishes.
            this.progressDialog.show();
            this.self.dismiss();
            
            // save the rule on a background thread
            RunnableTask task = new SaveSettingsTask(this);
            Thread background = new Thread(task);
            background.start();
        }
        else if(viewId == R.id.forwarding_disable_btn)
        {
            try
            {
                // The default of 8 covers any type other than 900, 901 or 902; for example, type
                // 901 gives rule code 4.
                int ruleType = 8;
                if(forwardingType == 900)
                {
                    ruleType = 1;
                }
                else if(forwardingType == 901)
                {
                    ruleType = 4;
                }
                else if(forwardingType == 902)
                {
                    ruleType = 16;
                }
                
                // The removal is queued and the dialog dismissed at once, without waiting for a
                // result. RemoveRuleTask posts the UI change only if the removal succeeds.
                TaskScheduler.execute(new RemoveRuleTask(this, ruleType));
                this.self.dismiss();
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
        }
        else if(viewId == R.id.forwarding_update_btn)
        {
            try
            {
                // Read here on the UI thread and passed to UpdateRuleTask, which hands it to
                // UpdateRuleUiTask to store in the activity when the rule is added.
                final String enteredNumber = this.numberInput.getText().toString();
                
                // With empty input no task is scheduled, but the dialog is still dismissed below.
                if(!TextUtils.isEmpty(enteredNumber))
                {
                    int ruleType = 8;
                    if(forwardingType == 900)
                    {
                        ruleType = 1;
                    }
                    else if(forwardingType == 901)
                    {
                        ruleType = 4;
                    }
                    else if(forwardingType == 902)
                    {
                        ruleType = 16;
                    }

                    TaskScheduler.execute(new UpdateRuleTask(this, ruleType, enteredNumber));
                }
                
                this.self.dismiss();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if(viewId == R.id.forwarding_contact_btn)
        {
            try
            {
                // The picker is configured through the builder and started on activityRef. Its
                // request code is the forwarding type, for example 902.
                ContactPickerBuilder builder = new ContactPickerBuilder();
                builder.forceTitle = 6;
                builder.selectMode = 1;
                builder.filter = 5;
                builder.typePicker = 2;
                builder.requestCode = this.forwardingType;
                
                ContactPickerActivity.start(this.activity.activityRef, builder);
            }
            catch(Exception ex)
            {
                try
                {
                    ex.printStackTrace();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if(viewId == R.id.forwarding_time_btn)
        {
            try
            {
                // Steps the shared delay value by 5 and wraps around. "05" becomes 10 and "25"
                // becomes 30; "30", or any value the parse cannot read, falls to the catch and
                // resets to "05".
                int time;
                
                if(this.activity.defaultPrefix.equals("05"))
                {
                    time = 5;
                }
                else
                {
                    time = Integer.parseInt(activity.defaultPrefix);
                }
                
                if(time < 30)
                {
                    time += 5;
                    activity.defaultPrefix = Integer.toString(time);
                    timeText.setText(Html.fromHtml(String.format(activity.getString(R.string.settings_call_forwarding_delay), activity.defaultPrefix)));
                }
                else
                {
                    // Throwing here reuses the catch below as the wrap back to the first value.
                    throw new Exception();
                }
            }
            catch(Exception e)
            {
                // Any failure above, from the limit or a bad defaultPrefix, resets to "05" and
                // redraws the text, so the display matches the stored value.
                activity.defaultPrefix = "05";
                timeText.setText(Html.fromHtml( String.format(activity.getString(R.string.settings_call_forwarding_delay), activity.defaultPrefix)));
            }
        }
    }


    @Override
    public void onBackPressed()
    {
        // Back dismisses the dialog directly, because setCancelable(false) makes the default
        // handling ignore the key.
        try
        {
            self.dismiss();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
