/*
 * Asks the user to restore an over-the-air data connection so that sign-in can resume. launch
 * either starts the activity at once or, for an auth fallback, passes a one-shot PendingIntent to
 * ActivityTracker.scheduleAlarm. onCreate picks one of two dialogs from the network state, and
 * separate listener objects handle the dialog buttons. handleOtaResult posts an auto-retry when
 * connected and exits the app. onResume runs a retry when autoRetryOnResume is set and then
 * finishes.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

/**
 * Dialog activity asking the user to provide an OTA connection
 * so that signing in can be resumed.
 * 
 */
public class OtaAccessDialogActivity extends OblafenActivity implements DialogInterface.OnCancelListener,
        View.OnClickListener
{


    /**
     * launch the error dialog to tell the user to provide OTA connection to resume
     * logging in.
     */
    public static void launch(Context context, boolean authFallback)
    {
        // The new-task and multiple-task flags let the dialog open from a non-activity context in
        // a task of its own, and it stays out of the recent apps list.
        Intent intent = new Intent(context, OtaAccessDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // When authFallback is true, CLEAR_TOP is added and the intent is wrapped as a one-shot
        // PendingIntent with request code -1. That PendingIntent goes to the alarm scheduler
        // instead of being started now.
        if(authFallback)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityTracker.scheduleAlarm(context, PendingIntent
                    .getActivity(context, -1, intent, PendingIntent.FLAG_ONE_SHOT));
        }
        else
        {
            context.startActivity(intent);
        }
    }

    final Handler handler = new Handler();

    // for auto retry sign in when resume 
    boolean autoRetryOnResume;

    @Override
    public void onCreate(Bundle icicle)
    {
        Log.logToSinks("OtaAccessDialogActivity: onCreate");
        super.onCreate(icicle);

        boolean onWifi = UiCommons.isOnWifi(this);
        boolean mobileDataEnabled = ActivityTracker.isMobileDataEnabled(this,true);
        Log.logToSinks("OtaAccessDialogActivity: onCreate: isWifiOn=",onWifi,", isMobileDataEnabledInSettings=",mobileDataEnabled);
        // Example: on wifi with mobile data enabled in settings, the wifi disable dialog appears.
        // On wifi with mobile data off, or when not on wifi, the OTA dialog appears.
        if (onWifi && mobileDataEnabled)
        {
            // requires a separate wifi disable dialog
            showWifiDisableDialog(this);
        }
        else
        {
            // show ota dialog
            showOtaDialog();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.logToSinks("OtaAccessDialogActivity: onResume: autoRetryOnResume=",autoRetryOnResume);
        // The flag is cleared before the retry so a later resume does not repeat it. The activity
        // finishes after resumeSignin returns, even if that call failed.
        if(autoRetryOnResume)
        {
            autoRetryOnResume = false;            
            resumeSignin();
            finish();
        }
    }
    private void showOtaDialog()
    {
        Log.logToSinks("OtaAccessDialogActivity: showOtaDialog");
        String appLabel = getString(R.string.app_name);
        String message = getString(R.string.async_error_ota_required);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.async_error_ota_required_title, 0));
        // The message resource is a format string that takes the app name.
        builder.setMessage(String.format(message, appLabel));
        builder.setPositiveButton(getString(R.string.dialog_settings), new OpenWirelessSettingsListener(this));
        builder.setNegativeButton(getString(R.string.dialog_exit), new RetryDialogNegativeListener(this));
        builder.setOnCancelListener(new RetryDialogCancelListener(this));
        builder.show();
    }

    private void showWifiDisableDialog(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.async_error_disable_wifi_title, 0));
        builder.setMessage(String.format(context.getString(R.string.async_error_disable_wifi_message),context.getString(R.string.app_name)));
        // setCancelable(false) stops the back key from dismissing this dialog, so the user must
        // pick one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.dialog_continue), new ExitDialogClickListener(this));
        builder.setNegativeButton(context.getString(R.string.dialog_close), new RetryDialogClickListener(this));
        builder.setOnCancelListener(new RetryDialogDismissListener(this));
        builder.create().show();
    }

    void handleOtaResult(boolean otaConnected)
    {       
        // When connected, an AutoRetryRunnable is posted to run 300 ms later. Without waiting for
        // it, the app is then exited through the current tracked activity, if there is one, and
        // this activity finishes.
        if(otaConnected)
        {
            uiHandler.postDelayed(new AutoRetryRunnable(this), 300);
        } 
        Activity activity = ActivityTracker.getCurrentActivity();
        Log.logToSinks("OtaAccessDialogActivity: currentActivity=",activity);
        if(activity != null)
        {
            BeamApp.exitApp(activity);
        }
        finish();
    }

    void resumeSignin()
    {
        try
        {
            // The controller instance is fetched before the static client accessor is used, and
            // its return value is discarded. Any failure is printed and swallowed, so callers
            // carry on.
            OblafenController.getInstance();
            OblafenController.getOblafenClient().resumeSignin(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    final void resumeSigninWithoutWifi()
    {
        try
        {
            OblafenController.getInstance();
            // Same pattern as resumeSignin, but it resumes without wifi. Errors are only printed.
            OblafenController.getOblafenClient().resumeSigninWithoutWifi(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public WindowType getWindowType()
    {
        // Makes the themed window a dialog.
        return WindowType.DIALOG;
    }
    /**
     * Dialog events go to the listener objects set on the builders, so these interface methods do
     * nothing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {}
    @Override
    public void onClick(View view) {}

}
