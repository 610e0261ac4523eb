/*
 * Links the native phone call to the RCS stack: TelephonyManager call-state changes drive one
 * tracked call in currentCall, and buddy-list caps updates can later switch that call to RCS
 * support. RINGING records the number and may start an IncomingCallDetectorTask. OFFHOOK formats
 * the number, builds a CallInfo with a SIP uri, seeds and schedules caps discovery, and may start
 * a PhoneAppDetectorTask for the overlay; IDLE stops both tasks, resets caps and clears the call.
 * States that arrive while not signed in are kept as a missed event for triggerMissedEvent to
 * replay, and endCsCall hangs up the native call through hidden telephony interfaces.
 */
package com.meldevo.beam.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.beam.DialerNativeOverlayActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.portal.android.ActivityHost;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyListManager;
import oblafen.buddylist.Watcher;
import oblafen.enrichedcall.EnrichedCallService;
import oblafen.config.StackConfig;
import oblafen.device.DeviceSupport;
import oblafen.telephony.TelephonyService;

public class PhoneStateListenerImpl extends PhoneStateListener implements BuddyListListener {
    public static boolean forceOverlay;
    public static boolean overlayEnabled;
    // determines whether to ignore capability check
    public static boolean ignoreServiceCaps;
    private final Context context;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this listener. DiscoverCapsTask and ShowOverlayTask run there, and that thread must have a
     * Looper or construction throws.
     */
    private final Handler handler = new Handler();
    /** reference to overlay display detector task. */
    private PhoneAppDetectorTask detectorTask;
    /**
     * Non-null while an incoming-call detector thread runs; it keeps onPhoneCallRinging from
     * starting a second one, and stopRingingDetectorTask clears it on OFFHOOK and IDLE.
     */
    private IncomingCallDetectorTask ringingDetectorTask;
    // keeps track of current call state
    private int callState;
    // keeps track of current call number received during call state change
    // event
    private String phoneNumber;
    // keeps track of missed call detection
    private boolean missedEvent;
    // keeps track of missed call number
    private String missedPhoneNumber;
    // determines whether service is started or stopped with call listener
    // implementation
    private boolean listening;
    // keeps track of current call
    CallInfo currentCall;
    /**
     * Number from the outgoing call intent or from RINGING. onPhoneCallEstablished falls back to
     * it when OFFHOOK carries no number, onServiceCapsUpdated ignores all updates while it is
     * null, and IDLE clears it.
     */
    private String contextPhoneNumber;
    /**
     * Passed into each new CallInfo; for outgoing calls supportRcs starts false and a
     * ShowOverlayTask sets it to true one second later.
     */
    private boolean isOutgoing;
    /**
     * Created on first registration and set back to null on unregistration, so a second
     * stopListening does not unregister it again.
     */
    private ScreenStateReceiver screenReceiver;
    /**
     * dialing prefixes that are replaced by '+' when the MCC is 716
     */
    private static final String countryPrefixes[] = { "191200", "197700", "191400", "191100", "199000", "196000" };
    /**
     * Set to true on IDLE when enriched calling is enabled and UiCommons.isUriExcluded holds for
     * the ended call's uri.
     */
    private boolean missedEnrichedCall;

    boolean enabled = false;
    /**
     * constructs a phone state listener instance for a specific context.
     *
     * @param context the application context.
     */
    public PhoneStateListenerImpl(Context context) {
        this.context = context;
    }

    /**
     * Matches by substring, so any class name that contains one of the listed in-call activity
     * names counts; a null className throws NullPointerException.
     */
    static boolean isInCallScreen(String className) {
        return className.indexOf("com.android.phone.InCallScreen") > -1 || className.indexOf("com.android.incallui.InCallActivity") > -1 || className.indexOf("com.android.phone.SemcInCallScreen") > -1 || className.indexOf("com.android.phone.BreezeInCallScreen") > -1 || className.indexOf("com.android.phone.SomcInCallScreen") > -1 || className.indexOf("com.android.phone.VoIPCallScreen") > -1 || className.indexOf("com.lge.ltecall.VoIPCallScreen") > -1;
    }
    /**
     * starts listening to call events.
     */
    public void startListening() {
        // Set before registering because TelephonyManager.listen reports the current state right
        // away. When that first IDLE reaches onPhoneCallTerminated, the true flag keeps it from
        // starting a CallLogObserver; that method then clears the flag, so every later handled
        // IDLE starts one.
        listening = true;
        // Registers for buddy-list events so onServiceCapsUpdated receives caps changes of the
        // call's peer.
        OblafenController.getInstance().getListener().addListener(this);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        registerScreenReceiver();
    }

    /**
     * stops listening to call events.
     */
    public void stopListening() {
        OblafenController.getInstance().getListener().removeListener(this);
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE stops all PhoneStateListener callbacks; the listening flag is left unchanged
        // here.
        manager.listen(this, PhoneStateListener.LISTEN_NONE);
        unregisterScreenReceiver();
    }

