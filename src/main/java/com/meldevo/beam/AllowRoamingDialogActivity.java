/*
 * Asks the user whether to sign in while roaming, in a non-cancelable dialog with an "always"
 * checkbox. It keeps a binding to the settings interface of OblafenService while visible. The
 * binding is made in onCreate, dropped in onStop together with settingsService, and remade in
 * onStart when missing. RoamingDialogClickListener and AllowRoamingClickListener handle the
 * buttons. Cancellation goes through dismissDialog, which finishes the activity and exits the app
 * when the service is not ready.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.oblafen.service.OblafenService;
import com.oblafen.service.settings.OblafenSettingsBinder;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

/**
 * Asks the user whether to sign in while roaming.
 */
public class AllowRoamingDialogActivity extends Activity implements DialogInterface.OnCancelListener {
    
    /** Binder to the settings interface of the service. */
    OblafenSettingsBinder settingsService;
    
    private RoamingServiceConnection serviceConnection;

    public static void launch(Context context, boolean relaunchOnResume) {
    	Intent intent = new Intent(context, AllowRoamingDialogActivity.class);
    	// NEW_TASK is always added so any context, not only an activity, can launch the dialog.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // relaunchOnResume adds CLEAR_TOP and routes the start through a one-shot PendingIntent
        // given to ActivityTracker, in place of a direct start.
        if (relaunchOnResume) {
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int flags = PendingIntent.FLAG_ONE_SHOT;
            PendingIntent pi = PendingIntent.getActivity(context, -1, intent, flags);
            ActivityTracker.startPendingIntent(context, pi);
        } else {
        	context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try
        {
            // A failure while binding or building the dialog finishes the activity.
            bindSettingsService();
            showRoamingDialog();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // On the first start the connection from onCreate is still set, so no second bind happens;
        // after onStop it is null and the service is bound again.
        if (serviceConnection == null)
        {
            bindSettingsService();
        }
    }

    @Override
    public void onStop()
    {
        // Unbinding in onStop pairs with the bind in onCreate or onStart; the field is nulled so that a
        // second stop does not unbind twice.
        if (serviceConnection != null)
        {
            unbindService(serviceConnection);
            serviceConnection = null;
            settingsService = null;
        }

        super.onStop();
    }

    /**
     * Binds to the settings interface of the OblafenService.
     */
    private void bindSettingsService()
    {
        Intent intent = new Intent(this, OblafenService.class);
        // The action selects the settings interface of the service, and BIND_AUTO_CREATE creates
        // the service if it is not running.
        intent.setAction("com.oblafen.service.settings");
        serviceConnection = new RoamingServiceConnection(this);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    private void showRoamingDialog() {
        String message = String.format(getString(R.string.signin_roaming), getString(R.string.app_name));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);

        CheckBox box = new CheckBox(this);
        box.setText(String.format(getString(R.string.signin_always_roaming), getString(R.string.app_name)));

        // The checkbox is the whole dialog view and is passed to the sign-in listener, which reads
        // it.
        builder.setView(box);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.signin_btn), new RoamingDialogClickListener(this, box));

        // The negative label is "dismiss" when the service is ready and "exit" otherwise, matching
        // dismissDialog, which exits the app only in the second case.
        String cancelText = BeamApp.isServiceReady() ? getString(R.string.dialog_dismiss) : getString(R.string.dialog_exit);
        builder.setNegativeButton(cancelText, new AllowRoamingClickListener(this));
        builder.setOnCancelListener(AllowRoamingDialogActivity.this);
        builder.show();
    }

    final void dismissDialog() {
        finish();
        // The activity finishes first; the whole app exits only when the service is not ready.
        if (!BeamApp.isServiceReady()) {
            BeamApp.exitApp(AllowRoamingDialogActivity.this);
        }
    }
    
	@Override
	public void onCancel(DialogInterface dialog) {
       dismissDialog();
	}
}
