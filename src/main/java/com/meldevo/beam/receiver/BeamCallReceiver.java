/*
 * Intercepts the system's outgoing-call broadcast and decides whether the native dialer places the
 * call or the app takes it over as an in-app HD voice or video call. onReceive works through a
 * chain of early exits before choosing a branch: numbers restricted to circuit-switched calls or
 * emergency numbers in WiFi calling mode, disabled settings, the service not running, the user not
 * logged in, or a call already active. To take over a call, the receiver starts the app's own call
 * screen, then clears the result data and aborts the ordered broadcast so the native call is
 * cancelled. The static ignore flag, set by setIgnoreNextIntent and cleared by resetIgnore, lets
 * exactly one later dial pass through, and it expires after 10 seconds.
 */
package com.meldevo.beam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.meldevo.beam.AlertActivity;
import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.SettingsCallVideoActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.telephony.WiFiCallingDialingRules;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.utils.Log;
import com.oblafen.service.listeners.SettingsStore;
import oblafen.config.StackConfig;

import java.util.Map;

import oblafen.buddylist.Buddy;
import oblafen.mmtel.AlreadyOnCallException;

public class BeamCallReceiver extends BroadcastReceiver{

    private final static String logTag = BeamCallReceiver.class.getSimpleName();

    /**
     * When false, outgoing-call broadcasts are never taken over; only the early checks and logging
     * run.
     */
    private static boolean interceptCalls = true;

    /**
     * One-shot flag: the next intercepted dial is left to the native dialer and the flag is
     * cleared. Because it is static, every receiver instance shares it.
     */
    private static boolean ignoreNextIntent = false;

    /**
     * Wall-clock millis when the ignore flag was set; onReceive treats a flag older than 10000 ms
     * as expired, and resetIgnore puts this back to 0.
     */
    private static long ignoreSetTime = 0;

    private static final Handler handler = new Handler();

    /**
     * Call right before a dial that must go out natively; the flag only applies to an intent that
     * arrives within 10 seconds.
     */
    public static void setIgnoreNextIntent(){
        Log.log(logTag, " ignoreNextIntent");
        ignoreNextIntent = true;
        ignoreSetTime = System.currentTimeMillis();
    }
    /**
     * Clears the one-shot flag; placeVoiceCall calls this before starting its own HD call so a
     * stale flag cannot carry over into a later dial.
     */
    public static void resetIgnore(){
        Log.log(logTag, " resetIgnore");
        ignoreNextIntent = false;
        ignoreSetTime = 0;
    }