    /**
     * returns boolean that indicates whether there is a call ongoing.
     */
    public boolean hasCurrentCall() {
        return currentCall != null;
    }

    public CallInfo getCurrentCall() {
        return currentCall;
    }

    /**
     * triggers missed call event.
     */
    public void triggerMissedEvent() {
        /**
         *  if rcs call is ongoing, and we log in during the ongoing call, then
         *  we need to receive a phone number and use it to decide whether an
         *  overlay should be displayed.
         */

        boolean disabled = BeamApp.getOblafenConfig().initialized;
        // Nothing is replayed while the config's initialized flag is true; the pending missedEvent
        // is kept for a later call.
        if (disabled) {
            return;
        }
        Log.logToSinks("PhoneStateListenerImpl: triggerMissedEvent: missedEvent=", missedEvent, ", callState=", callState, ", phoneNumber=", phoneNumber, ", missedPhoneNumber=", missedPhoneNumber);

        if (missedEvent) {
            // Prefers the number kept while signed out. For example, RINGING for 12345 while
            // offline stores it, and a later offline OFFHOOK with an empty number keeps it, so the
            // replay passes OFFHOOK with 12345 rather than the empty last phoneNumber.
            String pn = missedPhoneNumber!=null ? missedPhoneNumber : phoneNumber;
            onCallStateChanged(callState, pn);
            missedEvent = false;
        }
    }

    /**
     * this function is called whenever call state changes.
     * @param state phone state (e.g. CALL_STATE_OFFHOOK,
     * CALL_STATE_RINGING or CALL_STATE_IDLE).
     * @param incomingNumber the phone number associated with this state.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        try {
            Log.logToSinks("PhoneStateListenerImpl: onCallStateChanged: state=", state, ", phoneNumber=", incomingNumber);
            // State and number are stored before the sign-in check so triggerMissedEvent can
            // replay them later.
            this.callState = state;
            this.phoneNumber = incomingNumber;
            boolean connected = OblafenController.isConnected();
            if (connected == false) {
                Log.logToSinks("PhoneStateListenerImpl: onCallStateChanged: not signed in, abort");
                // While signed out, RINGING always overwrites the kept number, even with null.
                // OFFHOOK overwrites it only with a non-empty number, so the ringing number
                // survives answering, and any other state clears it; no state handler runs.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    missedPhoneNumber = incomingNumber;
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (incomingNumber!=null && incomingNumber.length()>0) {
                        missedPhoneNumber = incomingNumber;
                    }
                } else {
                    missedPhoneNumber = null;
                }
                missedEvent = true;
                Log.logToSinks("PhoneStateListenerImpl: onCallStateChanged: missedEvent=", missedEvent);
                return;
            } else {
                // Signed in, so the current state is handled directly and any pending replay is
                // dropped.
                missedEvent = false;
            }
            StackConfig config = BeamApp.getOblafenConfig();
            // Without a config no call handling runs at all; the per-state handlers below read it
            // again.
            if (config == null) {
                Log.log("PhoneStateListenerImpl: stackConfig is NULL. returning ");
                return;
            }
            Log.log("PhoneStateListenerImpl: onCallStateChanged: phoneNumber=", incomingNumber);

            // Only the three TelephonyManager states are handled; any other value falls through
            // the switch.
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    onPhoneCallEstablished(incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    onPhoneCallRinging(incomingNumber);

                    // The keyguard state is only logged.
                    KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                    boolean locked = km.inKeyguardRestrictedInputMode();

                    Log.logToSinks("PhoneStateListenerImpl: CALL_STATE_RINGING: locked ", locked);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    onPhoneCallTerminated();
                    // With enriched calling enabled, IDLE also closes the UiCommons sessions and
                    // cancels the static floatingTimer; Timer.cancel on an already cancelled timer
                    // has no effect.
                    if (config.enrichedCallEnabled) {
                        Log.logToSinks("PhoneStateListenerImpl: CALL_STATE_IDLE: FloatingIncomingEnriched: phoneNumber=", incomingNumber);
                        UiCommons.closeSessions(context);
                        if (floatingTimer != null) {
                            floatingTimer.cancel();
                        }
                    }
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onCallStateChanged(state, incomingNumber);
    }

    /** Timer to hide FloatingEnrichedCall screen. */
    static Timer floatingTimer;

