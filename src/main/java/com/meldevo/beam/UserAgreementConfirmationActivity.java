package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.oblafen.service.OblafenService;
import com.oblafen.service.settings.OblafenSettingsBinder;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.EndUserConfirmation;
import oblafen.config.ConfigLoader;
import oblafen.config.StackConfig;

/**
 * Dialog host for an EndUserConfirmation. ActivityTracker records each object id while it is
 * shown, so the same confirmation cannot appear twice at once.
 */
public class UserAgreementConfirmationActivity extends Activity implements DialogInterface.OnCancelListener {

    private ConfirmationServiceConnection serviceConnection;
    OblafenSettingsBinder oblafenService;
    private Handler handler;

    EndUserConfirmation confirmation;
    private StackConfig appSettings;
    private boolean backKeyAllowed;
    private boolean ignored = false;
    private AlertDialog dialog;

    public static void show(Context context, EndUserConfirmation confirmation, boolean useActivityTracker, boolean allowBack)
    {
        String objectId = confirmation.getObjectId();
        // This is checked at launch and again in onCreate, because another instance may mark the
        // id between launch and creation.
        if( ActivityTracker.isConfirmationDisplayed(objectId) )
        {
            Log.log("UserAgreementConfirmationActivity: show: already displayed! ignore EndUserConfirmation : ", confirmation.toString());
            return;

        }

        Intent intent = new Intent(context, UserAgreementConfirmationActivity.class);

        // All parameters
        confirmation.toIntent(intent);
        intent.putExtra("EXTRA_ALLOW_BACK_KEY", allowBack);

        if( useActivityTracker )
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK allows the launch from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Each confirmation has a pending intent of its own, so one scheduled before another
            // fires keeps its own extras.
            PendingIntent pend = PendingIntent.getActivity(context, objectId.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);
            ActivityTracker.scheduleAlarm(context, pend);
        }
        else
        {
            context.startActivity(intent);
        }
    }

    private void unbindOblafenService() {
        if (serviceConnection != null) {
            try {
                Log.log("ServiceControlActivity: unbindMonitoringService");
                unbindService(serviceConnection);
                serviceConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding is done in onResume only when no connection exists and the activity is not
        // finishing. onStop unbinds, so a later resume binds again.
        if( !isFinishing() && serviceConnection == null )
        {
            bindOblafenService();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindOblafenService();

        // The displayed mark is cleared only when this instance actually set it. ignored is true
        // when it bailed out, so a rejected duplicate cannot clear the mark held by the instance
        // showing it.
        if( isFinishing() || isChangingConfigurations() )
        {
            if( confirmation != null && !ignored )
            {
                ActivityTracker.removeDisplayedConfirmation(confirmation.getObjectId());
            }
        }
    }

    private void bindOblafenService() {
        final Intent intent = new Intent(getApplicationContext(), OblafenService.class);
        intent.setAction("com.oblafen.service.settings");
        serviceConnection = new ConfirmationServiceConnection(this);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        confirmation = EndUserConfirmation.fromIntent(intent);
        backKeyAllowed = intent
                .getBooleanExtra("EXTRA_ALLOW_BACK_KEY", false);

        Log.log("UserAgreementConfirmationActivity: onCreate: endUserMsg=", confirmation);
        if( confirmation == null )
        {
            Log.log("UserAgreementConfirmationActivity: onCreate: endUserMsg == null!!! should not happen, erorr?");
            finish();
            // ignored is set after finish(). That is still in time, because onStop runs later.
            ignored = true;
            return;
        }

        String objectId = confirmation.getObjectId();
        if( ActivityTracker.isConfirmationDisplayed(objectId) )
        {
            Log.log("UserAgreementConfirmationActivity: onCreate: isAlreadyDisplayed ignore");
            ignored = true;
            finish();
            return;
        }
        else
        {
            // The id stays marked until onStop runs while finishing or changing configuration.
            ActivityTracker.addDisplayedConfirmation(objectId);
            ignored = false;
        }

        try
        {
            appSettings = BeamApp.getOblafenConfig();
            if( appSettings == null )
            {
                appSettings = ConfigLoader.load(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private String getTitleText()
    {
        return confirmation.getSubject();
    }

    private String getMessageText()
    {
        return confirmation.getText();
    }

    private String getPositiveButtonText()
    {
        if( confirmation.requiresDecision() )
        {
            return getString(R.string.dialog_accept);
        }
        else
        {
            return getString(R.string.dialog_ok);
        }
    }

    private void configureInputField(AlertDialog.Builder builder, EditText inputField)
    {
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Input is limited to 32 characters. The visible-password variation suppresses suggestions
        // while still showing the text.
        inputField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
        inputField.setText("");
        builder.setView(inputField);
    }

    final void showConfirmationDialog() {

        // Any earlier dialog is dismissed first, so repeated calls never stack dialogs.
        if( dialog != null )
        {
            dialog.dismiss();
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String title = getTitleText();
        if( title != null )
        {
            builder.setTitle(DialogHelper.buildTitleSpannable(this, title, null));
        }

        // The field is always created and handed to the confirm listener, even when it is not
        // added to the dialog.
        final EditText inputField = new EditText(this);
        if (confirmation.isPinRequired()) {
            configureInputField(builder, inputField);
        }

        // Confirmations that need a decision can be closed only with Accept or Decline. The others
        // can be cancelled, and cancelling finishes the activity through onCancel.
        builder.setCancelable(!confirmation.requiresDecision());
        builder.setOnCancelListener(this);

        String dialogMessageText = getMessageText();
        if( dialogMessageText != null )
        {
            builder.setMessage(dialogMessageText);
        }

        builder.setPositiveButton(getPositiveButtonText(), new ConfirmClickListener(this, inputField));

        if( confirmation.requiresDecision() )
        {
            // include decline button
            builder.setNegativeButton(getString(R.string.dialog_decline),
                    new ConfirmationDeclineListener(this));
        }

        dialog = builder.create();
        // The dialog is built but not shown when the activity is already finishing.
        if( !isFinishing() )
        {
            dialog.show();
        }
    }

    void sendConfirmation(int response, String textFieldValue)
    {
        // inform the oblafen-service
        try {
            // The confirmation's object id identifies the response. Failures are only logged.
            oblafenService.respondToUserConfirmation(confirmation.getObjectId(), response, textFieldValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (!backKeyAllowed && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (!backKeyAllowed && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.log("UserAgreementConfirmationActivity: dialog cancelled!");
        finish();
    }

}
