/*
 * Hosts transparent popup dialogs chosen by the integer "DIALOG" extra. The value 1 shows a
 * disconnect progress and schedules AlertTimeoutTask after 2 seconds, 2 shows a version error, 3
 * shows an update prompt built from a ClientVersion, and 4 offers to turn on WiFi calling for a
 * number. The static showSerializableDialog and showStringDialog build the intent, then start it
 * directly or hand a one-shot PendingIntent to ActivityTracker. In the WiFi calling flow,
 * turnOnWiFiCalling fills pendingCall, enables WiFi calling and starts a CallTimeoutTask.
 * onUiRefresh cancels that timeout and posts ActivationRetryTask once WiFi calling is active while
 * a call is pending.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.receiver.BeamReceiver;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.Serializable;
import java.util.TimerTask;

import oblafen.utils.ClientVersion;

public class AlertActivity extends OblafenActivity {

    /**
     * Progress shown while waiting for WiFi calling to come up; null when none is showing.
     */
    private ProgressDialog connectingDialog;
    /**
     * A non-null value means a call is waiting for WiFi calling, which is what onUiRefresh checks;
     * it is cleared on the failure path.
     */
    RemoteTarget pendingCall;
    /**
     * At most one timeout is tracked; startCallTimeout cancels the old one before storing a new
     * one.
     */
    private TimerTask pendingTimeout;
    private boolean allowBackKey;
    ProgressDialog disconnectDialog;

    /** Time out value for placing a call in milliseconds. */
    private static final long CALL_TIMEOUT = 6000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The default -1 matches no branch, so an intent without a known DIALOG value shows no
        // dialog.
        int dialog = intent.getIntExtra("DIALOG", -1);
        allowBackKey = intent.getBooleanExtra("ALLOW_BACK_KEY", false);
        // Blur behind the window is added only when the back key is blocked, marking the popup as
        // modal.
        if (!allowBackKey) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            this.getWindow().setAttributes(params);
        }

        if (dialog == 1) {
            disconnectDialog = new ProgressDialog(this);
            disconnectDialog.setIndeterminate(true);
            disconnectDialog.setMessage("IMS service disconnected\nTerminating...");
            disconnectDialog.setCancelable(false);
            disconnectDialog.show();

            // AlertTimeoutTask runs 2000 ms after the non-cancelable disconnect progress appears.
            TaskScheduler.getInstance().schedule(new AlertTimeoutTask(this), 2000L);
        } else if (dialog == 3) {
            showUpdateDialog((ClientVersion) intent.getSerializableExtra("SERIALIZABLE"));
        } else if (dialog == 2) {
            showVersionError(intent.getStringExtra("STRING"));
        } else if (dialog == 4) {
            showWifiCallingDialog(intent.getStringExtra("STRING"));
        }
    }

    /**
     * Prompts user to enable native WiFi calling.
     */
    private void showWifiCallingDialog(final String phoneNumber) {
        Log.logToSinks("AlertActivity: showWiFiCallingDialog: phoneNumber=", phoneNumber);

        final String appName = getString(R.string.app_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(DialogHelper.buildTitleSpannable(this, appName, null));

        String message = String.format(getString(R.string.wifi_calling_offer_dialog), appName);
        builder.setMessage(message);

        // The checkbox sits in a FrameLayout with 10 pixels of padding on each side, and the same
        // box is passed to the continue listener.
        CheckBox box = new CheckBox(this);
        box.setText(getString(R.string.popup_service_cs_call_box_summary));
        FrameLayout layout = new FrameLayout(this);
        layout.setPadding(10, 10, 10, 10);
        layout.addView(box);
        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.wifi_calling_turn_on_button), new WifiCallingEnableListener(this, phoneNumber));

        builder.setNegativeButton(getString(R.string.dialog_continue), new WifiCallingContinueListener(this, box, phoneNumber));

        builder.setCancelable(true);

        // The dialog is cancelable, so back or an outside touch goes to WifiCallingCancelListener.
        builder.setOnCancelListener(new WifiCallingCancelListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    final void turnOnWiFiCalling(Context context, String phoneNumber) {
        // placeCallOverCs starts true, so an exception thrown before it is set to false still
        // leads to the failure dialog.
        boolean placeCallOverCs = true;
        try {
            // WiFi calling is enabled only while the controller is connecting or connected;
            // otherwise the call goes straight to the failure path.
            if (OblafenController.isConnectingOrConnected()) {
                showConnectingDialog();

                pendingCall = new RemoteTarget();
                pendingCall.label = phoneNumber;
                // The number becomes a URI through BeamReceiver so that pendingCall holds both the
                // label and the dialable target.
                pendingCall.uri = BeamReceiver.phoneNumberToUri(phoneNumber);
                // Start VoWiFi
                OblafenController.getInstance().setWiFiCallingEnabled(true);
                placeCallOverCs = false;

                // The timeout starts only after WiFi calling is requested, so CALL_TIMEOUT counts
                // from that request.
                startCallTimeout(phoneNumber);
            } else {
                // Cannot start WiFi calling, not even connecting.
                placeCallOverCs = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.logToSinks("AlertActivity: turnOnWiFiCalling: placeCallOverCs=", placeCallOverCs);
        // On failure the connecting dialog is dismissed and pendingCall is cleared so a later
        // onUiRefresh does not retry. Then the user gets the choice to continue or cancel.
        if (placeCallOverCs) {
            dismissConnectingDialog();

            pendingCall = null;
            showActivationFailedDialog(phoneNumber);
        }
    }

    private void showConnectingDialog() {
        connectingDialog = new ProgressDialog(this);
        connectingDialog.setMessage(getString(R.string.dialog_connecting));
        connectingDialog.show();
    }

    final void dismissConnectingDialog() {
        // Canceling and then nulling makes a second call do nothing.
        if (connectingDialog != null) {
            connectingDialog.cancel();
            connectingDialog = null;
        }
    }

    void startCallTimeout(final String phoneNumber) {
        // Canceling first keeps a single pending timeout, tied to the latest number.
        cancelCallTimeout();

        // Failed activation if timeout occurs.
        pendingTimeout = new CallTimeoutTask(this, phoneNumber);
        TaskScheduler.getInstance().schedule(pendingTimeout, CALL_TIMEOUT);
    }

    final void cancelCallTimeout() {
        if (pendingTimeout != null) {
            pendingTimeout.cancel();
            pendingTimeout = null;
        }
    }

    /**
     * Shown when WiFi calling could not be activated; lets the user continue or cancel.
     */
    void showActivationFailedDialog(String number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence title = DialogHelper.buildTitleSpannableFromResources(this, R.string.app_name, 0);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.wifi_calling_failed_to_activate_dialog));
        // Continue places the call to the number through CallNumberDialogListener; Cancel finishes
        // the activity.
        builder.setPositiveButton(getString(R.string.dialog_continue), new CallNumberDialogListener(this, number));
        builder.setNegativeButton(getString(R.string.dialog_cancel), new FinishActivityDialogListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the back key is not allowed it is consumed on both key down and key up, so the base
        // class never sees it.
        if (!allowBackKey && (keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!allowBackKey && (keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean isPopupActivity() {
        return true;
    }

    private void showVersionError(String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The reason string from the intent is the message body; the positive button goes to
        // ImsSettingsDialogListener.
        CharSequence title = DialogHelper.buildTitleSpannableFromResources(this, R.string.alertactivity_version_error_title, 0);
        builder.setTitle(title);
        builder.setMessage(reason);
        builder.setCancelable(false);
        builder.setOnCancelListener(new AlertCancelListener2(this));
        builder.setPositiveButton(getString(R.string.alertactivity_version_error_btn1), new ImsSettingsDialogListener(this));
        builder.setNegativeButton(getString(R.string.alertactivity_version_error_btn2), new AlertCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showUpdateDialog(ClientVersion cv) {
        String reason = cv.reason;
        Log.log("UpdateVersionActivity: network reason=", reason);
        // Three button sets follow. If an update is possible and required: update plus
        // AlertDismissListener. If possible but optional: update plus FinishOnClickListener. If no
        // update is possible: a single button with UpdateCloseListener.
        boolean canContinue = cv.canUpdate();
        boolean upgradeRequired = "upgrade-required".equalsIgnoreCase(cv.status);
        String message = "";
        // Statuses are compared ignoring case; any status other than the two upgrade values shows
        // the cannot-use message, with the app name and the network reason.
        if ("upgrade-required".equalsIgnoreCase(cv.status)) {
            message = getString(R.string.alertactivity_update_req);
        } else if ("upgrade-optional".equalsIgnoreCase(cv.status)) {
            message = getString(R.string.alertactivity_update_avail);
        } else {
            String appName = getResources().getText(R.string.app_name).toString();
            message = String.format(getString(R.string.signin_cant_use_beam), appName, reason);
        }
        // The stack version is always added after a blank line, in parentheses.
        message += "\n\n(" + ActivityTracker.getStackVersion(this) + ")";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence title = DialogHelper.buildTitleSpannableFromResources(this, R.string.alertactivity_update_title, 0);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (canContinue) {
            builder.setPositiveButton(getString(R.string.alertactivity_update_btn1), new UpdateDialogClickListener(this, cv));
            if (upgradeRequired) {
                builder.setNegativeButton(getString(R.string.alertactivity_update_btn2), new AlertDismissListener(this));
            } else {
                builder.setNegativeButton(getString(R.string.alertactivity_update_btn3), new FinishOnClickListener(this));
            }
        } else {
            builder.setPositiveButton(getString(R.string.alertactivity_update_btn2), new UpdateCloseListener(this));
        }
        builder.show();
    }

    final void exitAndKillService() {
        try {
            // The steps run in order: finish, exit the app, then kill the service if the app
            // instance exists. An exception skips the later steps and is only printed.
            finish();
            Log.logToSinks("AlertActivity: exitAndKillService");
            BeamApp.exitApp(this);
            if (BeamApp.getInstance() != null) {
                BeamApp.getInstance().killService(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public WindowType getWindowType() {
        return WindowType.TRANSPARENT;
    }

    @Override
    public void onUiRefresh() {
        // WiFi calling being active completes a pending activation; a refresh with no pending call
        // does nothing.
        boolean isVoWiFiCallingActive = UiCommons.isWiFiCallingActive();
        Log.logToSinks("AlertActivity: onWifiCallingStateChange: isVoWiFiCallingActive=", isVoWiFiCallingActive);
        if (pendingCall != null && isVoWiFiCallingActive) {
            cancelCallTimeout();
            if (!isFinishing()) {
                // The retry is posted rather than run inline, so it runs after the current
                // callback; it is skipped if the activity is already finishing.
                uiHandler.postDelayed(new ActivationRetryTask(this), 0L);
            }
        }
    }


    /**
     * Starts the alert activity for the given dialog type with a serializable parameter.
     * @param context Passed context
     * @param dialog Dialog type
     * @param parameter Parameter to the dialog
     */
    public static void showSerializableDialog(Context context, int dialog, Serializable parameter, boolean persistman,
            boolean allowBackKey) {
        // The parameter goes under "SERIALIZABLE", which the update dialog reads back as a
        // ClientVersion.
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("DIALOG", dialog);
        intent.putExtra("SERIALIZABLE", parameter);
        intent.putExtra("ALLOW_BACK_KEY", allowBackKey);
        // With persistman the activity leaves no history and clears the activities above it. It is
        // then started through a one-shot PendingIntent with request code -1 by way of
        // ActivityTracker.
        if (persistman) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int flags = PendingIntent.FLAG_ONE_SHOT;
            PendingIntent pi = PendingIntent.getActivity(context, -1, intent, flags);
            ActivityTracker.startPendingIntent(context, pi);
        } else {
            context.startActivity(intent);
        }
    }

    public static void showStringDialog(Context context, int dialog, String parameter, boolean persistman) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("DIALOG", dialog);
        intent.putExtra("STRING", parameter);
        // With persistman the back key is forced on, and the activity opens in a new, separate
        // task kept out of recents. Without it, ALLOW_BACK_KEY is unset and defaults to false, so
        // back is blocked.
        if (persistman) {
            intent.putExtra("ALLOW_BACK_KEY", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            int flags = PendingIntent.FLAG_ONE_SHOT;
            PendingIntent pi = PendingIntent.getActivity(context, -1, intent, flags);
            ActivityTracker.startPendingIntent(context, pi);
        } else {
            context.startActivity(intent);
        }
    }
}