    private void registerScreenReceiver() {
        // Reuses an existing receiver object; it is registered for both screen-off and screen-on
        // broadcasts.
        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver(this);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(screenReceiver, intentFilter);
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the error is printed and the field is still cleared.
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            screenReceiver = null;
        }
    }

    /**
     * sets received phone number from outgoing call intent.
     * @param phoneNumber
     */
    public void setPhoneNumberInContext(String phoneNumber, boolean outgoing) {
        Log.logToSinks("PhoneStateListenerImpl: setPhoneNumberInContext: phoneNumber=", phoneNumber, ", isOutgoing=", outgoing);
        this.contextPhoneNumber = phoneNumber;
        this.isOutgoing = outgoing;
        // With a call in progress, the peer's caps are reset and, if the call supports RCS,
        // rediscovered. onPhoneCallTerminated passes null and false after clearing currentCall, so
        // nothing is reset there.
        if (currentCall != null) {
            resetCallCaps();
        }
    }

    /**
     * Records a transfer that starts while the native call is going on.
     */
    public void addOngoingTransfer(String transferId) {
        // Without a tracked call the transfer id is dropped.
        if (currentCall != null) {
            currentCall.addOngoingTransfer(transferId);
        }
    }

    /** Leaves the app from the screen on top (see BeamApp.exitApp). */
    public void exitApp() {
        // Does nothing when no activity is tracked.
        Activity activity = ActivityTracker.getCurrentActivity();
        if (activity != null) {
            BeamApp.exitApp(activity);
        }
    }

    /**
     * A transfer the user cleared during the current call (see addOngoingTransfer) is not shown
     * again.
     */
    public boolean isTransferDismissed(String transferId) {
        // False whenever no call is tracked; otherwise true for an id recorded on the current
        // CallInfo through addOngoingTransfer.
        return currentCall != null && currentCall.hasOngoingTransfer(transferId);
    }

    /**
     * The IMS connection is registered again: the caps of a call that is still going are
     * discovered again.
     */
    public void onConnected() {
        // Rediscovery uses the same configured delay as a new call; with no call or no remote uri
        // nothing is scheduled.
        if (currentCall != null && currentCall.remoteUri != null) {
            scheduleCapsDiscovery(currentCall.remoteUri);
        }
    }

    private void onPhoneCallTerminated() {
        Log.logToSinks("PhoneStateListenerImpl", " onPhoneCallTerminated: currentCall=", currentCall);
        // Both detector tasks are signalled to stop first, before any call state is torn down.
        stopRingingDetectorTask();
        stopDetectorTask();

        // resetCallCaps acts only while currentCall is still set, which is why it runs before
        // currentCall is cleared below.
        if (contextPhoneNumber != null) {
            resetCallCaps();
        }
        if (currentCall != null) {
            // Pairs with notifyActivityStarted(2, ...) in onPhoneCallEstablished for this peer's
            // address.
            OblafenController.getInstance().getBuddyList().notifyActivityStopped(2, currentCall.remoteUri.getAddress());
            try {
                // The service lookup, cast and close sit in their own try, so a failure there does
                // not skip the rest of the cleanup.
                EnrichedCallService ecSvc = (EnrichedCallService)OblafenController.getInstance().getService("callplus");
                ecSvc.closeCallComposer(currentCall.remoteUri.getPhoneNumber());
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            StackConfig config = BeamApp.getOblafenConfig();
            if (config != null && currentCall != null) {
                if (config.enrichedCallEnabled && UiCommons.isUriExcluded(currentCall.remoteUri)) {
                    Log.log("PhoneStateListenerImpl", " onPhoneCallTerminated: hasMissedEnrichedCall=true");
                    missedEnrichedCall = true;
                }
            }
        }
        // Cleared before the ActivityHost is notified, so hasCurrentCall is already false by then.
        currentCall = null;
        // Only the first handled IDLE after startListening skips this; after that, each IDLE
        // starts a new CallLogObserver.
        if (!listening) {
            CallLogObserver calllogObserver = new CallLogObserver(this, context);
            calllogObserver.startObserving();
        }
        listening = false;
        // Clears the context number and direction; with currentCall already null, no caps reset
        // runs.
        setPhoneNumberInContext(null, false);
        try {
            Activity activeActivity = ActivityTracker.getCurrentActivity();
            // Only an activity implementing ActivityHost is told the call ended; errors are
            // printed.
            if (activeActivity instanceof ActivityHost) {
                ((ActivityHost) activeActivity).onPhoneCallTerminated();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the peer's individual caps to 0, 0. Only for a call marked supportRcs, it then starts
     * an immediate options discovery rather than the delayed one from scheduleCapsDiscovery.
     */
    private void resetCallCaps() {
        if (currentCall != null) {
            BuddyListManager bl = OblafenController.getInstance().getBuddyList();
            Uri uri = currentCall.remoteUri;
            if (uri != null) {
                bl.setIndividualCaps(uri.getAddress(), 0, 0);
                if (currentCall.supportRcs) {
                    bl.discoverServiceCaps(uri, "options");
                }
            }
        }
    }

    private void onPhoneCallRinging(String pn) {
        // The ringing number becomes the context number with outgoing false, which also resets
        // caps when a call is already tracked.
        setPhoneNumberInContext(pn, false);
        if (currentCall != null) {
            // A RINGING during a tracked call clears the uncertain flag that a repeated OFFHOOK
            // sets in onPhoneCallUncertainState.
            currentCall.uncertain = false;
        }
        if (detectorTask != null) {
            // Keeps a running overlay detector pointed at the current CallInfo object.
            detectorTask.currentCall = currentCall;
        }

        // Starts at most one incoming-call detector thread, and only while VoiceCallHandler
        // reports ringing.
        if (VoiceCallHandler.getInstance().isRinging() && ringingDetectorTask == null) {
            ringingDetectorTask = new IncomingCallDetectorTask(context, pn);
            Thread thread = new Thread(ringingDetectorTask);
            thread.start();
        }
        TelephonyService tapiService = VoiceCallHandler.getCallService();
        if (tapiService != null) {

            // remove video from the foreground or background session
            String sessionId = tapiService.getForegroundCall().getSessionId();
            // Video is removed from the foreground session if it has an id, else from the
            // background session; with neither, nothing is removed.
            if (sessionId == null) {
                sessionId = tapiService.getBackgroundCall().getSessionId();
            }
            if (sessionId != null) {
                tapiService.removeVideo(sessionId);
            }
        }
    }


    /**
     * Called only from onPhoneCallEstablished when OFFHOOK arrives with a call already tracked. It
     * marks the call uncertain, resets the peer's caps, stops its activity and restarts the
     * overlay detector for RCS calls.
     */
    private void onPhoneCallUncertainState() {
        try {
            Log.logToSinks("PhoneStateListenerImpl: onPhoneCallUncertainState");

            if (currentCall != null) {
                currentCall.uncertain = true;
            }
            resetCallCaps();
            if (currentCall.remoteUri != null) {
                OblafenController.getInstance().getBuddyList().notifyActivityStopped(2, currentCall.remoteUri.getAddress());
            }

            Log.log("PhoneStateListenerImpl", " onPhoneCallUncertainState: supportRcs=", currentCall.supportRcs);

            // startDetectorTask does nothing if a detector already runs.
            if (currentCall.supportRcs) {
                startDetectorTask();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the number into the form used for the SIP uri, according to the operator variant,
     * the SIM MCC and the network MCC. On any exception, the number as formatted so far is logged
     * and returned.
     */
    private String formatPhoneNumber(String phoneNumber) {
        String oldNumber = phoneNumber;
        try {
            // For this operator variant only separators are stripped and a ten-digit result gets
            // +1, e.g. "(555) 123-4567" becomes "5551234567" and then "+15551234567".
            if ("beammeto_vfe_on_metro".equals(BeamApp.getOblafenConfig().operatorVariant)) {
                phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
                // ten digit numbers get the +1 country code
                if (phoneNumber != null && phoneNumber.length() > 0) {
                    if (phoneNumber.length() == 10) {
                        phoneNumber = "+1" + phoneNumber;
                    }
                }
            } else if (phoneNumber != null && phoneNumber.length() > 0) {
                String oper = ActivityTracker.getSimMcc(context);
                // With SIM MCC 302 a leading 011 is dropped without adding +, e.g. "011441234"
                // becomes "441234".
                if ("302".equals(oper) && phoneNumber.startsWith("011")) {
                    phoneNumber = phoneNumber.substring("011".length());
                }
                String mcc;
                // When enabled, a circuit-switched prefix read from the OMA ACS configuration is
                // stripped if the number starts with it; a null or empty prefix is skipped.
                if (BeamApp.getOblafenConfig().omaAcsPrefixEnabled) {
                    String globalCsPrefix = OblafenController.getOblafenClient().getOmaAcsConfig("APPLICATION/OTHER/Vodafone/coolVoice/csPrefix", null);
                    if (globalCsPrefix != null && globalCsPrefix.length() > 0) {
                        if (phoneNumber.startsWith(globalCsPrefix)) {
                            phoneNumber = phoneNumber.substring(globalCsPrefix.length());
                        }
                    }
                }

                if (CarrierTypeChecker.matchesProduct("beammeto_movistar_com_de_test", BeamApp.getOblafenConfig())) {
                    if ("302".equals(ActivityTracker.getSimMcc(context)) && phoneNumber.startsWith("01149")) {
                        phoneNumber = phoneNumber.substring("011".length());
                    }
                }

                // A +52 number gains a 1 after the country code unless it already has one, e.g.
                // "+525512345678" becomes "+5215512345678".
                if (phoneNumber.startsWith("+52") && !phoneNumber.startsWith("+521")) {
                    phoneNumber = "+521" + phoneNumber.substring("+52".length());
                }

                // Unlike the SIM MCC checks above, the checks below use the MCC from
                // ActivityTracker.getMcc.
                mcc = ActivityTracker.getMcc(context);
                Log.logToSinks("PhoneStateListenerImpl: formatPhoneNumber: mcc=", mcc);
                if ("716".equals(mcc)) {
                    boolean fixed = false;
                    // The first listed prefix that matches is replaced by + and the loop stops
                    // there, e.g. "1912004412345" becomes "+4412345".
                    for (String prefix : countryPrefixes) {
                        if (phoneNumber.startsWith(prefix)) {
                            phoneNumber = "+" + phoneNumber.substring(prefix.length()); // phone number
                            fixed = true;
                            break;
                        }
                    }

                    // Otherwise, a number longer than six that starts with 19 and has "00" at
                    // characters 4 and 5 loses its first six characters to +, e.g. "1988003312345"
                    // becomes "+3312345".
                    if (!fixed && phoneNumber.startsWith("19") && phoneNumber.length() > 6
                            && phoneNumber.substring(4, 6).equals("00")) {
                        phoneNumber = "+" + phoneNumber.substring("19xx00".length()); // phone number
                    }
                } else if ("732".equals(mcc)) {
                    // With network MCC 732 a leading 00444 becomes +, e.g. "004441234567" becomes
                    // "+1234567".
                    if (phoneNumber.startsWith("00444")) {
                        phoneNumber = "+" + phoneNumber.substring("00444".length()); // phone number
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.logToSinks("PhoneStateListenerImpl: formatPhoneNumber: oldNumber=", oldNumber, ", phoneNumber=", phoneNumber);
        return phoneNumber;
    }

    private void onPhoneCallEstablished(String pn) {
        Log.logToSinks("PhoneStateListenerImpl: onPhoneCallEstablished: phoneNumber="
                , pn
                , ", callContextPhoneNumber="
                , contextPhoneNumber
        );

        // The call is now answered or dialled, so the incoming-call detector is stopped.
        stopRingingDetectorTask();

        // fall back to the number received from the outgoing call intent
        if (pn == null || pn.length() == 0) {
            pn = contextPhoneNumber;
        }

        // With no number from either the event or the context, nothing is tracked and no CallInfo
        // is created.
        if (pn != null && pn.length() != 0)
        {
            pn = formatPhoneNumber(pn);
            // An OFFHOOK while a call is already tracked goes to the uncertain path instead of
            // creating a second CallInfo.
            if (currentCall != null) {
                onPhoneCallUncertainState();
                return;
            }
            currentCall = new CallInfo(isOutgoing);
            // Caps come from the contacts provider for the formatted number, before any network
            // discovery.
            int serviceCaps = ContactHelper.getServiceCapsForNumber(context.getContentResolver(), pn);
            // Caps bits tested here: HAS_IMAGE_SHARE, HAS_VIDEO_SHARE and 0x800. With those two,
            // 0x800 forms the 0x818 mask used in onServiceCapsUpdated.
            boolean isCapIs = (serviceCaps & Buddy.HAS_IMAGE_SHARE) != 0;
            boolean isCapVs = (serviceCaps & Buddy.HAS_VIDEO_SHARE) != 0;
            boolean isFs = (serviceCaps & 0x800) != 0;
            String uristr;
            try {
                // currentCall was already assigned above, so an invalid number must clear it again
                // to leave no half-built call.
                uristr = ContactHelper.toSipUri(pn);
            } catch (InvalidNumberException e) {
                e.printStackTrace();
                Log.logToSinks("PhoneStateListenerImpl: onPhoneCallEstablished: invalid phone number, abort");
                currentCall = null;
                return;
            }

            currentCall.remoteUri = new Uri(uristr, pn);

            currentCall.remoteUri.serviceCaps = serviceCaps;

            Log.logToSinks("PhoneStateListenerImpl: onPhoneCallEstablished: phoneNumber=" + pn
                    + ", uri="
                    + currentCall.remoteUri
                    , ", serviceCaps=", serviceCaps
            );
            boolean isInCallServiceDisabled = BeamApp.getOblafenConfig().inCallServiceDisabled;
            boolean isRcsSupportedInCall = isRcsSupportedInCall();

            Log.logToSinks("PhoneStateListenerImpl: onPhoneCallEstablished: isInCallServiceDisabled=", isInCallServiceDisabled, ", isRcsSupportedInCall=", isRcsSupportedInCall);
            // Without in-call RCS support, or with in-call services disabled, the call stays
            // tracked with supportRcs false and no caps are seeded or discovered.
            if (!isRcsSupportedInCall || isInCallServiceDisabled) {
                Log.logToSinks("PhoneStateListenerImpl: onPhoneCallEstablished: this device or build does not support in-call services on this connection");
                currentCall.supportRcs = false;
                return;
            }
            BuddyListManager bl;

            try {
                bl = OblafenController.getInstance().getBuddyList();
                // Pairs with notifyActivityStopped(2, ...) on IDLE and in the uncertain path.
                bl.notifyActivityStarted(2, uristr);
                // Announces image share and video share (the bits onServiceCapsUpdated tests) for
                // the peer until the delayed discovery reports the real caps.
                bl.setIndividualCaps(uristr, Buddy.HAS_IMAGE_SHARE | Buddy.HAS_VIDEO_SHARE, 0);
                // Real caps are requested through the handler after RCS.INITIAL_OPTION_DELAY,
                // which is 3000 ms by default.
                scheduleCapsDiscovery(currentCall.remoteUri);
            }
            catch (Throwable t) {
                // A failure in this setup is printed, and the overlay decision below still runs.
                t.printStackTrace();
            }

            // An excluded uri is one more reason to start the detector in the check below.
            boolean isEc = UiCommons.isUriExcluded(currentCall.remoteUri);
            Log.logToSinks("PhoneStateListenerImpl: onCallStateChanged: IGNORE_SERVICE_CAPS=",
                    ignoreServiceCaps, ", hasIsCap=", isCapIs, ", hasVideoSharecap=", isCapVs, ", isOutgoing="
                    , isOutgoing
                    , ", isRcsSupportedInCall=", isRcsSupportedInCall
                    , ", hasRcseFlag=", isFs
                    , ", isEC=", isEc
            );

            // With native integration the caps are still seeded above, but supportRcs is set to
            // false and no detector starts.
            if (isNativeIntegrationEnabled()) {
                Log.logToSinks("PhoneStateListenerImpl: onPhoneCallEstablished: native integration enabled - ignore incall service overlay");
                currentCall.supportRcs = false;
                return;
            }

            // isRcsSupportedInCall is always true here because of the return above, so
            // ignoreServiceCaps, the caps bits or the exclusion flag decide. For example, contact
            // caps of 0x800 alone set isFs and start the detector.
            if (ignoreServiceCaps || (isRcsSupportedInCall && (isCapIs || isCapVs || isFs || isEc))) {
                    Log.logToSinks("PhoneStateListenerImpl: onPhoneCallEstablished: starting detector task");
                    currentCall.supportRcs = true;
                    // For an outgoing call supportRcs stays false for one second, until
                    // ShowOverlayTask sets it on the handler thread if the call is still tracked;
                    // the detector itself starts at once.
                    if (isOutgoing) {
                        currentCall.supportRcs = false;
                        handler.postDelayed(new ShowOverlayTask(this), 1000);
                    }
                    startDetectorTask();
            }
        }
        else {
            Log.logToSinks("PhoneStateListenerImpl: onPhoneCallEstablished: phone number could not be determined, ignore.");
        }
    }

    private void scheduleCapsDiscovery(Uri uri) {
        try {
            // The delay comes from the integer config RCS.INITIAL_OPTION_DELAY, defaulting to 3000
            // ms; any failure is printed and nothing is posted.
            int initialDelay = OblafenController.getInstance().getIntegerConfig("RCS.INITIAL_OPTION_DELAY", 3000);
            Log.logToSinks("PhoneStateListenerImpl: initialDelay=", initialDelay);

            handler.postDelayed(new DiscoverCapsTask(this, uri), initialDelay);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Requires currentCall to be set, since isLocalNumber reads its remoteUri. The checks run in
     * order and the first that holds only logs: the peer is this user's own number, the VoLTE
     * device property is set, a native integration is configured, or the variant has no overlay.
     */
    private void startDetectorTask() {
        Log.log("PhoneStateListenerImpl", " startDetectorTask");
        BuddyListManager buddyListManager = null;
        if (OblafenController.getInstance() != null) {
            buddyListManager = OblafenController.getInstance().getBuddyList();
        }
        boolean isMyself = isLocalNumber(currentCall.remoteUri);
        boolean isVoLTE = DeviceSupport.isVoLTEPropertySupported();
        boolean hasOverlayEnabled = CarrierTypeChecker.isOverlayVariant(BeamApp.getOblafenConfig());

        if (isMyself) {
            Log.logToSinks("PhoneStateListenerImpl: startDetectorTask: ignore because local number is myself uri.");
        }
        else if (isVoLTE) {
            Log.logToSinks("PhoneStateListenerImpl: startDetectorTask: ignore because this is the VoLTE version of the LG Connect");
        }
        else if (CarrierTypeChecker.isJoynNativelyIntegrated(BeamApp.getOblafenConfig())) {
            Log.logToSinks("PhoneStateListenerImpl: startDetectorTask: ignore because joyn is natively integrated");
        }
        else if (!hasOverlayEnabled) {
            Log.logToSinks("PhoneStateListenerImpl: startDetectorTask: ignore because customer variation indicates no overlay");
        }
        else {
            // Only one detector thread runs; a later call while it exists only logs, and
            // stopDetectorTask clears the field so a new one can start.
            if (detectorTask == null) {
                detectorTask = new PhoneAppDetectorTask(context, currentCall, buddyListManager, this);
                Thread thread = new Thread(detectorTask);
                thread.start();
            }
            else {
                Log.log("PhoneStateListenerImpl", " detectorTask is not null");
            }
        }
    }

    /**
     * Compares this user's self uri with the SIP uri built from the peer's phone number; an
     * invalid number or any other exception yields false.
     */
    private boolean isLocalNumber(Uri uri) {
        try {
            return OblafenController.getInstance().getSelfUri().equals(ContactHelper.toSipUri(uri.getPhoneNumber()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * resumes detector task.
     */
    public void resumeDetectorTask() {
        // Calls disableOverlayBriefly on the running detector; without one it does nothing.
        if (detectorTask != null) {
            detectorTask.disableOverlayBriefly();
        }
    }

    private void stopDetectorTask() {
        Log.log("PhoneStateListenerImpl", " stopDetectorTask");
        if (detectorTask != null) {
            // Stopping is signalled only through the running field; the thread is neither
            // interrupted nor joined here. Dropping the reference lets startDetectorTask create a
            // new one.
            detectorTask.running = false;
            detectorTask = null;
        }
    }

    private void stopRingingDetectorTask() {
        Log.log("PhoneStateListenerImpl", " stopRingingDetectorTask");
        if (ringingDetectorTask != null) {
            ringingDetectorTask.running = false;
            ringingDetectorTask = null;
        }
    }

    @Override
    public void onServiceCapsUpdated(boolean online, Uri uri, int serviceCaps) {
        // Only offline updates pass these guards, and only for a non-null uri during a tracked
        // call with a known context number, when the reported caps differ from those stored on the
        // uri.
        if (contextPhoneNumber == null) {
            return;
        }

        if (online) {
            return;
        }

        if (uri == null) {
            return;
        }

        if (currentCall == null) {
            return;
        }
        if (uri.serviceCaps == serviceCaps) {
            return;
        }

        // Both sides are reduced to digits, e.g. context number "+1 555-123-4567" gives
        // "15551234567" and matches an address with the same digits. A uri equal to the call's
        // remoteUri is accepted even when the digits differ.
        String normalizedUri = uri.getAddress().replaceAll("[^\\d]", "");
        String normalizedContextNumber = contextPhoneNumber.replaceAll("[^\\d]", "");
        boolean arePhoneNumbersMatching = normalizedUri.equals(normalizedContextNumber);
        boolean areUriMatching = uri.equals(currentCall.remoteUri);
        Log.logToSinks("PhoneStateListenerImpl: onServiceCapsUpdated: param="
                + normalizedUri
                + " activeCall="
                + normalizedContextNumber
                , ", arePhoneNumbersMatching=", arePhoneNumbersMatching
                , ", areUriMatching=", areUriMatching
        );
        // Either match is enough; an update for any other number is ignored.
        if (!arePhoneNumbersMatching && !areUriMatching) {
            return;
        }

        // Native integration or disabled in-call services mark the call as non-RCS and stop here,
        // before any sound plays.
        if (isNativeIntegrationEnabled()) {
            Log.logToSinks("PhoneStateListenerImpl: onServiceCapsUpdated: native integration enabled - ignore incall service overlay");
            currentCall.supportRcs = false;
            return;
        }
        if (BeamApp.getOblafenConfig().inCallServiceDisabled) {
            Log.logToSinks("PhoneStateListenerImpl: onServiceCapsUpdated: in call services disabled - ignore incall service overlay");
            currentCall.supportRcs = false;
            return;
        }

        // Sound and vibration play when HAS_IMAGE_SHARE or HAS_VIDEO_SHARE is set in the uri's
        // stored caps; the serviceCaps parameter is not tested here.
        if ((uri.serviceCaps & (Buddy.HAS_IMAGE_SHARE | Buddy.HAS_VIDEO_SHARE)) != 0) {
            try {
                Log.logToSinks("PhoneStateListenerImpl: onServiceCapsUpdated: play sound");
                SoundEffectController.getInstance().playIncomingIMDefault(9);
                ActivityTracker.vibratePattern(new long[] { 0, 250, 50, 250 });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean isDisplayed = DialerNativeOverlayActivity.isActive();

        Log.log("PhoneStateListenerImpl", " onServiceCapsUpdated: isDisplayed=", isDisplayed, " serviceCaps="
                , uri.serviceCaps & 0x818);

        // 0x818 covers image share, video share and 0x800, so stored caps of 0x800 alone pass.
        // Nothing happens while the native overlay activity is already active.
        if (!isDisplayed && (uri.serviceCaps & 0x818) != 0) {
            boolean isRcsSupportedInCall = isRcsSupportedInCall();
            if (isRcsSupportedInCall) {
                // The reported uri object replaces the call's remoteUri, with its display name set
                // to its phone number.
                uri.displayName = uri.getPhoneNumber();
                currentCall.remoteUri = uri;
                currentCall.supportRcs = true;

                Log.log("PhoneStateListenerImpl", " onServiceCapsUpdated: starting detector task");
                // startDetectorTask does nothing when a detector already runs.
                startDetectorTask();
            }
        }
    }

    /**
     * Ends ongoing CS call
     */
    public void endCsCall() {
        // Tries the hidden ITelephony binder first. If any step throws, for example a null binder
        // giving a null interface, it falls back to endCall with the application context.
        try {
            Log.logToSinks("PhoneStateListenerImpl: endCsCall");
            ITelephony telephony = getTelephonyService();
            telephony.endCall();
        }
        catch (Exception e) {
            e.printStackTrace();
            endCall(BeamApp.getInstance());
        }
    }

    /**
     * Reaches the internal telephony object through TelephonyManager's private getITelephony and
     * invokes its endCall. True only means the invoke did not throw, not what endCall returned;
     * any Throwable gives false.
     */
    public boolean endCall(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            Class c = Class.forName(tm.getClass().getName());
            // getDeclaredMethod searches only the runtime class itself, so a subclass that merely
            // inherits the method makes the lookup throw and the result false.
            Method m = c.getDeclaredMethod("getITelephony");

            m.setAccessible(true);
            Object telephonyService = m.invoke(tm); // Get the internal ITelephony object

            c = Class.forName(telephonyService.getClass().getName());
            m = c.getDeclaredMethod("endCall");

            m.invoke(telephonyService);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private ITelephony getTelephonyService() {
        IBinder b = getServiceBinder("phone");
        return ITelephony.Stub.asInterface(b);
    }

    /**
     * Looks up a system service binder by name through the hidden ServiceManager.getService. The
     * receiver passed to invoke is ignored for a static method, and any failure returns null.
     */
    private IBinder getServiceBinder(String name) {
        IBinder binder = null;
        try {
            Class c = Class.forName("android.os.ServiceManager");
            Method m;
            m = c.getMethod("getService", new Class[] { String.class });
            binder = (IBinder)m.invoke(c, name);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return binder;
    }

    public void setCallerName(String name) {
        if (currentCall != null) {
            currentCall.setName(name);
        }
    }

    public boolean checkCallerFlag(String networkId) {
        if (currentCall != null) {
            // Delegates to the current CallInfo; false with no call tracked.
            return currentCall.check(networkId);
        }
        return false;
    }

    private boolean isNativeIntegrationEnabled() {
        // Consulted by onPhoneCallEstablished and onServiceCapsUpdated, which keep supportRcs
        // false while it holds.
        return com.meldevo.sync.ContactRcsCaps.isSmsPlusNativeIntegrationEnabled(BeamApp.getInstance());
    }

    /**
     * return true iff current device supported RCS while in call
     */
    private boolean isRcsSupportedInCall() {
        // For these three device constants, in-call RCS depends on Wi-Fi being on; every other
        // device reports true.
        if (DeviceSupport.CP5860E.equals(Build.DEVICE) ||
            DeviceSupport.HWM920.equals(Build.DEVICE) ||
            DeviceSupport.MS910.equals(Build.DEVICE)) {
            boolean isWiFiOn = UiCommons.isOnWifi(context);
            Log.logToSinks("PhoneStateListenerImpl: isRCSSupportedWhileInCall: isWiFiOn=", isWiFiOn);
            return isWiFiOn;
        }
        else {
            Log.logToSinks("PhoneStateListenerImpl: isRCSSupportedWhileInCall=true");
            return true;
        }
    }

    /**
     * Returns true for any arguments; none of them are read.
     */
    public static boolean canShowOverlay(Context context2, List<ActivityManager.RunningAppProcessInfo> processInfos, Uri uri) {
        return true;
    }

    static boolean isOverlayAllowed() {
        return true;
    }

    /**
     * These BuddyListListener callbacks have empty bodies; onServiceCapsUpdated is the only one
     * that reacts to buddy-list events.
     */
    @Override
    public void onRequestSNContactListFailed() {
    }

    @Override
    public void onSnsEvent(int eventType, int userResponse, String url) {
    }

    @Override
    public void onSubmitSNContactList(boolean success) {
    }

    @Override
    public void onConfigurationChanged() {
    }

    @Override
    public void onBuddyListUpdated() {
    }

    @Override
    public void onBuddiesChanged(Buddy[] buddies) {
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
    }

    @Override
    public void onGotPresenceFromHardstate() {
    }

    @Override
    public void onSNContactList(BuddyList buddyList) {
    }

    @Override
    public void onSNCmdResponse(int eventType, String cmd, String jsonStr) {
    }

    @Override
    public void onSNCmdFailure(int eventType, String cmd) {
    }

    @Override
    public void onXdmsOperationResult(int eventType, boolean success) {
    }

    @Override
    public void onDiscoverUserNetworkFinished(String uri, boolean success, boolean isRcsUser, String rcsNetwork) {
    }
}
