package com.meldevo.beam;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblafen.service.OblafenService;
import com.oblafen.service.settings.OblafenSettingsBinder;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.serviceui.ServiceSettingsActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.List;

import oblafen.EndUserMessage;
import oblafen.config.ConfigLoader;
import oblafen.config.StackConfig;

/**
 * Full-screen dialog host for an EndUserMessage. The dialog appears once the OblafenSettingsBinder
 * is bound; the binding lasts only from onStart to onStop.
 */
public class UserAgreementActivity extends Activity {

    private OblafenServiceConnection serviceConnection;
    OblafenSettingsBinder oblafenService;
    EndUserMessage message;
    Handler handler;

    private boolean finishRequested;

    /**
     * Whether the back key may close this screen; blocked otherwise
     */
    private boolean backKeyAllowed;

    private StackConfig appSettings;

    /**
     * The message goes in as a Parcelable extra and is read back in onCreate under the same key.
     * If allowBack is false, the back key is swallowed and the window blurs what lies behind it.
     */
    public static void start(Context context, EndUserMessage endUserMsg, boolean useActivityTracker, boolean allowBack)
    {
        Intent intent = new Intent(context, UserAgreementActivity.class);

        // All parameters
        intent.putExtra("EXTRA_END_USER_MSG", (Parcelable) endUserMsg);
        intent.putExtra("ALLOW_BACK_KEY", allowBack);

        if( useActivityTracker )
        {
            // With CLEAR_TOP, a second launch reuses an instance already on the stack instead of
            // stacking duplicates.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT means the PendingIntent can be sent only once.
            PendingIntent pend = PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_ONE_SHOT);
            ActivityTracker.scheduleAlarm(context, pend);
        }
        else
        {
            context.startActivity(intent);
        }
    }

    /**
     * Clearing serviceConnection after unbinding keeps a second onStop from unbinding twice. The
     * catch keeps an unbind failure from crashing the lifecycle callback.
     */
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
        // The handler is recreated on every start. The delayed finish in dismissAgreement posts to
        // it, so it must exist before any button can be clicked.
        handler = new Handler();
        bindOblafenService();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindOblafenService();
    }

    private void bindOblafenService() {
        final Intent intent = new Intent(getApplicationContext(), OblafenService.class);
        intent.setAction("com.oblafen.service.settings");
        serviceConnection = new OblafenServiceConnection(this);
        // BIND_AUTO_CREATE starts OblafenService if it is not already running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        backKeyAllowed = intent
                .getBooleanExtra("ALLOW_BACK_KEY", false);
        message = intent
                .getParcelableExtra("EXTRA_END_USER_MSG");
        Log.log("UserAgreementActivity: onCreate: endUserMsg=", message);
        // finish() does not return early, so onCreate continues. Every method that reads message
        // must tolerate, or never be reached with, a null message.
        if( message == null )
        {
            finish();
        }

        // blur what lies behind this window
        if (!backKeyAllowed) {
            // Blurring is tied to the same flag as back-key blocking, so only non-dismissable
            // messages get it.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            getWindow().setAttributes(attrs);
        }

        try
        {
            // A config already held by the app is preferred. If it is null, the config is loaded
            // from this context. Any failure leaves appSettings null, and showUserAgreementDialog
            // then treats service monitoring as off for type 4.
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
        // sign-in failures get a fixed title
        if( message.category == 3 )
        {
            if( message.errorCode == 11 ) {
                return getString(R.string.signin_low_battery_title);
            }
            else if( message.errorCode == 22 ) {
                return getString(R.string.dialog_info);
            }
            else
            {
                return getString(R.string.dialog_error);
            }
        }

        String title = message.title;
        // Both a null and an empty title fall back to the generic error title.
        if( title != null && title.length() != 0 )
        {
            return title;
        }
        else
        {
            return getString(R.string.dialog_error);
        }
    }

    private String getMessageText()
    {
        // A null result makes showUserAgreementDialog return without showing anything.
        if( message == null )
        {
            return null;
        }
        else if( message.category == 3 )
        {
            // special case for signin rejection
            if( message.errorCode == 66 )
            {
                return getString(R.string.signin_invalid_creds);
            }
            else if( message.errorCode == 11 ) {
                return String.format(getString(R.string.signin_low_battery_message),
                        getString(R.string.app_name));
            }
            else if( message.errorCode == 22 ) {
                return String.format(getString(R.string.signin_native_client_existing),
                        getString(R.string.app_name));
            }
            else if( message.errorCode == -84 )
            {
                return getString(R.string.signin_provisioning_account_disabled);
            }
            else
            {
                // Unlisted codes are formatted into the generic sign-in failure text, for example
                // errorCode 7 fills the format argument with 7.
                return String.format(getString(R.string.signin_failed), message.errorCode);
            }
        }
        else
        {
            return message.text;
        }
    }

    private String getPositiveButtonText()
    {
        // Type 1 shows OK and type 4 shows Exit; every other type, including 2, shows Accept.
        if( message.type == 1 )
        {
            return getString(R.string.dialog_ok);
        }
        else if( message.type == 4 )
        {
            return getString(R.string.dialog_exit);
        }
        else
        {
            return getString(R.string.dialog_accept);
        }
    }

    final void showUserAgreementDialog() {

        // activity is terminating
        if( isFinishing() )
        {
            return;
        }

        // Theme 0 makes the builder use the activity's default dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);

        String dialogMessageText = getMessageText();
        if( dialogMessageText == null )
        {
            return;
        }

        Log.log("UserAgreementActivity: showUserAgreementDialog: dialogMessage=", dialogMessageText);
        builder.setTitle(DialogHelper.buildTitleSpannable(this, getTitleText(), null));
        // The dialog cannot be cancelled, so only its buttons close it; the back key is handled
        // separately in onKeyDown and onKeyUp.
        builder.setCancelable(false);

        SpannableString s = new SpannableString(dialogMessageText);
        // Web addresses in the text become spans. They are only clickable once the movement method
        // is set after show().
        Linkify.addLinks(s, Linkify.WEB_URLS);
        builder.setMessage(s);

        builder.setPositiveButton(getPositiveButtonText(), new AcceptClickListener(this));

        // Only type 2 gets a decline button. Type 4 may get a Settings button in the negative slot
        // instead.
        if( message.type == 2 )
        {
            // include decline button
            builder.setNegativeButton(getString(R.string.dialog_decline),
                    new DeclineClickListener(this));
        }
        else if( message.type == 4 )
        {
            // include the "settings" button when the service settings UI is available

            if( appSettings != null && appSettings.serviceMonitoring )
            {
                // no settings button in this mode
            }
            else
            {
                boolean serviceUi = BeamApp.isActivityEnabled(this, ServiceSettingsActivity.class);
                Log.log("UserAgreementActivity: isServiceUiEnabled=", serviceUi);
                if( serviceUi )
                {
                    builder.setNegativeButton(getString(R.string.dialog_settings),
                            new SettingsClickListener(this));
                }
            }
        }

        AlertDialog dialog = builder.create();
        dialog.show();

        // allow clickable
        TextView view = (TextView)dialog.findViewById(android.R.id.message);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    final void acceptUserAgreement()
    {
        // inform the oblafen-service
        try {
            // Any failure is only logged, and the activity still finishes. message.id is sent with
            // a null second argument.
            oblafenService.acceptEndUserMessage(message.id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // finishRequested is set before finish().
        finishRequested = true;
        finish();
    }

    final void declineUserAgreement() {
        // inform the oblafen-service
        try {
            oblafenService.rejectEndUserMessage(message.id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        dismissAgreement(true);
    }

    void dismissAgreement(boolean delayFinish) {

        if( delayFinish )
        {
            // finish() is called right away. The runnable posted here runs after 300 ms, after the
            // immediate finish.
            handler.postDelayed(new DelayedFinishRunnable(this), 300);
        }

        finishRequested = true;
        // If the ActivityTracker has a current entry, the app is exited as well as this screen.
        if( ActivityTracker.getCurrentActivity() != null )
        {
            BeamApp.exitApp(this);
        }
        finish();
    }

    void killServiceProcess(String name)
    {
        ActivityManager mgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // At most 500 running services are checked. Each one whose process name equals name is
        // killed, so several pids may be killed.
        List<ActivityManager.RunningServiceInfo> list = mgr.getRunningServices(500);
        for(ActivityManager.RunningServiceInfo info : list)
        {
            Log.log("Running service: pid=",info.pid, ", name=", info.process);
            if(info.process.equals(name))
            {
                android.os.Process.killProcess(info.pid);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed on both down and up, so the default handler never sees either
        // half.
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

}
