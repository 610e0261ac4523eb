/*
 * Entry point for service broadcasts, accepted only when UiCommons recognizes them as coming from
 * this app. Connection state changes are handled here directly. Every other action first makes
 * sure the application is initialized, then goes to the handler the app returns from
 * getReceiverManager. Exceptions are logged, and each broadcast's duration is logged at the end.
 */
package com.meldevo.beam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.notifications.NotificationBarController;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

/**
 * Root broadcast receiver for the oblafen broadcasts. Connection state changes are handled here,
 * all other broadcasts are forwarded to the application's OblafenReceiverHandler.
 */
public class OblafenReceiver extends BroadcastReceiver {

    public OblafenReceiver(){
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!UiCommons.isIntentFromBeamApp(context, intent)){
            return;
        }
        String action = intent.getAction();
        long st = System.currentTimeMillis();
        Log.logToSinks("OblafenReceiver: onReceive: action=", action);
        try {
            if ("com.oblafen.service.CONNECTION_STATE_CHANGED".equals(action)) {
                handleConnectionStateChange(intent, context);
            } else {
                BeamApp thisApp = (BeamApp) context.getApplicationContext();
                // Initializes the app when no instance exists yet, before asking it for the
                // receiver handler; a null handler means the broadcast is dropped without notice.
                if(BeamApp.getInstance() == null){
                    Log.logToSinks("OblafenReceiver: BeamApp.getInstance() == null init()");
                    thisApp.init();
                }
                OblafenReceiverHandler receiverHandler = thisApp.getReceiverManager();
                if (receiverHandler != null) {
                    receiverHandler.onReceive(context, intent);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        long et = System.currentTimeMillis();
        Log.logToSinks("OblafenReceiver: onReceive: done, duration=", et - st);
    }

    private void handleConnectionStateChange(Intent intent, Context context) {
        // A missing connectionState extra reads as -1. The controller's listener is told first,
        // and only state 256 while logged in also triggers onConnected.
        int connectionState = intent.getIntExtra("connectionState", -1);
        Log.logToSinks("OblafenReceiver: handleConnectionStateChange: connectionState=", connectionState);
        OblafenController.getInstance().getListener().onConnectionStateChanged(connectionState);
        if(connectionState == 256 && BeamApp.isLoggedIn()){
            BeamApp.getAppManager().onConnected();
        }

        // Refreshes the home screen when it is in front.
        if (ActivityTracker.getCurrentActivity() instanceof HomeActivityPager) {
            ((HomeActivityPager) ActivityTracker.getCurrentActivity()).refresh();
        }

        // The status-bar notification is updated only when this user preference is on, and the
        // preference defaults to off.
        boolean showNotification = PreferencesController.getBooleanPreference(context, "USER_PREF_SHOW_STATUS_ICON", false);
        Log.logToSinks("OblafenReceiver: handleConnectionStateChange: showNotification=", showNotification);
        if(showNotification){
            NotificationBarController.getInstance().showConnectionStatusNotificationBar(context, connectionState);
        }
    }
}
