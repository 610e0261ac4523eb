/*
 * Runs the in-call screen for a voice call. Static helpers build the launch Intent from a remote
 * URI and an action code, and may hand emergency, CS-restricted or Wi-Fi-refused numbers to a CS
 * call instead. onCreate picks which MMtelSession and Contact to show, and refreshCallState
 * repaints buttons, hold banners, the timer and the terminated state from the session and
 * capability checks. Session-listener callbacks, registered in onStart and removed in onStop,
 * queue refresh tasks through uiHandler. Share, file-transfer and video buttons first store a
 * pendingPermissionAction string, which setGrantedPermission or checkIfPermissionChanged later
 * dispatches on once permission is granted.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.views.AutoResizeTextView;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.beam.views.FileTransferController;
import com.meldevo.beam.views.FileTransferController.FileTransferViewFactory;
import com.meldevo.beam.views.FileTransferViewBar;
import com.meldevo.beam.views.RepeatAnimationListener;
import com.meldevo.oblafen.telephony.WiFiCallingDialingRules;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.android.views.AnimationListenerHideWhenOver;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ResultCallback;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.portal.controllers.WifiSignalStrengthManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.enrichedcall.EnrichedCallService;
import oblafen.ft2.FileTransferInfo;
import oblafen.mmtel.AlreadyOnCallException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.telephony.TelephonyService;

public class DialerInCallActivity extends OblafenFragmentActivity implements SensorEventListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, Chronometer.OnChronometerTickListener, FileTransferViewFactory, ResultCallback, MMtelSessionListener {

    ImageView keypadTopBarBg;
    String tag = DialerInCallActivity.class.getSimpleName();
    View speakerButton;
    /**
     * Set when a terminated call with nothing left to offer is shown. onStop then clears it and
     * finishes the activity, so leaving the screen during the 2.5 s end display also closes it.
     */
    boolean finishOnStop;
    /**
     * True when onCreate or startCall gave up and called finish(). onResume, onStart and onStop
     * check it to skip work that needs a session, contact or listener registration that was never
     * set up.
     */
    private boolean finishImmediately;
    private TextView topInfoMsg;
    private Contact contact;
    private Contact contactSecondary;
    /**
     * Permission groups asked for by the latest share, transfer or video tap.
     * onRequestPermissionsResult reads it to find the granted type, and checkIfPermissionChanged
     * reads it after request 91. Each tap replaces the whole map.
     */
    HashMap<PermissionType, String[]> pendingPermissions;
    private PowerManager.WakeLock proximityWakeLock;
    /**
     * Last proximity reading as near or far; updateProximityOverlay shows the black overlay only
     * while it is true. It starts false, so the first onResume hides any overlay until a sensor
     * event says otherwise.
     */
    private boolean proximityNear;
    private Chronometer callDuration;
    private TextView callHeaderText;
    private ImageView hdAnimationImage;
    private View hdAnimationArea;
    private View fileTransferButton;
    private View expandChatButton;
    private View expandVideoButton;
    private View endCallButton;
    private View muteButton;
    private View holdButton;
    private View showKeypadButton;
    private TextView hideKeypadButton;
    private View callContinuityView;
    private TextView contactNameView;
    private TextView contactNameSecondary;
    private View secondaryHoldButton;
    /**
     * Mirrors whether refreshSecondaryCallArea found a background call; animateKeypad uses it to
     * decide whether the secondary bar slides along with the keypad.
     */
    private boolean secondaryCallShown;
    /**
     * True while the call-continuity view is up; the dialing branch of refreshCallState then keeps
     * the header hidden so it does not sit over the connection-lost text.
     */
    private boolean callContinuityShown;
    private ImageView contactAvatar;
    private ImageView avatarCircle;
    private TextView initialsView;
    /**
     * Armed after an outgoing call is created and cleared once the session reaches an active
     * state. While set, a terminated call takes the kept-open branch of showStateTerminated
     * instead of closing itself after 2.5 s.
     */
    private boolean showNoAnswer;
    private AutoResizeTextView keypadTopText;
    View noAnswerArea;
    private int videoOfferType;
    private int action; // 1: create, 2: ended, 3: video offer, other: existing call
    private View imageShareButton;
    private View cameraShareButton;
    private View locationShareButton;
    private Button transferButton;
    /**
     * Raw remote URI from the intent or the session, cleared for conference calls; getFormattedUri
     * derives the URI used for capabilities, sharing and chat from it.
     */
    private String remoteUri;
    /**
     * Memoises the reformatted URI built in getFormattedUri. It must be reset to null whenever
     * remoteUri changes, as refreshCallsInfo does, or the previous peer's URI keeps being
     * returned.
     */
    private String formattedUriCache;
    private float sensorMaxRange;
    private LinearLayout shareBar;
    private Timer autoHideTimer;
    private FileTransferController fileTransferController;
    /**
     * Twelve keypad cells in index order 0–9, then the '#' key and the '*' key. initKeypad fills
     * every slot before looping over them, since the loop dereferences each entry.
     */
    private final RelativeLayout[] keypadKeys = new RelativeLayout[12];
    /**
     * Collects every key typed during the call for display in keypadTopText. It only grows in this
     * class; 20 is the starting capacity, not a limit.
     */
    private final StringBuilder keypadBuffer = new StringBuilder(20);
    private ToneGenerator toneGenerator;
    private String dialedText = "";
    /**
     * Set by a long press on key 0 after '+' is appended. The click that follows the same press
     * then consumes the flag instead of also appending '0'.
     */
    private boolean plusPending;
    /**
     * Full-screen black view added once through the window manager and afterwards only switched
     * between VISIBLE and GONE, so repeated near/far changes reuse a single view.
     */
    private View proxOverlayView = null;
    /**
     * Uri object for the formatted peer address. refreshCapabilities and refreshCallState pass it
     * to ContactHelper.refreshCapabilities and then read its service flags to enable buttons.
     */
    Uri formattedUri;
    /**
     * Set when the user taps end call. showStateTerminated then schedules an automatic finish
     * after 3 s instead of running the fade animation on the main area.
     */
    private boolean callEndRequested = false;
    /**
     * True once the location button has taken the camera-share slot. refreshCallState only
     * computes location capability while it is set, and the video-call button layout clears it
     * again.
     */
    private boolean locationShareVisible = false;
    /**
     * Names the action waiting on a permission grant. setGrantedPermission matches it against the
     * granted type and clears it before running the action, so a repeated grant does not start the
     * action twice.
     */
    private String pendingPermissionAction = null;
    private WifiSignalStrengthManager wifiSignalManager;
    Timer endCallTimer;
    /**
     * Session this screen is bound to; null before a call exists or after one ended.
     * refreshCallsInfo, refreshVoiceSession and makeMerge replace it, and refreshCallState treats
     * null as the terminated state.
     */
    MMtelSession voiceSession;

    // ----------------------------------- Call Flow related ----------------------------------------------------------------------------
    private static Intent prepareCallIntent(Context ctx, String remoteUri, int action) throws ServiceOfflineException, AlreadyOnCallException {
        // Throws ServiceOfflineException before any Intent is built, so callers never start the
        // screen while offline. Only action 1 (create) also asks VoiceCallHandler whether a new
        // call may be placed, which can raise AlreadyOnCallException.
        OblafenController.checkOnline();
        if (action == 1) {
            VoiceCallHandler.getInstance().ensureCanMakeCall(remoteUri);
        }
        return createIntent(ctx, remoteUri, action);
    }

    /**
     * Carries the remote URI and action under the extra keys onCreate reads back. Action 0 with a
     * null URI makes onCreate bind to the current foreground call. CLEAR_TOP removes activities
     * stacked above an existing instance of this screen.
     */
    public static Intent createIntent(Context ctx, String remoteUri, int action) {
        Intent intent = new Intent(ctx, DialerInCallActivity.class);
        intent.putExtra("EXTRA_REMOTE_URI", remoteUri);
        intent.putExtra("EXTRA_ACTION", action);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Opens the screen for whatever call is in the foreground. With action 0, onCreate takes the
     * existing-call branch and finishes at once if there is no foreground call.
     */
    public static void launch(Context context) {
        final Intent intent = createIntent(context, null, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Same as launch, but can add NEW_TASK, which startActivity requires when the caller's context
     * is not an Activity.
     */
    public static void launchWithFlags(Context context, boolean newTask) {
        final Intent intent = createIntent(context, null, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Places an HD call.
     */

    public static void placeHdCall(Context ctx, String remoteUri, int action) throws ServiceOfflineException, AlreadyOnCallException {
        // Logs enriched-calling availability and delegates with newTask false; placeHdCallAudio
        // below differs only in passing newTask true.
        Log.log("DialerInCallActivity: placeHDCall: hasService=", UiCommons.hasEnrichedCalling(remoteUri));
        placeCallWithOptions(ctx, remoteUri, action, false, false);
    }

    public static void placeHdCallAudio(Context ctx, String remoteUri, int action) throws ServiceOfflineException, AlreadyOnCallException {
        Log.log("DialerInCallActivity: placeHDCall: hasService=", UiCommons.hasEnrichedCalling(remoteUri));
        placeCallWithOptions(ctx, remoteUri, action, false, true);
    }

    /**
     * isPrecallAlreadySet is only logged. The call goes through showCall, so it may end up as a CS
     * call instead of opening this screen.
     */
    public static void placeCallWithOptions(Context ctx, String remoteUri, int action, boolean isPrecallAlreadySet, boolean newTask) throws ServiceOfflineException, AlreadyOnCallException {
        Log.log("DialerInCallActivity: placeHDCall: hasService=", UiCommons.hasEnrichedCalling(remoteUri), ", isPrecallAlreadySet=", isPrecallAlreadySet);
        showCall(ctx, remoteUri, action, newTask);
    }

    /**
     * Shows a call to a remote URI.
     */

    public static void showCall(Context ctx, String remoteUri, int action, boolean newTask) throws ServiceOfflineException, AlreadyOnCallException {
        // Chooses between this screen and a CS call. The number is checked only when the stack
        // config has Wi-Fi calling enabled. In that case emergency numbers, CS-restricted numbers,
        // or dialing rules that refuse a Wi-Fi call go to UiCommons.placeCsCall and nothing is
        // started here. Otherwise prepareCallIntent runs its online and can-call checks, and their
        // exceptions reach the caller.
        Log.log("DialerInCallActivity: showPure");
        boolean shouldStart = true;
        // Parsed only to pull out the user part for the emergency and restriction checks; the
        // unparsed string still goes into the Intent.
        Uri remoteUri2 = new Uri(remoteUri);
        String number = remoteUri2.getUserPart();
        oblafen.config.StackConfig config = BeamApp.getOblafenConfig();
        if (config != null && config.isWifiCallingEnabled) {
            WiFiCallingDialingRules wifiRules = WiFiCallingDialingRules.getInstance(config);
            if (UiCommons.isEmergencyNumber(number) || UiCommons.isRestrictedToCs(number) || (!wifiRules.isMakeWifiCall())) {
                // Fall back to a CS call
                UiCommons.placeCsCall(ctx, remoteUri2);
                shouldStart = false;
            }
        }
        if (shouldStart) {
            Log.logToSinks("DialerInCallActivity: showPure : action=", action);
            Intent intent = prepareCallIntent(ctx, remoteUri, action);
            // Add FLAG_ACTIVITY_NEW_TASK when a new task is needed
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(intent);
        }
    }

    /**
     * Always uses action 1, so onCreate starts a new call and passes EXTRA_CALL_SUBJECT on to
     * createSession.
     */
    public static void showCallWithSubject(Context ctx, String remoteUri, String subject) throws ServiceOfflineException, AlreadyOnCallException {
        Intent intent = prepareCallIntent(ctx, remoteUri, 1);
        intent.putExtra("EXTRA_CALL_SUBJECT", subject);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    /**
     * Skips the Wi-Fi CS fallback checks of showCall and always adds NEW_TASK.
     */
    public static void showCallInNewTask(Context ctx, String remoteUri, int action) throws ServiceOfflineException, AlreadyOnCallException {
        Log.log("DialerInCallActivity: showForNewTask");
        Intent intent = prepareCallIntent(ctx, remoteUri, action);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Handles launches with the VOICE_CALL action and a phone_number extra. The number is
     * formatted into a URI and the peer's capabilities are refreshed. Only if the peer reports a
     * voice service flag is the activity's intent replaced by a create-call intent. Any failure,
     * including offline or already-on-call from prepareCallIntent, is printed and the original
     * intent is kept.
     */
    private void handleIntent(DialerInCallActivity activity, Intent intent) {
        try {
            if ("com.meldevo.beam.VOICE_CALL".equals(intent.getAction())) {
                String phoneNumber = intent.getStringExtra("phone_number");
                Log.log("DialerInCallActivity: handleIntent: phoneNumber =", phoneNumber);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    String remoteUri = ContactHelper.formatUri(phoneNumber);
                    Log.log("DialerInCallActivity: handleIntent: remoteUri =", remoteUri);
                    Uri mUri = new Uri(remoteUri);
                    ContactHelper.refreshCapabilities(mUri);
                    if (mUri.hasService(Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE)) {
                        Intent intentNew = prepareCallIntent(activity, remoteUri, 1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // setIntent runs before onCreate reads getIntent() below, so the
                        // replacement's URI and action 1 drive the rest of onCreate.
                        activity.setIntent(intentNew);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("DialerInCallActivity: onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_incall);
        // Runs after setContentView but before the extras are read, so a VOICE_CALL launch has
        // already been turned into a create-call intent here.
        handleIntent(this, getIntent());

        wifiSignalManager = new WifiSignalStrengthManager();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Shows the call screen over the lock screen, dismisses a non-secure keyguard, and ignores
        // cheek presses while the phone is held to the ear.
        params.flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams
                .FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        getWindow().setAttributes(params);

        Intent intent = getIntent();
        remoteUri = intent.getStringExtra("EXTRA_REMOTE_URI");
        // Defaults to 0 when the extra is missing, which falls into the existing-call branch
        // below.
        action = intent.getIntExtra("EXTRA_ACTION", 0);

        shareBar = (LinearLayout) findViewById(R.id.overlay_image_share_bar);
        if (action == 1) {
            Log.log(tag, " onCreate: ACTION_CREATE");

            if (remoteUri == null) { // Sanity Test / Anomaly case
                finishImmediately = true;
                Log.log("DialerInCallActivity: onCreate: remoteUri is null!");
                ActivityTracker.showToast(getContext(), "Invalid URI", false, false);
                finish();
                return;
            }
            Uri tmpUri = new Uri(remoteUri);
            contact = ContactHelper.getContact(getContentResolver(), tmpUri);
            // setSpeakerOff only switches the speaker off when no other call exists, so starting a
            // second call leaves the current audio route alone.
            setSpeakerOff();
            String subject = intent.getStringExtra("EXTRA_CALL_SUBJECT");
            boolean isSmartCall = intent.getBooleanExtra("EXTRA_IS_SMART_CALL", false);
            // On success startCall sets voiceSession and arms showNoAnswer. When another call is
            // in progress it sets finishImmediately and finishes instead.
            startCall(remoteUri, subject, isSmartCall);
        } else if (action == 2) {
            Log.log(tag, " onCreate: ACTION_ENDED");
            // For an ended call the contact comes from the intent URI. If another call is still in
            // the foreground, action resets to 0 and the screen rebinds to that call. Otherwise
            // voiceSession stays null and refreshCallState shows the terminated state with code
            // 480.
            contact = ContactHelper.getContact(getContentResolver(), new Uri(remoteUri));
            if (VoiceCallHandler.getInstance().hasForegroundCall()) {
                voiceSession = VoiceCallHandler.getInstance().getForegroundCall();

                if (voiceSession != null) {
                    action = 0;
                    remoteUri = voiceSession.getRemoteURI();
                    contact = ContactHelper.getContact(this.getContentResolver(), new Uri(remoteUri, voiceSession.getRemoteDisplayName()));
                }
            }
        } else {
            Log.log(tag, " onCreate: OTHER");

            // Any other action binds to the current foreground call. Without one there is nothing
            // to show, so the activity finishes, and finishImmediately stops the lifecycle methods
            // from using the missing session.
            voiceSession = VoiceCallHandler.getInstance().getForegroundCall();
            if (voiceSession == null) {
                finishImmediately = true;
                finish();
                return;
            }
            boolean isConferenceCall = VoiceCallHandler.getTelephonyService().isConferenceCall(voiceSession.getSessionId());
            if (isConferenceCall) {
                Log.log("DialerInCallActivity: onCreate: conferenceCall", remoteUri);
                // A conference has no single peer, so remoteUri and contact are cleared.
                // updateContactDisplay shows the conference title instead of reading contact.
                remoteUri = null;
                contact = null;
            } else {
                remoteUri = voiceSession.getRemoteURI();
                contact = ContactHelper.getContact(getContentResolver(), new Uri(remoteUri, voiceSession.getRemoteDisplayName()));

                Log.log("DialerInCallActivity: onCreate: foregroundCall=", remoteUri);
                // A held background call fills contactSecondary, so refreshSecondaryCallArea can
                // name it without another lookup.
                MMtelSession backgroundCall = VoiceCallHandler.getInstance().getBackgroundCall();
                if (backgroundCall == null) {
                    Log.log("DialerInCallActivity: onCreate: backgroundCall=null");
                } else {
                    Log.log("DialerInCallActivity: onCreate: backgroundCall=", backgroundCall.getRemoteURI());
                    contactSecondary = ContactHelper.getContact(getContentResolver(), new Uri(backgroundCall.getRemoteURI(), backgroundCall.getRemoteDisplayName()));
                }
            }
        }
        Log.log("DialerInCallActivity: onCreate: remoteUri=", remoteUri);
        Log.log("DialerInCallActivity: onCreate: contact=", contact);
        Log.log("DialerInCallActivity: onCreate: contactSecondary=", contactSecondary);

        // Allow send file while calling
        String formattedUri = getFormattedUri();
        Log.log("DialerInCallActivity: onCreate: formattedUri=", formattedUri);
        // The formatted URI feeds both the file-transfer controller and the formattedUri field
        // used by every capability check. When reformatting applies, the second getFormattedUri
        // call reuses formattedUriCache.
        fileTransferController = new FileTransferController(getFormattedUri(), new Handler(), this);
        fileTransferController.setStarted();
        this.formattedUri = new Uri(formattedUri);

        // Only a video-offer launch carries an offer type; onStart forwards it together with the
        // session to ActivityTracker.notifyMMtelSession.
        if (action == 3) {
            videoOfferType = intent.getIntExtra("EXTRA_VIDEO_OFFER_TYPE", 0);
        }

        contactAvatar = (ImageView) findViewById(R.id.contact_avatar);
        avatarCircle = (ImageView) findViewById(R.id.avatar_circle);
        initialsView = (TextView) findViewById(R.id.initials);
        contactNameView = (TextView) findViewById(R.id.contact_name);
        contactNameSecondary = (TextView) findViewById(R.id.contact_name_secondary);
        secondaryHoldButton = findViewById(R.id.dialer_secondary_hold_button);
        secondaryHoldButton.setOnClickListener(this);
        callHeaderText = (TextView) findViewById(R.id.dialer_call_header_text);

        hdAnimationImage = (ImageView) findViewById(R.id.hd_call_animation_image);
        hdAnimationArea = findViewById(R.id.hd_call_animation_image_area);
        callContinuityView = findViewById(R.id.call_continuity_ui);
        imageShareButton = findViewById(R.id.dialer_image_share_button);
        cameraShareButton = findViewById(R.id.dialer_camera_share_button);
        locationShareButton = findViewById(R.id.dialer_location_share_button);
        holdButton = findViewById(R.id.dialer_hold_button);
        muteButton = findViewById(R.id.dialer_mute_button);
        transferButton = (Button) findViewById(R.id.dialer_call_transfer_btn);
        transferButton.setOnClickListener(this);
        // The transfer button starts visible only for the enterprise product. refreshCallState
        // hides it on every pass and shows it again only while the call is active on that product.
        if (CarrierTypeChecker.isEnterpriseProduct(BeamApp.getOblafenConfig())) {
            transferButton.setVisibility(View.VISIBLE);
        } else {
            transferButton.setVisibility(View.GONE);
        }
        if (!UiCommons.canMakeRegularCall(this)) {
            findViewById(R.id.make_regular_call).setVisibility(View.GONE);
            findViewById(R.id.make_regular_call_line).setVisibility(View.GONE);
        }

        // Two independent switches can each put the hold button in the image-share slot: this
        // resource flag and the Client.PreferHoldOverImageShare config value checked below.
        if (getResources().getBoolean(R.bool.replace_image_button)) {
            holdButton.setVisibility(View.VISIBLE);
            imageShareButton.setVisibility(View.GONE);
        }

        imageShareButton.setOnClickListener(this);
        cameraShareButton.setOnClickListener(this);
        cameraShareButton.setVisibility(View.VISIBLE);
        muteButton.setOnClickListener(this);
        holdButton.setOnClickListener(this);

        // hideHoldButton hides and disables hold. refreshCallState later re-enables it on active
        // calls without touching visibility, so it stays hidden.
        if (BeamApp.getOblafenConfig().hideHoldButton) {
            holdButton.setVisibility(View.GONE);
            setButtonEnabled(holdButton, false);
        } else setButtonEnabled(holdButton, true);

        if (OblafenController.isReady() && "1".equals(OblafenController.getInstance().getConfig("Client.PreferHoldOverImageShare"))) {
            holdButton.setVisibility(View.VISIBLE);
            imageShareButton.setVisibility(View.GONE);
        }

        speakerButton = findViewById(R.id.dialer_speaker_button);
        speakerButton.setOnClickListener(this);

        fileTransferButton = findViewById(R.id.dialer_file_transfer_button);
        fileTransferButton.setOnClickListener(this);

        expandChatButton = findViewById(R.id.dialer_expand_chat_button);
        expandChatButton.setOnClickListener(this);

        expandVideoButton = findViewById(R.id.dialer_expand_video_button);
        expandVideoButton.setOnClickListener(this);

        endCallButton = findViewById(R.id.dialer_end_call_button_img);
        endCallButton.setOnClickListener(this);

        showKeypadButton = findViewById(R.id.dialer_show_keypad_button);
        showKeypadButton.setOnClickListener(this);

        hideKeypadButton = (TextView) findViewById(R.id.hide_keypad_button);
        hideKeypadButton.setOnClickListener(this);

        View hideKeypadAreaButton = findViewById(R.id.dialar_incall_hiden_keypad);
        hideKeypadAreaButton.setOnClickListener(this);

        findViewById(R.id.search_home_button).setOnClickListener(this);

        View addCallButton = findViewById(R.id.dialer_add_call);
        addCallButton.setOnClickListener(this);
        // In onClick, add call only reopens the home screen and finishes this one, so hiding the
        // button removes that path to a second call.
        if (!BeamApp.getOblafenConfig().isAddCallEnabled) addCallButton.setVisibility(View.GONE);

        keypadTopText = (AutoResizeTextView) findViewById(R.id.keypad_top_text);
        keypadTopText.setText("");

        keypadTopBarBg = (ImageView) findViewById(R.id.keypad_top_bar_bg);
        //No answer
        findViewById(R.id.make_regular_call).setOnClickListener(this);
        findViewById(R.id.retry_audio_call).setOnClickListener(this);
        findViewById(R.id.dialer_call_no_answer_send_audio).setOnClickListener(this);
        noAnswerArea = findViewById(R.id.dialer_call_no_answer_area);

        //Call Terminated
        findViewById(R.id.dialer_end_call_close).setOnClickListener(this);
        findViewById(R.id.merge_btn).setOnClickListener(this);

        // Keypad
        initKeypad();

        // The phone-type label gets a Wi-Fi icon with 5 dp padding only if Wi-Fi calling is active
        // when the screen is created; this is the only place it is set.
        if (UiCommons.isWiFiCallingActive()) {
            TextView phoneType = (TextView) findViewById(R.id.dialer_phone_type);
            phoneType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_wifi_small, 0, 0, 0);
            phoneType.setCompoundDrawablePadding(UiCommons.dpToPx(this, 5.0F));
        }

        oblafen.config.StackConfig config = BeamApp.getOblafenConfig();
        // This checks config for null but then reads the setting through a second getOblafenConfig
        // call.
        if (config != null && BeamApp.getOblafenConfig().useSeparateVideoCall) {
            findViewById(R.id.dialer_expand_video_button).setVisibility(View.GONE);
        }
        if (config != null && config.hideTabBar) {
            findViewById(R.id.top_tab_bar).setVisibility(View.GONE);
        }

        // Without camera share, the location button takes its place, and locationShareVisible
        // turns on its capability check in refreshCallState.
        if (config != null && !config.isCameraShareEnabled) {
            cameraShareButton.setVisibility(View.GONE);
            locationShareButton.setVisibility(View.VISIBLE);
            locationShareButton.setOnClickListener(this);
            locationShareVisible = true;
        }

        // Show the video call button instead of the camera/location share buttons
        if (config != null && config.showVideoCallButton && UiCommons.isVideoCallServiceAllowed()) {
            // This runs after the camera-share check, so the video button takes priority: camera
            // share is hidden, and a location button shown just above is hidden again.
            cameraShareButton.setVisibility(View.GONE);
            if (locationShareVisible) {
                locationShareVisible = false;
                locationShareButton.setVisibility(View.GONE);
            }
            expandVideoButton.setVisibility(View.VISIBLE);
        }

        Log.log("DialerInCallActivity: onCreate: isLocationShareVisibe=", locationShareVisible);
        topInfoMsg = (TextView) findViewById(R.id.top_info_msg);
        // The chronometer starts at once, but onChronometerTick hides it until the call is active,
        // and refreshCallState moves its base to the session's activation time.
        callDuration = (Chronometer) findViewById(R.id.dialer_call_duration);
        callDuration.setOnChronometerTickListener(this);
        callDuration.start();
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Request 9901 returns picked contacts; only the first Uri is used, and the current
        // session is forwarded to its address. A missing data intent or extra throws and is
        // caught. Request 91 calls checkIfPermissionChanged, which reruns the pending action if
        // its permissions are now held.
        if (reqCode == 9901 && resCode == Activity.RESULT_OK) {
            try {
                ArrayList<Uri> result = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                if (result != null && result.size() > 0) {
                    Uri uri = result.get(0);
                    if (voiceSession != null) {
                        String sessionId = voiceSession.getSessionId();
                        VoiceCallHandler.getTelephonyService().forwardCall(sessionId, uri.getAddress());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (reqCode == 91) {
            checkIfPermissionChanged();
        }
    }

    private void initKeypad() {
        try {
            // Plays keypad tones on the DTMF stream at 50 on ToneGenerator's 0–100 volume scale.
            // If construction throws, the error is ignored and toneGenerator stays null;
            // startDtmfTone and onTouch check for that before use.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
        } catch (Throwable ignored) {
        }

        keypadKeys[0] = (RelativeLayout) findViewById(R.id.keypad_key0);
        keypadKeys[1] = (RelativeLayout) findViewById(R.id.keypad_key1);
        keypadKeys[2] = (RelativeLayout) findViewById(R.id.keypad_key2);
        keypadKeys[3] = (RelativeLayout) findViewById(R.id.keypad_key3);
        keypadKeys[4] = (RelativeLayout) findViewById(R.id.keypad_key4);
        keypadKeys[5] = (RelativeLayout) findViewById(R.id.keypad_key5);
        keypadKeys[6] = (RelativeLayout) findViewById(R.id.keypad_key6);
        keypadKeys[7] = (RelativeLayout) findViewById(R.id.keypad_key7);
        keypadKeys[8] = (RelativeLayout) findViewById(R.id.keypad_key8);
        keypadKeys[9] = (RelativeLayout) findViewById(R.id.keypad_key9);
        keypadKeys[10] = (RelativeLayout) findViewById(R.id.keypad_key_p);
        keypadKeys[11] = (RelativeLayout) findViewById(R.id.keypad_key_star);

        // Every key gets a click listener, which appends the character, and a touch listener,
        // which starts and stops the tone and DTMF. Only key 0 also gets a long-click listener,
        // which appends '+'.
        for (RelativeLayout keypadKey : keypadKeys) {
            keypadKey.setOnClickListener(this);
            keypadKey.setOnTouchListener(this);
        }
        keypadKeys[0].setOnLongClickListener(this);
    }

    @Override
    public void onBuddiesUpdated(Buddy[] buddies) {
        Log.log("DialerInCallActivity: onBuddiesModified");
        // A recheck is queued only when one of the updated buddies is this call's peer. break
        // stops at the first match, so one update posts at most one task.
        for (Buddy buddy : buddies) {
            String remoteUri = getFormattedUri();
            if (remoteUri != null && (remoteUri.equals(buddy.getUri()))) {
                uiHandler.post(new SessionCheckTask2(this));
                break;
            }
        }
    }

    @Override
    public void onResult(int rssi) {
        if (rssi < WifiSignalStrengthManager.RSSI_THRESHOLD) {
            rssi = WifiSignalStrengthManager.RSSI_FLOOR;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // After a failed create the session and controller were never set up, so the whole
            // refresh is skipped. Any exception during the refresh finishes the screen. The
            // in-call notification is refreshed in either case.
            if (!finishImmediately) {
                fileTransferController.onResume();

                refreshCapabilities();
                refreshCallState();
                updateProximityOverlay();
                wifiSignalManager.register(this);
                // If the call turned active less than 1000 ms ago, a second refresh is queued 600
                // ms later, giving state that changes just after activation another pass.
                if (voiceSession != null && (System.currentTimeMillis() - voiceSession.getActiveTimestamp()) < 1000) {
                    uiHandler.postDelayed(new InCallRefreshTask(this), 600);
                }
                uiHandler.post(new ButtonEnableTask(this, true));
                showCallContinuityUi(VoiceCallHandler.getTelephonyService().isCallHandoverInProgress());
            }

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        BeamNotifications.refreshInCallNotification(getContext());
    }

    @Override
    public void onServiceCapsUpdated(boolean newReg, Uri uri, int oldCaps) {
        Log.log("DialerInCallActivity: onServiceCapsUpdated");
        // The UI refresh is skipped when the capability bits equal the old ones, so registrations
        // reporting the same capabilities cause no redraw.
        if (uri.serviceCaps != oldCaps) {
            uiHandler.post(new DialerUpdateRunnable(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.log("DialerInCallActivity: onPause:");

        // Pairs with register in onResume, so signal-strength updates stop while the screen is not
        // in front.
        wifiSignalManager.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseToneGenerator nulls the field after release, so a second call to it, here or from
        // the retry action, does nothing.
        releaseToneGenerator();
    }

    private void releaseToneGenerator() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    // ----------------------------------- Start call ----------------------------------------------------------------------------

    private void startCall(String remoteUri, String subject, boolean isSmartCall) {
        // A display number of "null" counts as an invalid number and only shows an error dialog.
        // Otherwise the session is created, the contact marked as contacted, and showNoAnswer
        // armed. AlreadyOnCallException finishes the screen at once. Any other failure leaves it
        // open with an alert and voiceSession unset.
        try {
            // lets the catch below compile
            if (false) {
                throw (AlreadyOnCallException) null;
            }
            String callId = PhoneFormatter.formatDisplayNumber(remoteUri, getString(R.string.contact_unknown));
            String localUri = OblafenController.getInstance().getLocalUserUri();
            if ("null".equalsIgnoreCase(callId)) {
                ActivityTracker.showDialog(this, getString(R.string.dialog_error), getString(R.string.dialer_incall_invalid_phone), true);
            } else {
                voiceSession = VoiceCallHandler.getInstance().createSession(remoteUri, subject, isSmartCall, localUri);
                ContactHelper.markContacted(getContentResolver(), contact);
                showNoAnswer = true;
            }
        } catch (AlreadyOnCallException e) {
            Log.logError(e, "DialerInCallActivity: already on call");
            finishImmediately = true;
            finish();
        } catch (Exception e) {
            Log.logError(e, "DialerInCallActivity: failed to create call");
            ActivityTracker.showAlert(getString(R.string.dialog_error), getString(R.string.dialer_incall_failed_call));
        }
    }

    // ----------------------------------- Proxy sensor ----------------------------------------------------------------------------

    private void startProximitySensor() {
        Log.logToSinks("DialerInCallActivity: startProximitySensor: USE_PROXIMITY_SENSOR_IN_VOICE_CALL_HANDLER=", true, ", isEnrichedCallEnabled=", BeamApp.getOblafenConfig().isEnrichedCallEnabled);
    }

    private void stopProximitySensor() {
        Log.logToSinks("DialerInCallActivity: stopProximitySensor: USE_PROXIMITY_SENSOR_IN_VOICE_CALL_HANDLER=", true, ", isEnrichedCallEnabled=", BeamApp.getOblafenConfig().isEnrichedCallEnabled, " mProximityWakeLock=", proximityWakeLock);
        // Releases the proximity wake lock if one is held and forgets it, so repeated onStop calls
        // do no harm.
        if (proximityWakeLock != null) {
            proximityWakeLock.release();
            proximityWakeLock = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.log("DialerInCallActivity: onWindowFocusChanged: hasFocus=", hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The first call creates a black FrameLayout and adds it as a separate full-screen application
     * window, hiding the status bar. Later calls only make the existing view visible again.
     */
    private void addProxSensorView() {
        Log.log("DialerInCallActivity: addProxSensorView:");
        if (proxOverlayView == null) {
            proxOverlayView = new FrameLayout(this);
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            proxOverlayView.setBackgroundColor(getResources().getColor(R.color.black));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindowManager().addView(proxOverlayView, params);
            proxOverlayView.requestFocus();
        } else {
            proxOverlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the overlay and restores the system UI; the view stays attached so
     * addProxSensorView can reuse it.
     */
    private void removeProxSensorView() {
        Log.log("DialerInCallActivity: removeProxSensorView:");
        if (proxOverlayView != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            proxOverlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            Log.log("DialerInCallActivity: onSensorChanged event.length=", event.values.length, ",  event.value[0]= ", event.values[0], ", sensorMaxRange=", sensorMaxRange);
            // Readings are ignored unless the activity is resumed. Exactly 0 means near and a
            // value equal to sensorMaxRange means far; anything else is near below 4.9. A reading
            // of 3.0 therefore covers the screen, and 5.0 uncovers it.
            if (resumed) {
                if (event.values[0] == 0) {
                    proximityNear = true;
                } else if (event.values[0] == sensorMaxRange) {
                    proximityNear = false;
                } else {
                    proximityNear = event.values[0] < 4.9F;
                }
                updateProximityOverlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // DO NOTHING
    }

    private void updateProximityOverlay() {
        if (proximityNear) {
            addProxSensorView();
        } else {
            removeProxSensorView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.log(tag, ": onStart: finishImmidiately=", finishImmediately);
        try {
            fileTransferController.onStart();
            if (!finishImmediately) {
                // If another UI already handles this session, that call screen opens instead.
                // Otherwise this screen registers as session listener, which onStop undoes, and
                // repaints the contact with a fade-in.
                if (VoiceCallHandler.getInstance().isHandledElsewhere(voiceSession)) {
                    UiCommons.openCallScreen(this, getFormattedUri());
                } else {
                    startProximitySensor();
                    VoiceCallHandler.getInstance().addSessionListener(this);
                    if (action == 3) {
                        ActivityTracker.notifyMMtelSession(voiceSession, videoOfferType);
                    }
                    updateContactDisplay(true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        Log.log("DialerInCallActivity: onStop: finishOnStop=", finishOnStop, ", finishImmidiately=", finishImmediately);
        super.onStop();
        // Lets a terminated screen close when the user leaves it instead of staying in the back
        // stack. The flag is cleared first, so finish() is requested only once. Listener removal
        // mirrors onStart and is skipped on the same finish-immediately path.
        if (finishOnStop) {
            finishOnStop = false;
            finish();
        }
        fileTransferController.onStop();
        if (!finishImmediately) {
            if (!VoiceCallHandler.getInstance().isHandledElsewhere(voiceSession)) {
                stopProximitySensor();
            }

            VoiceCallHandler.getInstance().removeSessionListener(this);
        }
        ActivityTracker.releaseLockIfNoActivity(ActivityTracker.getCurrentActivity());
    }

    // ----------------------------------- Refresh call state ----------------------------------------------------------------------------

    private void updateContactDisplay(boolean animate) {
        // Conference calls get a fixed avatar and title and never read contact, which is null for
        // them.
        boolean isConferenceCall = voiceSession != null && VoiceCallHandler.getTelephonyService().isConferenceCall(voiceSession.getSessionId());
        if (isConferenceCall) {
            contactAvatar.setImageResource(R.drawable.avatar_conf_call);
            avatarCircle.setVisibility(View.INVISIBLE);
            initialsView.setVisibility(View.INVISIBLE);
            contactAvatar.setVisibility(View.VISIBLE);
            String contactName = getString(R.string.conference_call_members_call_title);
            contactNameView.setText(contactName);
        } else {

            // Dashes and plus signs are dropped before the name is searched for in the session's
            // remote URI. A name like "+1-23-45" becomes "12345", which a URI containing that
            // number matches, so it is shown as plain text. A real name does not match and is
            // passed through getRichText.
            String contactUri = contact.displayName.trim().replace("-", "").replace("+", "");
            boolean contactSipUri = voiceSession != null && voiceSession.getRemoteURI() != null && !voiceSession.getRemoteURI().contains(contactUri);
            if (contactSipUri) {
                contactNameView.setText(ActivityTracker.getRichText(getContext(), contact.displayName));
                ((TextView) findViewById(R.id.contact_name_2)).setText(ActivityTracker.getRichText(getContext(), contact.displayName));
            } else {
                contactNameView.setText(contact.displayName);
                ((TextView) findViewById(R.id.contact_name_2)).setText(contact.displayName);
            }

            int photoSize = 4;
            // Without a photo, the fallback is a circle tinted by the display name with initials
            // on top, or the default avatar image when no initials can be made. With a photo, it
            // is scaled to the avatar dimension resources, and the circle and initials are hidden.
            Bitmap avatar = ActivityTracker.getContactAvatarDefault(contact, photoSize);
            if (avatar == null) {
                String initials = UiCommons.getInitials(contact);
                avatarCircle.setVisibility(View.VISIBLE);
                Drawable d = getResources().getDrawable(R.drawable.avatar_circle);
                d.setColorFilter(UiCommons.getContactCircleColor(contact.displayName, this), PorterDuff.Mode.SRC_ATOP);
                avatarCircle.setImageDrawable(d);
                if (initials != null && initials.length() > 0) {
                    initialsView.setText(initials);
                    initialsView.setTextColor(UiCommons.getAvatarTextColor(this));
                    initialsView.setVisibility(View.VISIBLE);
                    contactAvatar.setVisibility(View.INVISIBLE);
                } else {
                    contactAvatar.setImageResource(R.drawable.avatar_b_default);
                    contactAvatar.setVisibility(View.VISIBLE);
                }
            } else {
                Bitmap roundedAvatar = ActivityTracker.scaleBitmap(avatar, (int) this.getResources().getDimension(R.dimen.contact_common_avatar_size_w), (int) this.getResources().getDimension(R.dimen.contact_common_avatar_size_h));
                contactAvatar.setImageBitmap(roundedAvatar);
                avatarCircle.setVisibility(View.INVISIBLE);
                initialsView.setVisibility(View.INVISIBLE);
                contactAvatar.setVisibility(View.VISIBLE);
            }

            // Only onStart passes true; refreshCallState passes false so its frequent repaints do
            // not restart the fade-in.
            if (animate) {
                View topBar = findViewById(R.id.dialer_top_bar_profile);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
                topBar.startAnimation(anim);
            }
        }

    }

    /**
     * onResume calls this before refreshCallState, so the peer's capabilities have been requested
     * before the buttons are computed.
     */
    final void refreshCapabilities() {
        ContactHelper.refreshCapabilities(formattedUri);
        Log.log("DialerInCallActivity: refreshCapabilities: hasVideoCap=", formattedUri.hasService(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO));
    }

    /**
     * Re-reads the foreground and background calls. The assignment in the condition replaces
     * voiceSession even with null. remoteUri, formattedUri and contact are rebuilt only when a
     * foreground call exists, and formattedUriCache is cleared first so getFormattedUri works on
     * the new peer. contactSecondary is always rebuilt or cleared from the background call.
     */
    final void refreshCallsInfo() {
        MMtelSession newVoiceSession = VoiceCallHandler.getInstance().getForegroundCall();
        MMtelSession bgnd = VoiceCallHandler.getInstance().getBackgroundCall();
        Log.logToSinks("DialerInCallActivity: refreshCallsInfo: FG: ", newVoiceSession == null ? "null" : newVoiceSession.getSessionId());
        Log.logToSinks("DialerInCallActivity: refreshCallsInfo: BG: ", bgnd == null ? "null" : bgnd.getSessionId());
        if ((voiceSession = newVoiceSession) != null) {
            remoteUri = voiceSession.getRemoteURI();
            formattedUriCache = null;
            String tmpUri = getFormattedUri();
            String tmpSipUri = voiceSession.getRemoteDisplayName();
            formattedUri = new Uri(tmpUri, tmpSipUri);
            contact = ContactHelper.getContact(getContentResolver(), formattedUri);
        }

        if (bgnd == null) {
            contactSecondary = null;
        } else {
            Uri secondaryUri = new Uri(bgnd.getRemoteURI(), bgnd.getRemoteDisplayName());
            contactSecondary = ContactHelper.getContact(getContentResolver(), secondaryUri);
        }

        Log.log("DialerInCallActivity: voiceSession=", voiceSession);
        Log.log("DialerInCallActivity: remoteUri=", remoteUri);
        Log.log("DialerInCallActivity: contact=", contact);
        Log.log("DialerInCallActivity: contactSecondary=", contactSecondary);
    }

    /**
     * Central repaint for onResume, the session callbacks and the hold, merge and unhold actions.
     * With no session it shows the terminated state, using 480 for a launch with the ended action
     * and 0 otherwise. With a session, the state picks the layout: 2 terminated, 1, 10 and 11
     * active, 0 and 3 dialing. Any other state only gets the contact and secondary bar below.
     */
    final void refreshCallState() {

        Log.logToSinks(this.tag, "method refreshCallState ");
        // Read before anything is changed, so the active branch can leave the layout alone while
        // the keypad is open.
        boolean keypadVisible = findViewById(R.id.dialer_incall_keypad_include).getVisibility() == View.VISIBLE;
        // Hidden on every pass and shown again only in the active branch on the enterprise
        // product.
        transferButton.setVisibility(View.GONE);
        if (voiceSession == null) {
            Log.log("DialerInCallActivity: refreshCallState: voiceSession=null action=", action);
            showStateTerminated(action == 2 ? 480 : 0);
        } else {
            Log.log("DialerInCallActivity: refreshCallState: voiceSession=", voiceSession.getState());
            Log.log("DialerInCallActivity: refreshCallState: isCallForwarded=", voiceSession.isCallForwarded());

            // A forwarded call shows who forwarded it, using the contact name when a contact is
            // found and the raw URI otherwise. With no forwarding URI a generic message is shown.
            // This method never hides the banner again.
            if (voiceSession.isCallForwarded()) {
                String forwardInfo = voiceSession.getCallForwardedByFromUri();
                Log.log("DialerInCallActivity: refreshCallState: msg=", forwardInfo);
                String msg;
                if (TextUtils.isEmpty(forwardInfo)) {
                    msg = getString(R.string.dialer_incall_call_forwarded_msg);
                } else {
                    Contact forwardByContact = ContactHelper.getContact(getContentResolver(), new Uri(forwardInfo));
                    msg = getString(R.string.dialer_incall_call_forwarded_by_msg, forwardByContact != null ? forwardByContact.displayName : forwardInfo);
                }
                topInfoMsg.setText(msg);
                topInfoMsg.setVisibility(View.VISIBLE);
            }

            // Terminated: the keypad is forced closed and the center area made visible so the end
            // text can be seen. The response code then goes to showStateTerminated, and the HD
            // glow is stopped.
            if (voiceSession.getState() == 2) {
                int statusCode = voiceSession.getResponseStatusCode();
                toggleKeypad(true);
                findViewById(R.id.dialer_call_center_area).setVisibility(View.VISIBLE);
                findViewById(R.id.dialer_call_on_hold_area).setVisibility(View.GONE);
                showStateTerminated(statusCode);
                refreshHdIndicator(false);
            } else if (voiceSession.getState() == 1 || voiceSession.getState() == 11 || voiceSession.getState() == 10) {
                // Reaching an active state disarms showNoAnswer, so a later end of an answered
                // call with code 0 takes the auto-closing path.
                showNoAnswer = false;
                if (CarrierTypeChecker.isEnterpriseProduct(BeamApp.getOblafenConfig())) {
                    transferButton.setVisibility(View.VISIBLE);
                }
                boolean isConferenceCall = VoiceCallHandler.getTelephonyService().isConferenceCall(voiceSession.getSessionId());
                boolean callOnHold = VoiceCallHandler.getInstance().isOnHold(voiceSession);
                setButtonEnabled(muteButton, true);
                muteButton.setSelected(voiceSession.isMuteEnabled());

                setButtonEnabled(holdButton, true);
                holdButton.setSelected(callOnHold);

                boolean sspeaker = voiceSession.isSpeakerOn();
                Log.log(tag, " refreshCallState: isStateOn=", sspeaker);
                speakerButton.setSelected(sspeaker);
                boolean canAddVideo = UiCommons.isVideoCallServiceAllowed();
                boolean isRemoteOnHold = voiceSession.isRemoteOnHold();

                boolean serviceExists = Buddy.isValidUri(getFormattedUri());
                boolean isPrivateCall = (voiceSession.getCallPrivacy() == 1);

                // Chat, sharing, file transfer and video all need a valid peer URI, a non-private
                // call and no conference.
                boolean areExtraServicesEnabled = serviceExists && !isPrivateCall && !isConferenceCall;

                boolean areCapsAlwaysOn = OblafenController.getInstance().isImAlwaysOn();
                boolean isMessagingAllowed = BeamApp.getOblafenConfig().isMessagingAllowed;

                ContactHelper.refreshCapabilities(formattedUri);
                Log.log(formattedUri);

                boolean hasChatCap = formattedUri.hasService(Buddy.HAS_IM_SESSION);
                // The non-short-circuit | evaluates both sides. areCapsAlwaysOn makes the peer
                // count as video-capable here, and as file-transfer-capable below, without its
                // flags.
                boolean hasVideoCap = formattedUri.hasService(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO) | areCapsAlwaysOn;
                boolean isMyselfVideoCapable = OblafenController.getInstance().hasCapability(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);
                boolean hasImageShareCap = formattedUri.hasService(Buddy.HAS_IMAGE_SHARE);
                boolean hasVideoShareCap = formattedUri.hasService(Buddy.HAS_VIDEO_SHARE);
                boolean hasMyImageShareCap = OblafenController.getInstance().hasCapability(Buddy.HAS_IMAGE_SHARE);
                boolean hasMyVsCap = OblafenController.getInstance().hasCapability(Buddy.HAS_VIDEO_SHARE);

                boolean isSmsEnabled = BeamApp.getOblafenConfig().isSmsEnabled;

                // A video call needs peer and own video capability, the video policy check, extra
                // services, and neither side holding the call.
                boolean isVideoCallCapable = hasVideoCap && !callOnHold && !isRemoteOnHold && areExtraServicesEnabled && isMyselfVideoCapable && canAddVideo && !isConferenceCall;
                boolean isVideoShareEnabled = hasVideoShareCap && hasMyVsCap && !callOnHold && !isRemoteOnHold && areExtraServicesEnabled && !isConferenceCall;
                // With messaging allowed, the capability-based result is replaced. Video share is
                // then enabled when neither side holds and extra services and video policy allow
                // it, or when Wi-Fi calling is on and this is not a conference, whatever the share
                // capabilities say. Example: a peer without video share, Wi-Fi calling on, no
                // conference gives enabled.
                if (isMessagingAllowed) {
                    boolean isVideoAllowed = !callOnHold && !isRemoteOnHold && areExtraServicesEnabled && canAddVideo && !isConferenceCall;
                    isVideoShareEnabled = isVideoAllowed || (BeamApp.getOblafenConfig().isWifiCallingEnabled && !isConferenceCall);
                }
                Log.log("DialerInCallActivity: isVideoShareEnabled: ", isVideoShareEnabled, ", hasVideoShareCap=", hasVideoShareCap, ", hasMyVsCap = ", hasMyVsCap, " isCallOnHold = ", !callOnHold, ", !isRemoteOnHold = ", !isRemoteOnHold, " areExtraServicesEnabled ", areExtraServicesEnabled, " !isConferenceCall", !isConferenceCall, ", isSmsEnabled=", isSmsEnabled);

                boolean isImageShareEnabled = hasImageShareCap && hasMyImageShareCap && !callOnHold && !isRemoteOnHold && areExtraServicesEnabled && !isConferenceCall;

                // Chat needs extra services plus either the peer's IM capability or SMS as a
                // fallback.
                boolean isChatEnabled = areExtraServicesEnabled && (hasChatCap || isSmsEnabled);

                boolean hasMyFtCap = OblafenController.getInstance().hasCapability(Buddy.HAS_FILE_TRANSFER);
                boolean hasFtCap = formattedUri.hasService(Buddy.HAS_FILE_TRANSFER);
                boolean isFtCapable = (hasFtCap | areCapsAlwaysOn) && areExtraServicesEnabled && hasMyFtCap && !isConferenceCall;

                Log.log("DialerInCallActivity: isVideoCallEnabled: ", isVideoCallCapable, ", hasVideoCap=", hasVideoCap, ", isCallOnHold ", callOnHold, " areExtraServicesEnabled ", areExtraServicesEnabled, ", isUriValid, ", serviceExists, " isPrivateCall ", isPrivateCall, " isMyselfHasFtCap", hasMyFtCap, ", isFtCapable=", isFtCapable, ", areCapsAlwaysOn=", areCapsAlwaysOn, ", isMyselfVideoCapable=", isMyselfVideoCapable, ", isVideoCallServiceAllowed=", canAddVideo, ", isChatEnabled=", isChatEnabled, ", isVideoShareEnabled=", isVideoShareEnabled, ", isImageShareEnabled=", isImageShareEnabled);
                setButtonEnabled(expandChatButton.findViewById(R.id.icon), isChatEnabled);
                setButtonEnabled(expandChatButton, isChatEnabled);
                setButtonEnabled(fileTransferButton, isFtCapable);

                Log.log(tag, " refreshCallState: isVideoCallEnabled=", isVideoCallCapable);
                Log.log(tag, " refreshCallState: isVideoShareEnabled=", isVideoShareEnabled);

                setButtonEnabled(cameraShareButton, isVideoShareEnabled);
                setButtonEnabled(expandVideoButton, isVideoCallCapable);

                if (locationShareVisible) {
                    // Both this device and the peer must report it.
                    boolean isLocationShareEnabled = OblafenController.getInstance().hasCapability(Buddy.HAS_GEO_PUSH) && formattedUri.hasService(Buddy.HAS_GEO_PUSH);
                    setButtonEnabled(locationShareButton, isLocationShareEnabled);
                    Log.log("DialerInCallActivity: refreshCallState: isLocationShareEnabled=", isLocationShareEnabled);
                }
                setButtonEnabled(imageShareButton, isImageShareEnabled);

                // The keypad button follows only the local hold; a remote hold leaves it enabled.
                setButtonEnabled(showKeypadButton, !callOnHold);

                // The banner shows for a hold on either side, but its text and the hold button
                // label follow only the local hold, so the local hold wins when both apply.
                boolean onHold = callOnHold || isRemoteOnHold;
                findViewById(R.id.dialer_call_on_hold_area).setVisibility(onHold ? View.VISIBLE : View.GONE);
                ((TextView) findViewById(R.id.dialer_call_on_hold_text)).setText(callOnHold ? R.string.dialer_incall_call_on_hold : R.string.dialer_incall_call_remote_on_hold);
                ((TextView) findViewById(R.id.dialer_hold_button_label)).setText(callOnHold ? R.string.dialer_incall_unhold_btn : R.string.dialer_incall_hold_btn);

                // The base is elapsedRealtime shifted back by the wall-clock time since
                // activation. Example: activated 65000 ms ago gives base = elapsedRealtime −
                // 65000, so the timer reads 01:05 and counts on from there.
                callDuration.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - voiceSession.getActiveTimestamp()));
                Log.log("DialerInCallActivity: refreshCallState: SystemClock.elapsedRealtime()=", SystemClock.elapsedRealtime(), "System.currentTimeMillis()=", System.currentTimeMillis(), ", voiceSession.getActiveTimestamp()=", voiceSession.getActiveTimestamp());

                if (BeamApp.getInstance().showHdIndicator) {
                    refreshHdIndicator(true);
                }
                // With the keypad open these views are left as animateKeypad set them.
                if (!keypadVisible) {
                    callHeaderText.setVisibility(View.GONE);
                    endCallButton.setVisibility(View.VISIBLE);
                    showKeypadButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.dialer_call_center_area).setVisibility(View.VISIBLE);
                }
            } else if (voiceSession.getState() == 0 || voiceSession.getState() == 3) {
                // Dialing or connecting: only mute and speaker stay usable, and everything that
                // needs an established call is disabled. The header reads connecting for incoming
                // calls and calling for outgoing ones.
                setButtonEnabled(muteButton, true);
                setButtonEnabled(holdButton, false);
                setButtonEnabled(speakerButton, true);
                setButtonEnabled(fileTransferButton, false);
                setButtonEnabled(expandChatButton.findViewById(R.id.icon), false);
                setButtonEnabled(expandChatButton, false);
                setButtonEnabled(expandVideoButton, false);
                setButtonEnabled(showKeypadButton, false);
                setButtonEnabled(imageShareButton, false);
                setButtonEnabled(cameraShareButton, false);
                setButtonEnabled(locationShareButton, false);
                endCallButton.setVisibility(View.VISIBLE);
                showKeypadButton.setVisibility(View.VISIBLE);
                callHeaderText.setText(getResources().getString(voiceSession.isIncoming() ? R.string.dialer_incall_connecting : R.string.dialer_incall_calling));
                if (!callContinuityShown) {
                    callHeaderText.setVisibility(View.VISIBLE);
                }
                if (VoiceCallHandler.getTelephonyService().isConferenceCall(voiceSession.getSessionId())) {
                    hdAnimationArea.setVisibility(View.GONE);
                }
                View centerArea = findViewById(R.id.dialer_call_center_area);
                centerArea.setVisibility(View.VISIBLE);
                // The fade-in runs only when no call is held in the background.
                if (!VoiceCallHandler.getInstance().hasBackgroundCall()) {
                    centerArea.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
                }
            }
        }

        // Both run after every branch, including the no-session case.
        updateContactDisplay(false);

        refreshSecondaryCallArea();
    }

    /**
     * Both UI updates are queued through uiHandler. The selected state is queued only when it
     * differs from the button, while enabling is always queued with the availability value.
     */
    public void onSpeakerStateChanged(final boolean availability, final boolean onOffState) {
        Log.log(tag, " onSpeakerStateChanged: canSetSpeakerMode=", availability, " isSpeakerOn=", onOffState);
        if (speakerButton.isSelected() != onOffState)
            uiHandler.post(new CallSelectRunnable(this, onOffState));

        uiHandler.post(new ButtonEnableTask(this, availability));
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        Log.log(tag, " onChronometerTick");
        // Checked on every tick, so the timer appears once the session turns active and disappears
        // when it leaves the active states.
        if (isCallActive()) chronometer.setVisibility(View.VISIBLE);
        else chronometer.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the speaker only when neither a foreground nor a background call exists, that is,
     * before the first call. With any existing call the audio route is left as it is. Failures,
     * including an unavailable telephony service, are printed and ignored.
     */
    private void setSpeakerOff() {
        try {
            final TelephonyService telephonyService = OblafenController.getInstance().getTelephony();

            boolean Available = (!telephonyService.hasBackgroundCall() && !telephonyService.hasForegroundCall());

            if (Available == true) {
                Log.log("DialerInCallActivity: ", " setSpeakerOff");
                telephonyService.setSpeakerMode(false);
            } else {
                Log.log("DialerInCallActivity: ", " setSpeakerOff . invalid, has forground/backgroundCall");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With show true, the glow is shown if the always_show_hd_anim resource is set, or else when
     * the audio codec name starts with "AMR-WB/" or Wi-Fi calling is active; otherwise the area is
     * hidden. The image tag marks a started repeating animation, so later refreshes do not restart
     * it.
     */
    private void refreshHdIndicator(boolean show) {
        boolean alwaysShowHdAnim = getResources().getBoolean(R.bool.always_show_hd_anim);
        Log.logToSinks("DialerInCallActivity: refreshHDIndicator: isShow=", show, ", alwaysShowHDIndicator=", alwaysShowHdAnim);

        if (show) {
            if (!alwaysShowHdAnim) {
                String codec = voiceSession.getAudioCodec(false);

                Log.logToSinks("DialerInCallActivity: refreshHDIndicator: codec=", codec);
                alwaysShowHdAnim = false;
                // wideband codec or WiFi call
                if (codec != null && codec.startsWith("AMR-WB/") || (UiCommons.isWiFiCallingActive()))
                    alwaysShowHdAnim = true;
            }
            if (alwaysShowHdAnim) {
                if (hdAnimationImage.getTag() == null) {
                    hdAnimationImage.setTag("set");
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.active_call_glow);
                    Animation.AnimationListener glowAnimRepeater = new RepeatAnimationListener(hdAnimationImage);
                    animation.setAnimationListener(glowAnimRepeater);
                    hdAnimationImage.startAnimation(animation);
                }
                hdAnimationArea.setVisibility(View.VISIBLE);
            } else {
                hdAnimationArea.setVisibility(View.GONE);
            }
        } else { // hide
            hdAnimationImage.clearAnimation();
            hdAnimationArea.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the retryable check runs first, so a code VoiceCallHandler counts as
     * retryable gets the disconnected text even if it is 486, 408 or 480. Then 486 maps to busy,
     * 408 and 480 to unavailable, and anything else, including 0, to the generic ended text.
     */
    private String getDisconnectMessage(int statusCode) {
        if (VoiceCallHandler.isRetryableErrorCode(statusCode))
            return getString(R.string.dialer_incall_call_disconnected);
        if (statusCode == 486) return getString(R.string.dialer_incall_call_line_busy);
        if (statusCode == 408 || statusCode == 480)
            return getString(R.string.dialer_incall_call_unavailable);
        return getString(R.string.dialer_incall_call_ended);

    }

    /**
     * Paints the end of a call and decides how the screen leaves. A code of 0 or less, with
     * showNoAnswer off and a non-retryable code, takes the closing path: message, faded controls,
     * finish after 2.5 s and on stop. Everything else keeps the screen: a user-requested end
     * finishes in 3 s, otherwise the main area fades out and back in. Example: outgoing call
     * ending with 486 shows busy and stays; an answered call ending with 0 closes.
     */
    private void showStateTerminated(int statusCode) {
        {
            Log.log("DialerInCallActivity: showStateTerminated: responseCode=", statusCode);

            callDuration.setVisibility(View.INVISIBLE);
            oblafen.config.StackConfig config = BeamApp.getOblafenConfig();
            Log.log("DialerInCallActivity: showStateTerminated: ", " stackConfig = ", config, " isEnrichedCallEnabled = ", config.isEnrichedCallEnabled, " doesMySelfAndRemoteHaveEC = ", UiCommons.hasEnrichedCalling(remoteUri));
            if (config != null && config.isEnrichedCallEnabled && UiCommons.hasEnrichedCalling(remoteUri)) { // close the call composer
                // The enriched-call cache is set up before the service lookup. An OblafenException
                // from closing the composer is printed, and the end screen carries on.
                UiCommons.initEnrichedCallObjectsCache(getContext());
                try {
                    EnrichedCallService mEnrichedCallService = (EnrichedCallService) OblafenController.getInstance().getService("callplus");
                    mEnrichedCallService.closeCallComposer(remoteUri);
                    UiCommons.dismissCallComposer(this);
                } catch (OblafenException e) {
                    e.printStackTrace();
                }
            }

            endCallButton.setVisibility(View.VISIBLE);
            boolean customMessage = VoiceCallHandler.isRetryableErrorCode(statusCode);

            findViewById(R.id.top_tab_bar).setVisibility(View.INVISIBLE);//hide Tabbar
            // showNoAnswer is checked here after the active branch may have disarmed it, so only
            // calls that never became active stay open with code 0.
            if (statusCode <= 0 && !showNoAnswer && !customMessage) {
                TextView endStateText = (TextView) findViewById(R.id.dialer_call_ended_text);
                endStateText.setText(getDisconnectMessage(statusCode));
                endStateText.setVisibility(View.VISIBLE);
                callHeaderText.setVisibility(View.GONE);
                findViewById(R.id.dialer_incall_keypad_include).setVisibility(View.INVISIBLE);
                fadeOutControls();
                uiHandler.postDelayed(new InCallFinishTask(this), 2500);
                finishOnStop = true;
            } else {

                Log.log("DialerInCallActivity: showStateTerminated: showNoAnswerOnSessionTerminated=", showNoAnswer, ", isCallDisconnected=", customMessage);
                TextView endStateText = (TextView) findViewById(R.id.dialer_call_ended_text);
                endStateText.setText(getDisconnectMessage(statusCode));
                endStateText.setVisibility(View.VISIBLE);
                callHeaderText.setVisibility(View.GONE);
                // callEndRequested comes from the end-call button in onClick; a remote end leaves
                // it false and gets the fade animation instead of the 3 s timer.
                if (!callEndRequested) {
                    View mainArea = findViewById(R.id.dialer_main_area);
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0f);
                    anim.setDuration(300);
                    anim.setFillAfter(true);

                    AlphaAnimation anim2 = new AlphaAnimation(0f, 1.0F);
                    anim2.setDuration(300);
                    anim.setAnimationListener(new NoAnswerAnimationListener(this, mainArea, anim2));
                    mainArea.startAnimation(anim);
                } else {
                    FinishTimerTask autoHide = new FinishTimerTask(this);
                    autoHideTimer = new Timer();
                    autoHideTimer.schedule(autoHide, 3000);
                }
            }

            findViewById(R.id.hd_call_animation_image).setVisibility(View.GONE);

            // On Wi-Fi calling setups the screen may still switch to a CS call and finish, after
            // the end UI has already been painted.
            if (BeamApp.getOblafenConfig().isWifiCallingEnabled) {
                autoPlaceCsCallIfNecessary(statusCode);
            }
        }

    }

    private void fadeOutControls() {
        fadeOutButton(muteButton);
        fadeOutButton(holdButton);
        fadeOutButton(speakerButton);
        fadeOutButton(imageShareButton);
        fadeOutButton(fileTransferButton);
        fadeOutButton(expandVideoButton);
        fadeOutButton(showKeypadButton);
        fadeOutButton(cameraShareButton);
        fadeOutButton(endCallButton);
        fadeOutButton(locationShareButton);
    }

    /**
     * Enabled buttons fade to 0.3 alpha over 500 ms and keep that look through fillAfter, and
     * DisableViewAnimationListener gets the view when the fade ends. Buttons that are already
     * disabled are simply set disabled with no animation.
     */
    private void fadeOutButton(final View b) {
        if (b.isEnabled()) {
            AlphaAnimation anim = new AlphaAnimation(1, .3f);
            anim.setDuration(500);
            anim.setFillAfter(true);
            anim.setAnimationListener(new DisableViewAnimationListener(this, b));
            b.startAnimation(anim);
        } else {
            b.setEnabled(false);
        }
    }

    /**
     * WiFiCall.AutoPlaceCsCallResponseCode holds codes separated by semicolons. Example: "480;503"
     * with statusCode 480 places a CS call to the formatted peer URI, shows a toast and finishes.
     * A non-numeric entry throws NumberFormatException, which ends the scan, so later codes are
     * not checked. A null or empty value does nothing.
     */
    private void autoPlaceCsCallIfNecessary(int statusCode) {
        String autoPlaceWhenCodes = OblafenController.getInstance().getConfig("WiFiCall.AutoPlaceCsCallResponseCode");
        if (autoPlaceWhenCodes != null && autoPlaceWhenCodes.length() > 0) {
            String[] codes = autoPlaceWhenCodes.split(";");
            try {
                for (String code : codes) {
                    int codeInt = Integer.parseInt(code);
                    if (codeInt == statusCode) {
                        Log.log("DialerInCallActivity: autoPlaceCsCallIfNecessary: place call on CS after reception of code ", statusCode);
                        UiCommons.placeCsCall(this, new oblafen.Uri(getFormattedUri()));
                        ActivityTracker.showToast(getContext(), getString(R.string.beam_dialog_vowifi_cs_fallback), true, true);
                        finish();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the top area between the single-call and two-call layouts. With a background call,
     * the secondary bar replaces the contact area and main buttons, the held peer's name comes
     * from contactSecondary (looked up only if missing), and the merge button follows
     * mergeCallEnabled. Without one, contactSecondary is cleared so the next held call is looked
     * up afresh. A failure reading the background call counts as none.
     */
    private void refreshSecondaryCallArea() {
        View secondaryBar = findViewById(R.id.dialer_secondary_call_bar);
        View contactArea = findViewById(R.id.contact_area);
        View mainButtons = findViewById(R.id.dialer_top_right_main_buttons);
        View secondaryButtons = findViewById(R.id.dialer_top_right_secondary_buttons);
        MMtelSession secondaryCall = null;
        try {
            secondaryCall = VoiceCallHandler.getInstance().getBackgroundCall();
        } catch (Exception e) { e.printStackTrace(); }
        Log.log("DialerInCallActivity: refreshSecondaryCallArea: hasBgcall=", secondaryCall != null);
        if (secondaryCall == null) {
            secondaryCallShown = false;
            contactSecondary = null;
            secondaryBar.setVisibility(View.INVISIBLE);

            contactArea.setVisibility(View.VISIBLE);
            mainButtons.setVisibility(View.VISIBLE);
            secondaryButtons.setVisibility(View.GONE);
        } else {
            secondaryCallShown = true;

            secondaryBar.setVisibility(View.VISIBLE);
            contactArea.setVisibility(View.INVISIBLE);
            mainButtons.setVisibility(View.GONE);
            secondaryButtons.setVisibility(View.VISIBLE);

            if (contactSecondary == null) {
                contactSecondary = ContactHelper.getContact(getContentResolver(), new Uri(secondaryCall.getRemoteURI(), secondaryCall.getRemoteDisplayName()));
            }

            // contactSecondary is non-null here: either the cached value or the lookup just above.
            contactNameSecondary.setText(contactSecondary.displayName);
            boolean callMergeEnabled = BeamApp.getOblafenConfig().mergeCallEnabled;
            Log.log("DialerInCallActivity: refreshSecondaryCallArea: isCallMergeEnabled=", callMergeEnabled);
            if (callMergeEnabled) {
                findViewById(R.id.merge_btn).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.merge_btn).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every enable and disable in this class goes through this one call with the same arguments,
     * so changing how buttons are dimmed is a single edit.
     */
    private void setButtonEnabled(View b, boolean enabled) {
        UiCommons.setViewTreeEnabledOnWhite(this, b, enabled, true, 0x4c);
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // The peer Uri is built before dispatch for the no-answer actions, so every click pays
            // for it. Any exception, including one from building it, is printed and the click is
            // dropped.
            ArrayList<Uri> uris = new ArrayList<>();
            Uri uri = new Uri(getFormattedUri());
            uris.add(uri);
            // Call actions area
            if (id == R.id.search_close_button) {
                // Acts like back: the first tap closes an open keypad, and a tap with the keypad
                // closed finishes the screen.
                View keypad = findViewById(R.id.dialer_incall_keypad_include);
                if (keypad.getVisibility() == View.VISIBLE) {
                    toggleKeypad(false);
                } else {
                    finish();
                }
            } else if (id == R.id.dialer_end_call_button_img) {
                // Must be set before endCall, because the resulting termination reaches
                // showStateTerminated, which reads it to choose the 3 s auto-close.
                callEndRequested = true;
                endCall();
            } else if (id == R.id.dialer_expand_chat_button) {
                if (BeamApp.getOblafenConfig().isChatEnabled || BeamApp.getOblafenConfig().isSmsEnabled) {
                    // Chat opens for the current peer, built from the formatted URI and the remote
                    // display name, and this screen finishes. Without a session the tap does
                    // nothing.
                    if(voiceSession!=null) {
                        String formattedUri = getFormattedUri();
                        String sipUri = voiceSession.getRemoteDisplayName();
                        Uri localUri = new Uri(formattedUri, sipUri);
                        BeamNotifications.refreshInCallNotification(getApplicationContext());
                        ChatActivity.showChat(this, localUri);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                } else {
                    BeamDialog.showFeatureNotAvailableDialog(this);
                }
            } else if (id == R.id.dialer_expand_video_button) {
                // useSeparateVideoCall chooses between starting a separate video call and
                // upgrading this one. Both paths first ask for camera permission.
                if (BeamApp.getOblafenConfig().useSeparateVideoCall) {
                    onVideoCallButtonClicked();
                } else {
                    onAddVideoButtonClicked();
                }
            } else if (id == R.id.dialer_speaker_button) {
                toggleSpeaker();
            } else if (id == R.id.dialer_hold_button) {
                toggleHold();
            } else if (id == R.id.dialer_mute_button) {
                toggleMute();
            } else if (id == R.id.dialer_show_keypad_button) {
                toggleKeypad(false);
            } else if (id == R.id.dialar_incall_hiden_keypad) {
                toggleKeypad(false);
            } else if (id == R.id.search_home_button || id == R.id.dialer_add_call) {
                BeamNotifications.refreshInCallNotification(getApplicationContext());
                UiCommons.openHomeActivity(this);
                finish();
            } else {
                // Keypad
                if (id == R.id.keypad_key0) {
                    // The click after a long press on 0 lands here with plusPending set, so that
                    // press yields "+" and not "+0".
                    if (plusPending) {
                        plusPending = false;
                    } else {
                        appendChar('0');
                    }
                } else if (id == R.id.keypad_key1) {
                    appendChar('1');
                } else if (id == R.id.keypad_key2) {
                    appendChar('2');
                } else if (id == R.id.keypad_key3) {
                    appendChar('3');
                } else if (id == R.id.keypad_key4) {
                    appendChar('4');
                } else if (id == R.id.keypad_key5) {
                    appendChar('5');
                } else if (id == R.id.keypad_key6) {
                    appendChar('6');
                } else if (id == R.id.keypad_key7) {
                    appendChar('7');
                } else if (id == R.id.keypad_key8) {
                    appendChar('8');
                } else if (id == R.id.keypad_key9) {
                    appendChar('9');
                } else if (id == R.id.keypad_key_p) {
                    appendChar('#');
                } else if (id == R.id.keypad_key_star) {
                    appendChar('*');
                } else if (id == R.id.dialer_file_transfer_button) {// File transfer
                    onFileTransferButtonClicked();
                } else if (id == R.id.dialer_secondary_hold_button) { // Unhold secondary call
                    unholdSecondaryCall();
                } else if (id == R.id.make_regular_call) {
                    // Call Terminated area
                    ContactHelper.refreshCapabilities(uris.get(0));
                    // Places a CS call directly to the peer, without the Wi-Fi dialing checks of
                    // showCall.
                    UiCommons.placeCsCallDirectly(this, uris.get(0), false);
                } else if (id == R.id.retry_audio_call) {
                    Log.log("retry voice call");
                    // Releasing first leaves toneGenerator null, so keypad tones on this screen
                    // stay silent afterwards. If no call is in progress after the retry, the
                    // screen finishes.
                    releaseToneGenerator();
                    retryAudioCall();
                    if (!UiCommons.isInCall(this)) {
                        finish();
                    }
                } else if (id == R.id.dialer_call_no_answer_send_audio) {
                    ChatActivity.showChatWithVoiceScreen(this, uris.get(0), -1);
                    finish();
                } else if (id == R.id.merge_btn) {
                    makeMerge();
                } else if (id == R.id.dialer_image_share_button) { // Image share
                    onImageShareClicked();
                } else if (id == R.id.dialer_camera_share_button) {
                    onCameraShareClicked();
                } else if (id == R.id.dialer_location_share_button) {
                    onLocationShareClicked();
                } else if (id == R.id.dialer_call_transfer_btn) {
                    onCallTransferClicked();
                } else if (id == R.id.hide_keypad_button) {
                    toggleKeypad(false);
                } else if (id == R.id.dialer_end_call_close) {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void retryAudioCall() {
        try {
            // lets the catch below compile
            if (false) {
                throw (AlreadyOnCallException) null;
            }
            // Errors are reported, not rethrown: already on call shows the standard alert, and
            // offline shows the offline dialog.
            UiCommons.placeVoiceCall(this, new Uri(getFormattedUri()));
        } catch (AlreadyOnCallException e) {
            e.printStackTrace();
            ActivityTracker.showAlreadyOnCall();
        } catch (ServiceOfflineException e) {
            BeamDialog.showServiceOfflineDialog(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: the file-transfer options fragment, then the keypad, and
        // only then the activity, after which the in-call notification is refreshed.
        final View keypad = findViewById(R.id.dialer_incall_keypad_include);
        if (getCurrentFragment() instanceof FileTransferOptionsFragment) {
            slideDownFragment();
        } else {
            if (keypad.getVisibility() == View.VISIBLE) {
                toggleKeypad(false);
            } else {
                super.onBackPressed();
                BeamNotifications.refreshInCallNotification(getApplicationContext());
            }
        }
    }

    // ----------------------------------- Image sharing ----------------------------------------------------------------------------

    private void openImagePicker() {
        // Reached only after storage permission is granted. ActivityTracker decides whether an
        // image can be shared right now; if not, the service-unavailable dialog is shown.
        if (ActivityTracker.canShareImage()) {
            BeamDialog.showImageShareOptionsDialog(this, getFormattedUri(), null);
        } else {
            BeamDialog.showServiceUnavailableInCallDialog(this);
        }
    }

    /**
     * Every share, transfer and video entry point follows this pattern: record the action name,
     * replace pendingPermissions with the group it needs, and call checkPermissions. Once granted,
     * setGrantedPermission runs the matching granted method.
     */
    private void onImageShareClicked() {
        Log.logToSinks(tag, "method onImageShareClicked");
        pendingPermissionAction = "onImageShareClicked";
        pendingPermissions = new HashMap<>();
        pendingPermissions.put(PermissionType.Storage, PermissionsFragment.STORAGE_PERMISSIONS);
        checkPermissions(pendingPermissions);
    }

    //Image Capture
    private void onCameraShareClicked() {
        Log.logToSinks(tag, "method onCameraShareClicked");
        pendingPermissionAction = "onCameraShareClicked";
        pendingPermissions = new HashMap<>();
        pendingPermissions.put(PermissionType.Camera, PermissionsFragment.CAMERA_PERMISSIONS);
        checkPermissions(pendingPermissions);
    }

    private void onCameraShareClickedGranted() {
        Log.logToSinks(tag, "method onCameraShareClickedGranted");
        // If a video share is already running, the share screen reopens without a peer; otherwise
        // a new share to the formatted URI starts. Both calls pass the same mode argument.
        if (OblafenController.getInstance().canSendVideo()) {
            boolean isVideoShareOngoing = OblafenController.getInstance().isVideoShareOngoing();
            Log.logToSinks("DialerNativeOverlayActivity: onClick: isVideoShareOngoing=", isVideoShareOngoing);
            if (isVideoShareOngoing) {
                UiCommons.openVideoShare(this, 2);
            } else {
                UiCommons.openVideoShare(this, getFormattedUri(), 2);
            }
        } else {
            BeamDialog.showServiceUnavailableInCallDialog(this);
        }
    }

    private void onLocationShareClicked() {
        Log.logToSinks(tag, "method onLocationShareClicked");
        pendingPermissionAction = "onLocationShareClicked";
        pendingPermissions = new HashMap<>();
        pendingPermissions.put(PermissionType.Location, PermissionsFragment.LOCATION_PERMISSIONS);
        checkPermissions(pendingPermissions);
    }

    /**
     * Location is shared only with this call's peer, given as a one-element list.
     */
    private void onLocationShareClickedGranted() {
        Log.logToSinks(tag, "method onLocationShareClickedGranted");
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(new Uri(getFormattedUri()));
        MyLocationActivity.showMyselfLocation(this, uris, null, false, true, false);
    }

    // ----------------------------------- File Transfer ----------------------------------------------------------------------------
    private void onFileTransferButtonClicked() {
        Log.logToSinks(tag, "method onFileTransferButtonClicked");
        pendingPermissionAction = "onFileTransferButtonClicked";
        pendingPermissions = new HashMap<>();
        pendingPermissions.put(PermissionType.Storage, PermissionsFragment.STORAGE_PERMISSIONS);
        checkPermissions(pendingPermissions);
    }

    private void onFileTransferButtonClickedGranted() {
        Log.logToSinks(tag, "method onFileTransferButtonClickedGranted");
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(new Uri(getFormattedUri()));
            if (BeamApp.getOblafenConfig().isFileTransferEnabled) {
                // If the local side lacks the file-transfer service capability, the other
                // newInstance overload is used. The fragment is added to the content container id,
                // the same id getCurrentFragment searches, so back and slideDownFragment can find
                // it.
                boolean isFileShareAllowed = OblafenController.getInstance().hasServiceCap(Buddy.HAS_FILE_TRANSFER);
                final Fragment fileTransferFragment = (isFileShareAllowed) ? FileTransferOptionsFragment.newInstance(uris, false, true) : FileTransferOptionsFragment.newInstance(uris, 0.0f, true, false);
                final FragmentManager fragmentManager = getSupportFragmentManager();
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(getWindow().getDecorView().findViewById(android.R.id.content).getId(), fileTransferFragment);
                fragmentTransaction.commit();
            } else {
                BeamDialog.showFeatureNotAvailableDialog(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges only when a background call exists and the telephony service says the pair can merge.
     * A non-null merged session becomes voiceSession and the screen is repainted. In every other
     * case nothing changes and no message is shown.
     */
    private void makeMerge() {
        Log.log("DialerInCallActivity: makeMerge: ");
        MMtelSession secondaryCall = null;
        try {
            secondaryCall = VoiceCallHandler.getInstance().getBackgroundCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (secondaryCall != null) {
            boolean canMergeCall = VoiceCallHandler.getTelephonyService().canMergeCall(voiceSession.getSessionId(), secondaryCall.getSessionId());
            if (canMergeCall == true) {
                MMtelSession mergeSession = VoiceCallHandler.getTelephonyService().mergeCall(voiceSession.getSessionId(), secondaryCall.getSessionId());
                Log.log("DialerInCallActivity: makeMerge: mergeSession = ", mergeSession);
                if (mergeSession != null) {
                    voiceSession = mergeSession;
                    refreshCallState();
                }
            }
        }
    }

    private void onVideoCallButtonClicked() {
        Log.logToSinks(tag, "method openAudioPicker : ");
        pendingPermissionAction = "makeVideoCall";
        pendingPermissions = new HashMap<>();
        pendingPermissions.put(PermissionType.Camera, PermissionsFragment.CAMERA_PERMISSIONS);
        checkPermissions(pendingPermissions);
    }

    /**
     * Starts a separate video call to the formatted URI and tells the user the audio call is now
     * on hold. The policy check runs first. Failures map to the already-on-call alert, the offline
     * dialog, or a printed trace.
     */
    private void makeVideoCallGranted() {
        Log.logToSinks(tag, "method makeVideoCallGranted");
        try {
            if (UiCommons.isVideoCallServiceAllowed()) {
                try {
                    String remoteUri = getFormattedUri();

                    Log.logToSinks("DialerInCallActivity: addVideo: original uri=", this.remoteUri, ", reformattedUri=", remoteUri);
                    UiCommons.startVideoCall(this, remoteUri, 1);

                    ActivityTracker.showToast(getContext(), getString(R.string.beam_dialog_video_upgrade_audio_on_hold), true, true);
                } catch (AlreadyOnCallException e) {
                    e.printStackTrace();
                    ActivityTracker.showAlreadyOnCall();
                }
            } else {
                BeamDialog.showFeatureNotAvailableDialog(this);
            }
        } catch (ServiceOfflineException e) {
            BeamDialog.showServiceOfflineDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Video Audio Dialog Box
    private void onAddVideoButtonClicked() {
        Log.logToSinks(tag, "method addVideoButtonClick : ");
        pendingPermissionAction = "addVideoButtonClick";
        pendingPermissions = new HashMap<>();
        pendingPermissions.put(PermissionType.Camera, PermissionsFragment.CAMERA_PERMISSIONS);
        checkPermissions(pendingPermissions);
    }

    /**
     * With one-way video enabled, the user picks the video type in a dialog. Otherwise, if video
     * calls are allowed, the video call screen opens for the peer and this screen finishes.
     */
    private void addVideo() {
        if (BeamApp.getOblafenConfig().isOneWayVideoEnabled) {
            showVideoTypeDialog();
        } else {
            if (UiCommons.isVideoCallServiceAllowed()) {
                UiCommons.openVideoCallWithType(this, getFormattedUri(), 1);
                finish();
            } else {
                BeamDialog.showFeatureNotAvailableDialog(this);
            }
        }
    }

    /**
     * checkedItem -1 leaves both choices unselected; the tapped choice goes to
     * EndCallDialogListener.
     */
    private void showVideoTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add video");
        builder.setSingleChoiceItems(new String[]{"One-way video", "Two-way video"}, -1, new EndCallDialogListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reformatting applies only when the controller is ready and either ANDROID_FORCE_REFORMAT_URI
     * is "1", or Wi-Fi calling is enabled and a second carrier config switch is "1".
     */
    private boolean shouldReformatUri() {
        if (OblafenController.isReady()) {
            if ("1".equals(OblafenController.getInstance().getConfig("ANDROID_FORCE_REFORMAT_URI"))) {
                return true;
            } else if (BeamApp.getOblafenConfig().isWifiCallingEnabled && "1".equals(OblafenController.getInstance().getConfig("Android.MetroPCSWiFiCall"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns remoteUri unchanged unless shouldReformatUri holds. In that case ContactHelper
     * formats the user part of remoteUri once, and the result is cached in formattedUriCache. If
     * formatting gives null, the raw URI is returned and formatting is tried again next time. Any
     * parse failure also falls back to the raw URI.
     */
    final String getFormattedUri() {
        String sipUri = remoteUri;
        try {
            if (shouldReformatUri()) {
                Uri mUri = null;
                if (formattedUriCache == null) {
                    mUri = new Uri(remoteUri);
                    formattedUriCache = ContactHelper.formatUri(mUri.getUserPart());
                }
                if (formattedUriCache != null) {
                    sipUri = formattedUriCache;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.logToSinks("DialerInCallActivity: getFormattedUri: original uri=", remoteUri, ", result=", sipUri);
        return sipUri;
    }

    /**
     * Resumes the held call. If another UI owns it, that call screen opens and nothing else
     * changes. Otherwise the call is unheld, and refreshCallsInfo rebinds voiceSession, contact
     * and contactSecondary before the repaint. With no background call only contactSecondary is
     * cleared.
     */
    private void unholdSecondaryCall() {

        TelephonyService telephonyService = VoiceCallHandler.getTelephonyService();
        MMtelSession secondaryCall = telephonyService.getBackgroundCall();
        if (secondaryCall == null) {
            contactSecondary = null;
        } else {
            MMtelSession fgCall = VoiceCallHandler.getTelephonyService().getForegroundCall();
            MMtelSession bgCall = VoiceCallHandler.getTelephonyService().getBackgroundCall();
            Log.logToSinks("DialerInCallActivity: unholdSecondaryCall: before unhold: FG: ", fgCall == null ? "null" : fgCall.getSessionId());
            Log.logToSinks("DialerInCallActivity: unholdSecondaryCall: before unhold: BG: ", bgCall == null ? "null" : bgCall.getSessionId());
            if (VoiceCallHandler.getInstance().isHandledElsewhere(secondaryCall)) {
                UiCommons.openCallScreen(this, secondaryCall.getRemoteURI());
                return;
            }
            telephonyService.unholdCallWithId(secondaryCall.getSessionId());
            refreshCallsInfo();
        }
        refreshCallState();
    }

    // ----------------------------------- Toggles ----------------------------------------------------------------------------

    private void toggleKeypad(boolean forceClose) {
        // An open keypad is always closed. A closed keypad opens only when forceClose is false, so
        // refreshCallState can pass true to make sure it is closed without ever opening it.
        if (findViewById(R.id.dialer_incall_keypad_include).getVisibility() == View.VISIBLE) {
            animateKeypad(false);
            showKeypadButton.setSelected(false);
            hideKeypadButton.setVisibility(View.GONE);

        } else if (!forceClose) {
            animateKeypad(true);
            showKeypadButton.setSelected(true);
            hideKeypadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opening slides the call options out to the left and the keypad in from the right, and slides
     * the secondary bar out if it is shown; closing reverses this. Views sliding out get a
     * listener that receives the end of their animation, and views sliding in are made visible
     * before it starts.
     */
    private void animateKeypad(boolean show) {
        Log.log("DialerInCallActivity: loadShiftAnimation: animToKeypad=", show);
        if (show) {

            View controls = findViewById(R.id.dialer_call_options);
            Animation anima = AnimationUtils.loadAnimation(this, R.anim.slide_center_left);
            anima.setAnimationListener(new HideViewAnimationListener3(this, show, controls));
            controls.startAnimation(anima);

            View keypad = findViewById(R.id.dialer_incall_keypad_include);
            keypad.setVisibility(View.VISIBLE);

            anima = AnimationUtils.loadAnimation(this, R.anim.slide_right_center);
            keypad.startAnimation(anima);

            if (secondaryCallShown) {
                View secBar = findViewById(R.id.dialer_secondary_call_bar);
                anima = AnimationUtils.loadAnimation(this, R.anim.slide_center_left);
                anima.setAnimationListener(new AnimationListenerHideWhenOver(secBar, true));
                secBar.startAnimation(anima);
            }

        } else {

            View controls = findViewById(R.id.dialer_call_options);

            Animation anima = AnimationUtils.loadAnimation(this, R.anim.slide_left_center);
            controls.setVisibility(View.VISIBLE);
            controls.startAnimation(anima);

            View keypad = findViewById(R.id.dialer_incall_keypad_include);

            anima = AnimationUtils.loadAnimation(this, R.anim.slide_center_right);
            anima.setAnimationListener(new HideViewAnimationListener3(this, show, keypad));
            keypad.startAnimation(anima);

            View secBar = findViewById(R.id.dialer_secondary_call_bar);
            if (secondaryCallShown) {
                secBar.setVisibility(View.VISIBLE);
                anima = AnimationUtils.loadAnimation(this, R.anim.slide_left_center);
                secBar.startAnimation(anima);

            } else {
                secBar.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Sets both the telephony speaker mode and AudioManager speakerphone to the opposite of the
     * session's current state. The button updates at once rather than waiting for
     * onSpeakerStateChanged.
     */
    private void toggleSpeaker() {
        if (voiceSession == null) return;
        boolean ison = voiceSession.isSpeakerOn();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Log.log(tag, " toggleSpeaker: isSpeakerOn=", ison, " getMode=", audioManager.getMode());

        ison = !ison;
        VoiceCallHandler.getTelephonyService().setSpeakerMode(ison);
        audioManager.setSpeakerphoneOn(ison);
        speakerButton.setSelected(ison);
    }

    /**
     * If another UI owns the call, its screen opens instead. Otherwise hold is toggled and the
     * screen repainted, and the button is then set from the returned state, overriding what
     * refreshCallState read from isOnHold.
     */
    private void toggleHold() {
        if (voiceSession == null) return;
        if (VoiceCallHandler.getInstance().isHandledElsewhere(voiceSession)) {
            UiCommons.openCallScreen(this, voiceSession.getRemoteURI());
            return;
        }
        boolean newHoldState = VoiceCallHandler.getInstance().toggleHold(voiceSession);
        refreshCallState();
        holdButton.setSelected(newHoldState);
    }

    /**
     * Mute is read from and written to the session, so the button matches the same value
     * refreshCallState reads.
     */
    private void toggleMute() {
        if (voiceSession == null) return;
        boolean enableMute = !voiceSession.isMuteEnabled();
        voiceSession.setMuteEnabled(enableMute);
        muteButton.setSelected(enableMute);
    }

    // ------------------------------------------- End call area ---------------------------------------------------------------------------

    public void endCall() {
        // Hangs up the foreground call. If a call was held before the hang-up, the screen rebinds
        // to it and repaints, opening the owning UI if that call is handled elsewhere. If the
        // ended call was active and nothing was held, the screen finishes after 2.5 s. A call that
        // was not yet active gets no finish here. With no foreground call the screen finishes at
        // once.
        if (endCallTimer != null) endCallTimer.cancel();
        if (VoiceCallHandler.getInstance().hasForegroundCall()) {
            // Both values are read before hangUpForeground changes the set of calls.
            boolean isActive = isCallActive();
            boolean hasCallToResume = VoiceCallHandler.getInstance().hasBackgroundCall();
            Log.log("DialerInCallActivity: endCall: hasBackgroundCall=", hasCallToResume, ", isCallActive=", isActive);
            VoiceCallHandler.getInstance().hangUpForeground();
            if (hasCallToResume) {
                refreshCallsInfo();
                refreshCallState();
                if (VoiceCallHandler.getInstance().isHandledElsewhere(voiceSession)) {
                    UiCommons.openCallScreen(this, voiceSession.getRemoteURI());
                }
            } else if (isActive) {
                uiHandler.postDelayed(new InCallFinishTask(this), 2500);
            }

        } else {
            finish();
        }
    }

    /**
     * States 1, 10 and 11 count as active, the same set refreshCallState paints as an active call.
     * No session, or an exception reading it, counts as inactive.
     */
    private boolean isCallActive() {
        try {
            if (voiceSession != null) {
                int state = voiceSession.getState();
                return state == 1 || state == 11 || state == 10;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // -------------------------------- Callback ----------------------------------------

    @Override
    public void onCallHealthChanged(MMtelSession session, int newState) {
        // NOT_INTERESTED
    }

    @Override
    public void onVideoAccepted(MMtelSession session) {
        // NOT_INTERESTED
    }

    @Override
    public void onVideoOffered(MMtelSession session, int offerType) {
        // NOT_INTERESTED
    }

    @Override
    public void onVideoRejected(MMtelSession session) {
        // NOT_INTERESTED
    }

    @Override
    public void onVideoRemoved(MMtelSession session, int failureReason) {
        // NOT_INTERESTED
    }

    @Override
    public void onSessionStateChanged(MMtelSession session, final int newState) {

        Log.log("DialerInCallActivity: onSessionStateChanged: newState=", newState);

        // When a call ends while a foreground call remains and nothing is held, session, URI and
        // contacts are rebound right away, before the queued refresh. Every change queues a
        // refresh, and reaching state 1 queues another one 1000 ms later.
        boolean hasFgCall = VoiceCallHandler.getInstance().hasForegroundCall();
        boolean hasBgCall = VoiceCallHandler.getInstance().hasBackgroundCall();
        Log.log("DialerInCallActivity: onSessionStateChanged: hasForegroundCall=", hasFgCall, ", hasBackgroundCall=", hasBgCall, ", isSecondaryCallVisible=", secondaryCallShown);
        if (newState == 2 && hasFgCall && !hasBgCall) {
            refreshCallsInfo();
        }

        uiHandler.post(new InCallRefreshTask(this));

        if (newState == 1) {
            uiHandler.postDelayed(new InCallRefreshTask(this), 1000);
        }
    }

    @Override
    public void onCallPropertiesChanged() {
        Log.logToSinks("DialerInCallActivity: onCallPropertiesChanged");
        uiHandler.post(new SessionCheckTask2(this));
    }

    @Override
    public void onCallForwarded(String msg, String otherAliases) {
        // Repaints directly instead of queuing through uiHandler, so refreshCallState's forwarded
        // banner is shown straight away.
        refreshCallState();
    }

    // ---------------------------------------- Keypad ------------------------------------------------------
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN plays a local tone and starts the matching DTMF event, and ACTION_UP stops
        // both; the click listener appends the character separately. Codes 0–9 are the digits, 10
        // is used for '*' and 11 for '#', following ToneGenerator's DTMF tone numbering. Returning
        // false lets the click and long-click listeners still fire.
        int action = event.getAction();
        Log.log("DialerInCallActivity: onTouch: action = ", action);
        if (action == MotionEvent.ACTION_DOWN) {
            int id = v.getId();
            int txt = -1;
            try {
                if (id == R.id.keypad_key0) {
                    startDtmfTone(0);
                    txt = 0;
                } else if (id == R.id.keypad_key1) {
                    startDtmfTone(1);
                    txt = 1;
                } else if (id == R.id.keypad_key2) {
                    startDtmfTone(2);
                    txt = 2;
                } else if (id == R.id.keypad_key3) {
                    startDtmfTone(3);
                    txt = 3;
                } else if (id == R.id.keypad_key4) {
                    startDtmfTone(4);
                    txt = 4;
                } else if (id == R.id.keypad_key5) {
                    startDtmfTone(5);
                    txt = 5;
                } else if (id == R.id.keypad_key6) {
                    startDtmfTone(6);
                    txt = 6;
                } else if (id == R.id.keypad_key7) {
                    startDtmfTone(7);
                    txt = 7;
                } else if (id == R.id.keypad_key8) {
                    startDtmfTone(8);
                    txt = 8;
                } else if (id == R.id.keypad_key9) {
                    startDtmfTone(9);
                    txt = 9;
                } else if (id == R.id.keypad_key_p) {
                    startDtmfTone(11);
                    txt = 11;
                } else if (id == R.id.keypad_key_star) {
                    startDtmfTone(10);
                    txt = 10;
                }
                voiceSession.startDTMF(txt);

            } catch (OblafenException e) {
                Log.log("DialerInCallActivity: onTouch: OblafenException:");
                e.printStackTrace();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (toneGenerator != null) {
                toneGenerator.stopTone();
            }
            try {
                voiceSession.endDTMF();
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Rebinds to the current foreground call without updating remoteUri or contact, then repaints;
     * a null result shows the terminated state.
     */
    public void refreshVoiceSession() {
        try {
            MMtelSession newVoiceSession = VoiceCallHandler.getInstance().getForegroundCall();
            Log.log("DialerInCallActivity: refreshVoiceSession: session=", newVoiceSession);
            voiceSession = newVoiceSession;
            refreshCallState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While a handover is in progress, the continuity view replaces the header and the end text
     * shows a connection-lost message. When it ends, the header comes back only for states 0 and
     * 3. Exceptions, such as a null session, are printed.
     */
    public void showCallContinuityUi(boolean isVisible) {
        try {
            Log.log("DialerInCallActivity: showCallContinuityUI: show=", isVisible);
            callContinuityShown = isVisible;
            if (isVisible) {
                callContinuityView.setVisibility(View.VISIBLE);
                callHeaderText.setVisibility(View.GONE);
                TextView endStateText = (TextView) findViewById(R.id.dialer_call_ended_text);
                endStateText.setText(getString(R.string.call_continuity_connection_lost));
                endStateText.setVisibility(View.VISIBLE);
            } else {
                callContinuityView.setVisibility(View.GONE);
                if (voiceSession.getState() != 1 && (voiceSession.getState() == 0 || voiceSession.getState() == 3)) {
                    callHeaderText.setVisibility(View.VISIBLE);
                }
                TextView endStateText = (TextView) findViewById(R.id.dialer_call_ended_text);
                endStateText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDtmfTone(int toneNumber) {
        if (toneGenerator != null) {
            toneGenerator.startTone(toneNumber);
        }
    }

    private void appendChar(char c) {
        // The top text shows UiCommons.dtmfPrefix followed by the whole buffer, so each key adds
        // to everything typed so far.
        keypadBuffer.append(c);
        keypadTopText.setText(UiCommons.dtmfPrefix + keypadBuffer.toString());
        Log.log("DialerInCallActivity: appendChar: ", c, " current Strinig : ", keypadBuffer.toString());
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false lets the normal click still fire when the long press is released, which
        // is why plusPending is needed to suppress the extra '0'.
        if (v.getId() == R.id.keypad_key0) {
            appendChar('+');
            plusPending = true;
            return false;
        }
        return false;
    }

    /**
     * The transfer button is disabled while a transfer is being sent. It is checked again whenever
     * a transfer view is added or removed.
     */
    private void refreshSendFileState() {
        boolean isSending = fileTransferController.isSending();
        Log.logToSinks("DialerInCallActivity: refreshSendFileState: isSending=", isSending);
        setButtonEnabled(fileTransferButton, !isSending);
    }

    // ---------------------------------------- File Transfer Data ------------------------------------------------------
    @Override
    public FileTransferController.FileTransferView makeNewFileTransferView(FileTransferInfo fd) {
        // Each new transfer gets its own bar appended to shareBar; removeFileTransferView removes
        // the same view and re-checks the button.
        Log.logToSinks("DialerInCallActivity: makeNewFileTransferView: ftId=", fd.ftId);
        refreshSendFileState();

        FileTransferController.FileTransferView ftView = new FileTransferViewBar(this, fileTransferController, fd);
        shareBar.addView(ftView.getView());
        return ftView;
    }

    @Override
    public void removeFileTransferView(FileTransferController.FileTransferView ftView, String removeReason) {
        refreshSendFileState();
        shareBar.removeView(ftView.getView());
        BeamApp.clearUserState(removeReason);
    }

    @Override
    public void finish() {
        super.finish();

    }

    // -------------------------------- Fragment ----------------------------------------

    public void adoptCurrentForegroundSession(String formerSessionId) {
        Log.logToSinks("DialerInCallActivity: adoptCurrentForegroundSession: sessionIdToEnd=", formerSessionId);
        // The hang-up of the former session is queued only while the activity is not finishing.
        if (!isFinishing()) {
            uiHandler.post(new HangUpRunnable(this, formerSessionId));
        }
    }

    /**
     * Overlay and container exist only on FileTransferOptionsFragment; slideDownFragment animates
     * whichever one is non-null.
     */
    public View getPrimaryFragmentView() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof FileTransferOptionsFragment) {
            return ((FileTransferOptionsFragment) fragment).getOverlay();
        } else {
            return null;
        }
    }

    public View getSecondaryFragmentView() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof FileTransferOptionsFragment) {
            return ((FileTransferOptionsFragment) fragment).getContainer();
        } else {
            return null;
        }
    }

    @Override
    public Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks the fragment up by the content view's id, the container the file-transfer fragment
        // is added to.
        return fragmentManager.findFragmentById(getWindow().getDecorView().findViewById(android.R.id.content).getId());
    }

    /**
     * Fades the overlay and slides the container down, both over 200 ms; CallEndAnimationListener
     * receives the end of the slide.
     */
    public void slideDownFragment() {
        View overlay = getPrimaryFragmentView();
        View container = getSecondaryFragmentView();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(200);
        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.activity_slide_down);
        slideDown.setDuration(200);
        slideDown.setAnimationListener(new CallEndAnimationListener(this));
        if (overlay != null) {
            overlay.startAnimation(alphaAnimation);
        }
        if (container != null) {
            container.startAnimation(slideDown);
        }
    }

    public void removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    // ----------------------------------------------- Permissions Handler --------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 81) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Only request code 81 reaches here. The granted type is found from pendingPermissions and
        // the returned permission names. The first denied entry shows the missing-permission
        // dialog, with the never-ask-again state for that permission, and returns without running
        // the pending action. If all are granted, the action runs through setGrantedPermission.
        PermissionType grantedPermissionType = PermissionController.getPermissionKey(pendingPermissions, permissions);

        for (int i = 0; i < permissions.length; i++) {

            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (grantedPermissionType != null) {
                    PermissionController.showPermissionMissingDialog(this, PermissionController.isNeverAskAgain(this, permissions[i]), grantedPermissionType);
                    Log.logToSinks(tag, "method onRequestPermissionsResult : Some Permission is Denied : " + grantedPermissionType.name());
                }
                return;
            }
        }
        setGrantedPermission(grantedPermissionType);
    }

    /**
     * From API level M onward each group goes through a runtime request. Older versions grant
     * permissions at install time, so the pending action runs immediately.
     */
    private void checkPermissions(HashMap<PermissionType, String[]> ps) {
        Log.logToSinks(tag, "method checkPermissions");
        for (Map.Entry<PermissionType, String[]> entry : ps.entrySet()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setupPermission(this, entry.getKey(), entry.getValue());
            } else {
                setGrantedPermission(entry.getKey());
            }
        }
    }


    /**
     * Only the first permission name of the group is passed to PermissionHelper.request; the
     * listener gets the group type and the full array. Null arguments return without a request.
     */
    public void setupPermission(Activity a, PermissionType requestedPermissionType, String[] permissions) {
        Log.logToSinks(tag, "method setupPermission ");

        if (a == null || permissions == null || requestedPermissionType == null) return;

        PermissionHelper.request(a, permissions[0], new PermissionRequestListener(this, requestedPermissionType, a, permissions));
    }

    /**
     * Runs the pending action that matches the granted type. Storage covers image share and file
     * transfer; Camera covers video call, camera share and add-video; Location covers location
     * share. The action is cleared before it runs, and a grant whose type does not match the
     * pending action does nothing.
     */
    void setGrantedPermission(PermissionType grantedPermissionType) {
        Log.logToSinks(tag, "method setGrantedPermission : " + (grantedPermissionType != null ? grantedPermissionType.name() : ""));

        if (grantedPermissionType == null) return;
        switch (grantedPermissionType) {
            case Storage:
                if (!TextUtils.isEmpty(pendingPermissionAction) && "onImageShareClicked".equals(pendingPermissionAction)) {
                    pendingPermissionAction = null;
                    openImagePicker();
                } else if (!TextUtils.isEmpty(pendingPermissionAction) && "onFileTransferButtonClicked".equals(pendingPermissionAction)) {
                    pendingPermissionAction = null;
                    onFileTransferButtonClickedGranted();
                }
                break;
            case Camera:
                if (!TextUtils.isEmpty(pendingPermissionAction) && "makeVideoCall".equals(pendingPermissionAction)) {
                    pendingPermissionAction = null;
                    makeVideoCallGranted();
                } else if (!TextUtils.isEmpty(pendingPermissionAction) && "onCameraShareClicked".equals(pendingPermissionAction)) {
                    pendingPermissionAction = null;
                    onCameraShareClickedGranted();
                } else if (!TextUtils.isEmpty(pendingPermissionAction) && "addVideoButtonClick".equals(pendingPermissionAction)) {
                    pendingPermissionAction = null;
                    addVideo();
                }
                break;
            case Location:
                if (!TextUtils.isEmpty(pendingPermissionAction) && "onLocationShareClicked".equals(pendingPermissionAction)) {
                    pendingPermissionAction = null;
                    onLocationShareClickedGranted();
                }
                break;
            default:
                break;
        }
    }

    /**
     * For each pending group whose permissions are now held, the pending action runs. Unlike
     * setGrantedPermission, it matches on the action name only, not on which group was granted.
     */
    private void checkIfPermissionChanged() {
        Log.logToSinks(tag, "method checkIfPermissionChanged");
        if (pendingPermissions == null) {
            return;
        }
        for (Map.Entry<PermissionType, String[]> entry : pendingPermissions.entrySet()) {
            if (PermissionHelper.hasPermissions(this, entry.getValue())) {
                Log.log(tag, ": checkIfPermissionChanged: permission granted");
                if (!TextUtils.isEmpty(pendingPermissionAction) && "makeVideoCall".equals(pendingPermissionAction)) {
                    makeVideoCallGranted();
                } else if (!TextUtils.isEmpty(pendingPermissionAction) && "onCameraShareClicked".equals(pendingPermissionAction)) {
                    onCameraShareClickedGranted();
                }
                if (!TextUtils.isEmpty(pendingPermissionAction) && "onImageShareClicked".equals(pendingPermissionAction)) {
                    openImagePicker();
                } else if (!TextUtils.isEmpty(pendingPermissionAction) && "onFileTransferButtonClicked".equals(pendingPermissionAction)) {
                    onFileTransferButtonClickedGranted();
                } else if (!TextUtils.isEmpty(pendingPermissionAction) && "onLocationShareClicked".equals(pendingPermissionAction)) {
                    onLocationShareClickedGranted();
                } else if (!TextUtils.isEmpty(pendingPermissionAction) && "addVideoButtonClick".equals(pendingPermissionAction)) {
                    addVideo();
                }
            }
        }
    }

    private void onCallTransferClicked() {
    }


}