    /**
     * Interception requires both the RCS service setting and the background registration setting.
     * Unlike the RCS value, a missing or non-"true" background registration value disables
     * interception, because Boolean.parseBoolean returns false for null.
     */
    private boolean isBeamEnabled(Context context){
        Map<String, String> iniParams = SettingsStore.loadPreferences(context);
        String rcsServiceEnabledStr = iniParams.get("RCS_SERVICE_ENABLED");
        boolean rcsServiceEnabled = Boolean.parseBoolean(rcsServiceEnabledStr);
        // a missing setting counts as enabled
        if(!rcsServiceEnabled && rcsServiceEnabledStr != null){
            rcsServiceEnabled = false;
        }
        else{
            rcsServiceEnabled = true;
        }
        String bgRegEnabledStr = iniParams.get("ALLOW_BACKGROUND_REGISTRATION");
        boolean bgRegEnabled = Boolean.parseBoolean(bgRegEnabledStr);

        Log.logToSinks(logTag, " isBeamEnabled: rcsServiceEnabled=", rcsServiceEnabled, ", isBgRegEnabled=", bgRegEnabled);
        return rcsServiceEnabled && bgRegEnabled;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            Log.logToSinks(logTag, " onReceive");
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            StackConfig stackConfig = BeamApp.getOblafenConfig();
            // In WiFi calling mode, numbers the dialing rules restrict to circuit-switched calls,
            // and emergency numbers, return here so the native call goes ahead untouched.
            if(stackConfig != null && stackConfig.wifiCallingMode) {
                WiFiCallingDialingRules dialingRules = WiFiCallingDialingRules.getInstance(stackConfig);
                Log.logToSinks(logTag, " number=", number);
                if(dialingRules.isPhoneNumberRestrictedToCS(number) || dialingRules.isEmergencyPhoneNumber(number)) {
                    Log.logToSinks(logTag, " number is restricted to CS only, abort");
                    return;
                }
            }

            if(!isBeamEnabled(context)) {
                Log.logToSinks(logTag, " beam is disabled, abort");
                return;
            }

            String action = intent.getAction();
            Log.logToSinks(logTag, " intent=", intent, " ignoreNextIntent: ", ignoreNextIntent);
            long currTime = System.currentTimeMillis();
            // Expires a stale ignore flag: if it was set at t=0 and a dial arrives at t=12000,
            // then 12000 > 10000 and the flag is dropped, so this dial is handled normally; a dial
            // at t=8000 would still be ignored.
            if(ignoreNextIntent && currTime - ignoreSetTime > 10000){
                Log.logToSinks(logTag, " timed out ignoreNextIntent: = false");
                ignoreNextIntent = false;
            }
            Log.log("BeamCallReceiver: onReceive: intercept = ", interceptCalls);
            if(Intent.ACTION_NEW_OUTGOING_CALL.equals(action) && interceptCalls){
                boolean oblafenServiceRunning =
                        ActivityTracker.isServiceRunning(context, "com.oblafen.service.OblafenService");
                boolean isInitialized = BeamApp.isLoggedIn();
                Log.log(logTag, " onReceive: isServiceRunning=", oblafenServiceRunning, ", BeamApp.isInitialized() = ", isInitialized);
                // Without the background service nothing can place an HD call, so the dial is left
                // to the native dialer.
                if(!oblafenServiceRunning) {
                    Log.log(logTag, " onReceive: the oblafen service is not running, abort");
                    return;
                }
                // Not logged in yet: start app initialization and remember the dialed number, but
                // return without aborting so the native call proceeds.
                if(!BeamApp.isLoggedIn()){
                    BeamApp beamApp = (BeamApp) context.getApplicationContext();
                    beamApp.init();
                    BeamApp.getAppManager().setPhoneNumberInContext(number, true);
                    return;
                }
                // Records the number with the app manager before any branch, so it is set whether
                // or not the call ends up intercepted.
                BeamApp.getAppManager().setPhoneNumberInContext(number, true);
                boolean isOnCall = BeamApp.getAppManager().hasCurrentCall();
                Log.logToSinks(logTag, " number=", number, ", isOnCall=", isOnCall);
                // A new dial is never taken over while a call is in progress.
                if(isOnCall) {
                    Log.logToSinks(logTag, " call is active, ignore");
                    return;
                }

                // On video calling carriers, a dial flagged with the platform's video extra opens
                // the in-app video call for the number's SIP URI and cancels the native call. Any
                // exception here is logged, and handling falls through to the voice checks below.
                if(CarrierTypeChecker.isVideoCallingCarrier(BeamApp.getOblafenConfig())){
                    try {
                        Bundle extras;
                        extras = intent.getExtras();

                        if (extras != null) {
                            if (extras.containsKey("com.android.phone.extra.video") &&
                                    extras.getBoolean("com.android.phone.extra.video", false)) {

                                VideoCallActivity.showAndCreateSession(
                                        context, ContactHelper.toSipUri(number)
                                        , 1, true);
                                // Setting null result data on this ordered broadcast cancels the
                                // native outgoing call, and aborting stops later receivers from
                                // seeing it.
                                setResultData(null);
                                abortBroadcast();
                                return;
                            }
                        }
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }


                boolean placeSystemVoiceCall = false;

                // Builds both forms of the number because contacts may store either: "+123" gives
                // "+123" and "123", and "123" gives "+123" and "123". An empty or null number
                // makes this throw; the outer catch swallows it and the native call goes ahead.
                String numberWithPlus = number;
                String numberWithoutPlus = number;
                if(!number.substring(0, 1).equals("+")){
                    numberWithPlus = "+" + numberWithPlus;
                }
                else{
                    numberWithoutPlus = number.substring(1, number.length());
                }

                boolean isMyselfVorV = isMyselfHasVoiceOrVideo();

                // The capabilities for the two forms are OR-ed, so a bit found under either form
                // counts.
                int serviceCap1 = ContactHelper.getServiceCapsForNumber(context.getContentResolver(), numberWithPlus);
                int serviceCap2 = ContactHelper.getServiceCapsForNumber(context.getContentResolver(), numberWithoutPlus);

                int serviceCap = serviceCap1|serviceCap2;

                Log.logToSinks(logTag, " isMyselfHasVoiceOrVideo=", isMyselfVorV);

                // A pending one-shot ignore consumes this dial: the flag is cleared and nothing
                // else happens, so the native call proceeds.
                if(ignoreNextIntent){
                    ignoreNextIntent = false;
                    Log.logToSinks(logTag, " ignoreNextIntent=true, ignore intent");
                }
                else if(BeamApp.getOblafenConfig().wifiCallingMode){
                    if(!OblafenController.isInitialized()) {
                        Log.logToSinks(logTag, " OblafenController is not initialized");
                        return;
                    }
                    else if(!"1".equals(OblafenController.getInstance().getConfig("Android.MetroPCSWiFiCall"))){
                        Log.logToSinks(logTag, " WiFi call not configured to intercept calls from native");
                        return;
                    }

                    // If WiFi calling is already active, the call is placed in-app. Otherwise,
                    // when the device is on WiFi with WiFi calling disabled and its prompt
                    // enabled, a dialog is shown for the number and the native call is still
                    // cancelled.
                    if(UiCommons.isWiFiCallingActive()) {
                        placeSystemVoiceCall = placeVoiceCall(context, intent, numberWithoutPlus);
                    }
                    else{
                        if("1".equals(OblafenController.getInstance().getConfig("Android.MetroPCSWiFiCall"))) {
                            boolean isOnWiFi = UiCommons.isOnWifi(context);
                            boolean isWiFiCallEnabled = PreferencesController.isWifiCallingEnabled(context);
                            boolean isActivateWifiCallingDialogEnabled = PreferencesController.isActivateWiFiCallingDialogEnabled(context);
                            Log.logToSinks(logTag, " isOnWiFi=", isOnWiFi, ", isWiFiCallEnabled=", isWiFiCallEnabled,
                                    ", isActivateWifiCallingDialogEnabled=", isActivateWifiCallingDialogEnabled);
                            if (isOnWiFi && !isWiFiCallEnabled && isActivateWifiCallingDialogEnabled) {
                                AlertActivity.showStringDialog(context, 4, numberWithoutPlus, true);
                                placeSystemVoiceCall = true;
                            }
                        }
                    }
                    // Cancels the native call only when one of the branches above took it over.
                    if(placeSystemVoiceCall) {
                        setResultData(null);
                        abortBroadcast();
                    }
                }
                else if(isMyselfVorV && hasAnyBits(serviceCap, 61440) &&
                        !ignoreNextIntent){
                    // Reached when this device has voice or video capability and either number
                    // form has a bit in mask 61440. The call is taken over only if CS call
                    // interception is on in settings and voice call integration is not disabled in
                    // config.
                    boolean isCallTypeEnabled = SettingsCallVideoActivity.isCsCallInterceptionEnabled(context);
                    boolean isVoiceCallIntegrationDisabled = BeamApp.getOblafenConfig().voiceCallIntegrationDisabled;
                    Log.logToSinks(logTag, " The phone number: ", number,
                            ", support HD, isCallChooserEnabled=", isCallTypeEnabled, ", isVoiceCallIntegrationDisabled=", isVoiceCallIntegrationDisabled);
                    if(isCallTypeEnabled && !isVoiceCallIntegrationDisabled){
                        String numToCall = null;
                        // Dials the without-plus form when it has a bit in the mask; otherwise the
                        // match must have come from the with-plus form, so that form is dialed.
                        if(!hasAnyBits(serviceCap2, 61440)){
                            numToCall = numberWithPlus;
                        }
                        else{
                            numToCall = numberWithoutPlus;
                        }
                        placeSystemVoiceCall = placeVoiceCall(context, intent, numToCall);
                        if(placeSystemVoiceCall) {
                            setResultData(null);
                            abortBroadcast();
                        }
                    }
                }
                else {
                    Log.logToSinks(logTag, " The phone number: ", number, " does NOT support HD voice call! serviceCap is ", serviceCap);
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * True if the controller reports any of the VoLTE or VF voice bits, or any of the video bits;
     * any exception yields false.
     */
    private boolean isMyselfHasVoiceOrVideo(){
        boolean ret = false;
        try {
            if (OblafenController.getInstance().hasCapability(Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE) ||
                    OblafenController.getInstance().hasCapability(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO)) {
                ret = true;
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Starts the in-app HD call only in WiFi calling mode with WiFi calling active. It returns
     * true once the call was attempted, even if it failed with AlreadyOnCallException or
     * ServiceOfflineException (the latter shows a dialog), so the caller still cancels the native
     * call. It returns false for an empty dial URI or any other exception.
     */
    private static boolean placeVoiceCall(Context context, Intent intent, String dialString) {
        boolean placeSystemVoiceCall = false;
        try {
            Log.log(logTag, " placeVoiceCall: phoneNumber=", dialString);
            String dialUri = BeamReceiver.phoneNumberToUri(dialString).getUriString();
            boolean emptyNum = dialUri == null || dialUri.length() == 0;

            boolean integrateWithNativeCallLog =
                    BeamApp.getOblafenConfig().wifiCallingMode;

            if (!emptyNum) {
                if (integrateWithNativeCallLog && UiCommons.isWiFiCallingActive()) {
                    if(UiCommons.isVoiceCallAvailable(context) || UiCommons.isWiFiCallingActive()) {
                        try {
                            resetIgnore();
                            DialerInCallActivity.placeHdCall(context, dialUri, 1);
                        } catch (AlreadyOnCallException e) {
                            e.printStackTrace();
                        } catch (ServiceOfflineException ex) {
                            BeamDialog.showServiceOfflineDialog(context);
                        }
                        placeSystemVoiceCall = true;
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return placeSystemVoiceCall;
    }

    /**
     * True when the two values share at least one set bit: flags 6 with mask 3 gives 2, so true;
     * flags 4 with mask 3 gives 0, so false.
     */
    private static boolean hasAnyBits(int flags, int testFlags) {
        return (flags & testFlags) != 0;
    }
}
