package com.meldevo.beam;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.AppPreferences;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.oblafen.service.flootingwindow.SmartVideoWindow;
import com.oblafen.service.flootingwindow.VideoCallScreen;
import com.technologyservices.cme.R;

import java.util.HashMap;
import java.util.TimerTask;

import oblafen.Uri;
import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutSurfaceListener;
import oblafen.android.VideoOutView;
import oblafen.device.DeviceSupport;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.mmtel.AlreadyOnCallException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.telephony.TelephonyServiceListener;

/**
 * Full screen video call. Places, answers, resumes and shows a video call of the MMTel session
 * through VoiceCallHandler; the floating window port of the same logic is
 * flootingwindow/VideoCallScreen (same intent extras).
 */
public class VideoCallActivity extends OblafenFragmentActivity implements View.OnClickListener,
        VideoInSurfaceListener,
        VideoOutSurfaceListener,
        MMtelSessionListener,
        TelephonyServiceListener {
    public static final String EXTRA_VIDEO_TYPE = "EXTRA_VIDEO_TYPE";
    public static final String EXTRA_REMOTE_URI = "EXTRA_REMOTE_URI";
    public static final String EXTRA_VIDEO_REMOVED = "EXTRA_VIDEO_REMOVED";
    private static final String EXTRA_ACCEPT_VIDEO = "EXTRA_ACCEPT_VIDEO";
    private static final String EXTRA_OFFER_VIDEO = "EXTRA_OFFER_VIDEO";
    private static final String EXTRA_CREATE_SESSION = "EXTRA_CREATE_SESSION";
    private static final String EXTRA_IS_FOR_RESULT = "EXTRA_IS_FOR_RESULT";
    private static final String EXTRA_ACCEPT_SESSION = "EXTRA_ACCEPT_SESSION";
    private static final String EXTRA_RESUME_VIDEO = "EXTRA_RESUME_VIDEO";
    private static final String EXTRA_UNHOLD_SESSION = "EXTRA_UNHOLD_SESSION";
    private static final String EXTRA_VIDEO_ONLY = "EXTRA_VIDEO_ONLY";
    private static final String EXTRA_IS_NATIVE_INTEGRATION = "EXTRA_IS_NATIVE_INTEGRATION";
    private static final String EXTRA_TERMINATE_BACKGROUND_CALL = "EXTRA_TERMINATE_BACKGROUND_CALL";
    private static final String EXTRA_CALL_SUBJECT = "EXTRA_CALL_SUBJECT";

    View contactArea;
    View miniVideoArea;
    View miniVideoCover;
    View networkIssueArea;
    TextView networkIssueText;
    TextView fpsText;
    View endCallText, removeVideoText, muteText, speakerText, holdText, otherText;
    VideoInSurfaceView videoInView;
    VideoInSurfaceView videoInMiniView;
    VideoOutView videoOutView;
    MMtelSession voiceSession;
    Contact remoteContact;
    final Handler refreshHandler = new Handler();
    Animation transitionAnimation;
    Animator contactAnimator;
    boolean pendingViewsVisible;
    final HashMap<PermissionType, String[]> permissionMap = new HashMap<PermissionType, String[]>();
    int debugTapCount;
    String endedText;

    boolean sessionCreated;
    boolean createSessionRequested;
    boolean acceptSessionRequested;
    boolean offerVideoRequested;
    boolean acceptVideoRequested;
    boolean unholdRequested;
    boolean resumeVideoRequested;
    boolean addLocalVideoPending;
    boolean awaitingVideoOut;
    boolean isForResult;
    boolean nativeIntegration;
    boolean terminateBackgroundCall;
    boolean shouldHoldOnPause = true;
    boolean videoRejected;

    private String remoteUri;
    private String subject;
    private int videoType;
    private boolean videoOnly;
    private boolean twoWayCreate, offerTwoWay, acceptTwoWay, acceptVideoTwoWay;
    private boolean cameraReady;
    private boolean wasCallActive;
    private boolean hasMultipleCameras;
    private boolean finishPending;
    private View addVideoButton;
    private View switchCamButton;
    private View waitingText;
    private View shutterBackground;
    private TextView remoteHoldText;
    private AlertDialog videoOfferDialog;
    private AlertDialog removeVideoDialog;
    private AlertDialog secondaryCallDialog;
    private QualityIndicatorTask qualityTask;
    private TimerTask statsTimerTask;
    private FinishActivityTask2 terminatedTask;
    private VideoOrientationListener orientationListener;

    /* =========================
     * Starters
     * ========================= */

    /**
     * Places a video call to uri; videoType 1 is two-way, 3 sends our camera only.
     */
    public static void startCall(Context context, String uri, int videoType, boolean nativeIntegration, String subject)
            throws ServiceOfflineException, AlreadyOnCallException {
        Log.logToSinks("VideoCallActivity: startCall: uri=", uri, ", videoType=", videoType);
        OblafenController.checkOnline();
        showAndCreateSession(context, uri, videoType, nativeIntegration, subject);
    }

    public static void showAndCreateSession(Context context, String uri, int videoType, boolean nativeIntegration)
            throws AlreadyOnCallException {
        showAndCreateSession(context, uri, videoType, nativeIntegration, null);
    }

    public static void showAndCreateSession(Context context, String uri, int videoType, boolean nativeIntegration, String subject)
            throws AlreadyOnCallException {
        VoiceCallHandler.getInstance().ensureCanMakeCall(uri);
        Intent intent = createIntent(context, uri, videoType);
        intent.putExtra(EXTRA_CREATE_SESSION, true);
        intent.putExtra(EXTRA_IS_NATIVE_INTEGRATION, nativeIntegration);
        intent.putExtra(EXTRA_CALL_SUBJECT, subject);
        context.startActivity(intent);
    }

    public static void openForTransfer(Context context, String uri, boolean terminateBackgroundCall) {
        Intent intent = createIntent(context, uri, -1);
        intent.putExtra(EXTRA_ACCEPT_SESSION, true);
        intent.putExtra(EXTRA_TERMINATE_BACKGROUND_CALL, terminateBackgroundCall);
        context.startActivity(intent);
    }

    /**
     * Offers video in the running call with uri.
     */
    public static void openWithType(Context context, String uri, int videoType) {
        Intent intent = createIntent(context, uri, videoType);
        intent.putExtra(EXTRA_OFFER_VIDEO, true);
        context.startActivity(intent);
    }

    /**
     * Accepts the video the remote side offered in the running call with uri.
     */
    public static void openWithMode(Context context, String uri, int videoType) {
        Intent intent = createIntent(context, uri, videoType);
        intent.putExtra(EXTRA_ACCEPT_VIDEO, true);
        context.startActivity(intent);
    }

    /**
     * Goes back to the running video call with uri.
     */
    public static void resume(Context context, String uri, boolean isVideoCall) {
        Intent intent = createIntent(context, uri, isVideoCall ? 1 : 3);
        intent.putExtra(EXTRA_RESUME_VIDEO, true);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, String uri, int videoType) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra(EXTRA_REMOTE_URI, uri);
        intent.putExtra(EXTRA_VIDEO_TYPE, videoType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /* =========================
     * Life cycle
     * ========================= */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("VideoCallActivity: onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_call);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        Activity callActivity = ActivityTracker.getCurrentActivity();
        if (callActivity instanceof DialerInCallActivity) {
            callActivity.finish();
        }
        endedText = getString(R.string.video_call_fullscreen_ended);

        contactArea = findViewById(R.id.contact_area);
        miniVideoArea = findViewById(R.id.videofs_mini_video_area);
        miniVideoCover = findViewById(R.id.videofs_mini_video_overlay_cover);
        networkIssueArea = findViewById(R.id.videofs_network_issue_area);
        networkIssueArea.setVisibility(View.INVISIBLE);
        networkIssueText = (TextView) findViewById(R.id.videofs_network_issue_text);
        fpsText = (TextView) findViewById(R.id.fps_text);
        fpsText.setOnLongClickListener(new VideoInfoLongClickListener(this));
        waitingText = findViewById(R.id.videofs_text_waiting);
        shutterBackground = findViewById(R.id.shutter_bg_image);
        remoteHoldText = (TextView) findViewById(R.id.videofs_remote_hold_text);

        videoInView = (VideoInSurfaceView) findViewById(R.id.videofs_video_in);
        videoInView.setEnableAutoScale();
        videoInView.setListener(this);
        videoInView.setAutoOrientation(this, true);
        videoInView.setOnClickListener(this);
        videoInMiniView = (VideoInSurfaceView) findViewById(R.id.videofs_mini_video_in);
        videoInMiniView.setListener(this);
        videoInMiniView.setAutoOrientation(this, true);
        videoInMiniView.setOnTop();
        videoOutView = (VideoOutView) findViewById(R.id.videofs_video_out);
        videoOutView.setListener(this);
        videoOutView.setVideoGravity(1);
        ((View) videoOutView).setOnClickListener(this);

        endCallText = findViewById(R.id.videofs_end_text);
        removeVideoText = findViewById(R.id.videofs_remove_video_text);
        muteText = findViewById(R.id.videofs_mute_text);
        speakerText = findViewById(R.id.videofs_speaker_text);
        holdText = findViewById(R.id.videofs_hold_text);
        otherText = findViewById(R.id.videofs_switch_cam_text);
        findViewById(R.id.videofs_end_button).setOnClickListener(this);
        findViewById(R.id.videofs_remove_video_button).setOnClickListener(this);
        findViewById(R.id.videofs_mute_button).setOnClickListener(this);
        findViewById(R.id.videofs_speaker_button).setOnClickListener(this);
        findViewById(R.id.videofs_hold_button).setOnClickListener(this);
        switchCamButton = findViewById(R.id.videofs_switch_cam_button);
        switchCamButton.setOnClickListener(this);
        addVideoButton = findViewById(R.id.videofs_add_video_button);
        addVideoButton.setOnClickListener(this);

        int[] resolution = OblafenController.getPreferredVideoResolution(this);
        videoInView.setPreferredVideoSize(resolution[0], resolution[1]);
        videoInMiniView.setPreferredVideoSize(resolution[0], resolution[1]);
        if (CameraSwitcher.hasFrontCamera(1) && Build.VERSION.SDK_INT >= 9) {
            hasMultipleCameras = Camera.getNumberOfCameras() > 1;
        }

        permissionMap.put(PermissionType.Camera, new String[]{android.Manifest.permission.CAMERA});
        permissionMap.put(PermissionType.Record, new String[]{android.Manifest.permission.RECORD_AUDIO});
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
        performInit();
    }

    private void readIntent(Intent intent) {
        remoteUri = intent.getStringExtra(EXTRA_REMOTE_URI);
        videoType = intent.getIntExtra(EXTRA_VIDEO_TYPE, -1);
        subject = intent.getStringExtra(EXTRA_CALL_SUBJECT);
        acceptVideoRequested = intent.getBooleanExtra(EXTRA_ACCEPT_VIDEO, false);
        offerVideoRequested = intent.getBooleanExtra(EXTRA_OFFER_VIDEO, false);
        createSessionRequested = intent.getBooleanExtra(EXTRA_CREATE_SESSION, false);
        isForResult = intent.getBooleanExtra(EXTRA_IS_FOR_RESULT, false);
        acceptSessionRequested = intent.getBooleanExtra(EXTRA_ACCEPT_SESSION, false);
        resumeVideoRequested = intent.getBooleanExtra(EXTRA_RESUME_VIDEO, false);
        unholdRequested = intent.getBooleanExtra(EXTRA_UNHOLD_SESSION, false);
        videoOnly = intent.getBooleanExtra(EXTRA_VIDEO_ONLY, false);
        nativeIntegration = intent.getBooleanExtra(EXTRA_IS_NATIVE_INTEGRATION, false);
        terminateBackgroundCall = intent.getBooleanExtra(EXTRA_TERMINATE_BACKGROUND_CALL, false);
        if (remoteUri != null) {
            remoteContact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(remoteUri));
            TextView name = (TextView) findViewById(R.id.contact_name);
            if (name != null && remoteContact != null) {
                name.setText(remoteContact.displayName);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.log("VideoCallActivity: onStart");
        OblafenController.getInstance().getListener().addTelephonyListener(this);
        startDebugStats();
        orientationListener = new VideoOrientationListener(this);
        orientationListener.enable();
        orientationListener.setActive(true);
        if (PermissionHelper.hasPermissions(this, permissionMap.get(PermissionType.Camera))) {
            performInit();
        } else {
            String[] permissions = permissionMap.get(PermissionType.Camera);
            PermissionHelper.request(this, permissions[0],
                    new PermissionRequestListener3(this, PermissionType.Camera, this, permissions));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        videoOutView.onResume();
    }

    @Override
    public void onPause() {
        videoOutView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.log("VideoCallActivity: onStop");
        try {
            // A live video call leaves the screen without video: the call goes on as a voice call.
            if (shouldHoldOnPause && voiceSession != null && !isFinishing()
                    && voiceSession.getVideoMediaType() != MMtelSession.MEDIA_NONE && voiceSession.getState() == MMtelSession.STATE_ACTIVE) {
                removeVideo(true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        OblafenController.getInstance().getListener().removeTelephonyListener(this);
        stopDebugFPS();
        stopRefreshQualityArea();
        hideRemoveVideoDialog();
        clearSecondaryCall();
        dismissVideoOfferDialog();
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener.release();
            orientationListener = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        detachSessionListener();
        if (terminatedTask != null) {
            refreshHandler.removeCallbacks(terminatedTask);
            terminatedTask = null;
        }
        try {
            videoInMiniView.release();
            videoInView.release();
            videoOutView.release();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back minimises the call: the call goes on in the floating window (same extras).
        if (voiceSession == null || voiceSession.getState() == MMtelSession.STATE_TERMINATED) {
            super.onBackPressed();
            return;
        }
        shouldHoldOnPause = false;
        Intent intent = new Intent();
        intent.putExtra(EXTRA_REMOTE_URI, remoteUri);
        intent.putExtra(EXTRA_VIDEO_TYPE, videoType);
        intent.putExtra(EXTRA_RESUME_VIDEO, true);
        detachSessionListener();
        SmartVideoWindow.show(this, intent);
        VideoCallFloatingBackgroundActivity.launch(this);
        finish();
    }

    /* =========================
     * Initialization
     * ========================= */

    private void performInit() {
        Log.log("VideoCallActivity: performInit: videoType=", videoType);
        if (acceptSessionRequested) {
            initAcceptSession();
        } else if (createSessionRequested) {
            initCreateSession();
        } else if (offerVideoRequested) {
            initOfferVideo();
        } else if (acceptVideoRequested) {
            initAcceptVideo();
        } else if (resumeVideoRequested) {
            resumeVideoRequested = false;
            initResumeSession();
        } else if (unholdRequested) {
            initUnholdSession();
        } else if (voiceSession == null) {
            voiceSession = VoiceCallHandler.getInstance().findSessionByRemoteUri(remoteUri);
            attachSessionListener();
        }
        refreshState();
    }

    private void attachSessionListener() {
        if (voiceSession != null) {
            voiceSession.addListener(this);
        }
    }

    private void detachSessionListener() {
        if (voiceSession != null) {
            voiceSession.removeListener(this);
        }
    }

    private void initCreateSession() {
        Log.log("VideoCallActivity: initCreateSession");
        awaitingVideoOut = true;
        twoWayCreate = VideoCallScreen.toVideoMediaType(videoType) == 3;
        VideoInHandle videoIn = OblafenController.getInstance().getVideoInCamera();
        if (twoWayCreate) {
            videoInMiniView.show(videoIn);
            videoOutView.show(OblafenController.getInstance().getVideoOutCamera(false));
            refreshPendingViews(true, false);
        } else {
            videoInView.show(videoIn);
        }
        updateVideoViewVisibility(twoWayCreate, true);
        fadeInCallHeader(true, false);
        if (DeviceSupport.isWenu()) {
            // These devices give no camera surface callback to start the session: a timer does.
            TaskScheduler.getTimer().schedule(new ControlsTimerTask(this), 2000);
        }
    }

    private void initAcceptSession() {
        Log.log("VideoCallActivity: initAcceptSession");
        detachSessionListener();
        voiceSession = VoiceCallHandler.getInstance().getIncomingSession();
        if (voiceSession == null) {
            Log.log("VideoCallActivity: initAcceptSession: no active session");
            acceptSessionRequested = false;
        } else {
            attachSessionListener();
            acceptTwoWay = voiceSession.getVideoMediaType() == MMtelSession.MEDIA_SEND_RECEIVE;
            if (acceptTwoWay) {
                videoInMiniView.show(OblafenController.getInstance().getVideoInCamera());
            }
            videoOutView.show(OblafenController.getInstance().getVideoOutCamera(false));
            updateVideoViewVisibility(acceptTwoWay, false);
        }
    }

    private void initOfferVideo() {
        Log.log("VideoCallActivity: initOfferVideo");
        findSession();
        if (voiceSession != null) {
            offerTwoWay = videoType == 1;
            VideoInHandle videoIn = OblafenController.getInstance().getVideoInCamera();
            if (offerTwoWay) {
                videoInMiniView.show(videoIn);
                videoOutView.show(OblafenController.getInstance().getVideoOutCamera(false));
                updateVideoViewVisibility(true, true);
                refreshPendingViews(true, false);
            } else {
                videoInView.show(videoIn);
                updateVideoViewVisibility(false, true);
                refreshPendingViews(false, false);
            }
        }
    }

    private void initAcceptVideo() {
        Log.log("VideoCallActivity: initAcceptVideo: videoType=", videoType);
        findSession();
        if (voiceSession == null) {
            Log.log("VideoCallActivity: initAcceptVideo: no session found!");
            finish();
        } else if (voiceSession.getState() == MMtelSession.STATE_ACTIVE_OFFER_RECEIVED) {
            acceptVideoTwoWay = videoType == 1;
            videoOutView.show(OblafenController.getInstance().getVideoOutCamera(false));
            if (acceptVideoTwoWay) {
                if (videoInView.getVisibility() == View.VISIBLE) {
                    VideoInHandle videoIn = videoInView.suspend();
                    videoInView.setVisibility(View.GONE);
                    videoInMiniView.resume(videoIn);
                } else {
                    videoInMiniView.show(OblafenController.getInstance().getVideoInCamera());
                }
            }
            updateVideoViewVisibility(acceptVideoTwoWay, false);
            refreshPendingViews(false, false);
            showWaitingText(getString(R.string.video_call_fullscreen_connecting));
        }
    }

    private void initResumeSession() {
        Log.log("VideoCallActivity: initResumeSession");
        findSession();
        if (voiceSession != null) {
            int videoMedia;
            if (voiceSession.getState() == MMtelSession.STATE_ACTIVE_OFFER_SENT) {
                videoMedia = videoType == 1 ? 3 : 1;
                if (videoType == 1) {
                    refreshPendingViews(true, false);
                }
            } else {
                videoMedia = voiceSession.getVideoMediaType();
            }
            Log.log("VideoCallActivity: initResumeSession: videoMedia=", videoMedia);
            if (videoMedia == 1) {
                videoInView.show(OblafenController.getInstance().getVideoInCamera());
                updateVideoViewVisibility(false, true);
            } else if (videoMedia == 2) {
                videoOutView.show(OblafenController.getInstance().getVideoOutCamera(false));
                updateVideoViewVisibility(false, false);
            } else if (videoMedia == 3) {
                videoOutView.show(OblafenController.getInstance().getVideoOutCamera(false));
                videoInMiniView.show(OblafenController.getInstance().getVideoInCamera());
                updateVideoViewVisibility(true, true);
            }
            unholdRequested = true;
        }
    }

    private void findSession() {
        detachSessionListener();
        voiceSession = VoiceCallHandler.getInstance().findSessionByRemoteUri(remoteUri);
        attachSessionListener();
    }

    /**
     * Puts the surfaces this media type needs on screen; the session is reactivated by
     * unholdSession once they are ready.
     */
    final void initUnholdSession() {
        Log.log("VideoCallActivity: initUnholdSession");
        findSession();
        if (voiceSession == null) {
            Log.log("VideoCallActivity: initUnholdSession: no active session");
            return;
        }
        int videoMediaType = voiceSession.getVideoMediaType();
        boolean waitForCallbacks = false;
        unholdRequested = true;
        if (videoMediaType == 3) {
            if (videoInMiniView.getVisibility() != View.VISIBLE) {
                if (videoInView.getVisibility() == View.VISIBLE) {
                    VideoInHandle videoIn = videoInView.suspend();
                    videoInView.setVisibility(View.GONE);
                    videoInMiniView.resume(videoIn);
                } else {
                    videoInMiniView.show(OblafenController.getInstance().getVideoInCamera());
                }
                waitForCallbacks = true;
            }
            if (videoOutView.getVisibility() != View.VISIBLE) {
                videoOutView.show(OblafenController.getInstance().getVideoOutCamera(false));
                waitForCallbacks = true;
            }
        } else if (videoMediaType == 1) {
            if (videoInView.getVisibility() != View.VISIBLE) {
                if (videoInMiniView.getVisibility() == View.VISIBLE) {
                    VideoInHandle videoIn = videoInMiniView.suspend();
                    videoInMiniView.setVisibility(View.GONE);
                    videoInView.resume(videoIn);
                } else {
                    videoInView.show(OblafenController.getInstance().getVideoInCamera());
                }
                waitForCallbacks = true;
            }
            videoOutView.setVisibility(View.GONE);
        } else {
            videoInMiniView.setVisibility(View.GONE);
            videoInView.setVisibility(View.GONE);
            if (videoOutView.getVisibility() != View.VISIBLE) {
                videoOutView.show(OblafenController.getInstance().getVideoOutCamera(false));
                waitForCallbacks = true;
            }
        }
        Log.log("VideoCallActivity: initUnholdSession: waitForCallbacks=", waitForCallbacks);
        if (!waitForCallbacks) {
            unholdSession();
        }
        updateVideoViewVisibility(videoMediaType == 3, videoMediaType == 1);
    }

    /* =========================
     * Session actions (run when the surfaces are ready)
     * ========================= */

    final void createSession() {
        Log.log("VideoCallActivity: createSession");
        if (!createSessionRequested) {
            return;
        }
        try {
            createSessionRequested = false;
            voiceSession = VoiceCallHandler.getInstance().createVideoSession(remoteUri, twoWayCreate, videoOnly, subject,
                    OblafenController.getInstance().getMyUri());
            attachSessionListener();
            sessionCreated = true;
        } catch (Exception e) {
            Log.logError(e, "VideoCallActivity: failed to create session");
            showVideoTerminatedUI(getString(R.string.video_call_fullscreen_could_not_establish), true, 2500);
        }
        Log.log("VideoCallActivity: createSession: done voiceSession = ", voiceSession);
    }

    final void finalizeCreateSession() {
        if (videoOutView.isSurfaceReady() && (voiceSession != null) && (voiceSession.getState() == MMtelSession.STATE_ACTIVE)) {
            awaitingVideoOut = false;
            Log.log("VideoCallActivity: finalizeCreateSession: setVideoOut");
            voiceSession.setVideoOut(videoOutView.getVideoOut());
        }
    }

    final void acceptSession() {
        boolean videoOutReady = videoOutView.isSurfaceReady();
        Log.log("VideoCallActivity: acceptSession: isVideoOutReady=", videoOutReady);
        try {
            if (acceptTwoWay) {
                if (videoOutReady && videoInMiniView.isSurfaceReady()) {
                    acceptSessionRequested = false;
                    voiceSession.acceptVideoOffer(videoInMiniView.getVideoIn(), videoOutView.getVideoOut(), terminateBackgroundCall);
                }
            } else if (videoOutReady) {
                acceptSessionRequested = false;
                voiceSession.acceptVideoOffer(null, videoOutView.getVideoOut(), terminateBackgroundCall);
            }
        } catch (Exception e) {
            e.printStackTrace();
            endSessionQuietly();
        }
    }

    final void offerVideo() {
        Log.log("VideoCallActivity: offerVideo");
        try {
            if (offerTwoWay) {
                if (videoInMiniView.isSurfaceReady() && videoOutView.isSurfaceReady()) {
                    offerVideoRequested = false;
                    VoiceCallHandler.getInstance().offerVideo(videoInMiniView.getVideoIn(), videoOutView.getVideoOut());
                }
            } else if (videoInView.isSurfaceReady()) {
                offerVideoRequested = false;
                VoiceCallHandler.getInstance().offerVideo(videoInView.getVideoIn(), null);
            }
        } catch (Exception e) {
            Log.logError(e, "VideoCallActivity: offerVideo: failed to offer video");
            showVideoTerminatedUI(getString(R.string.video_call_fullscreen_could_not_establish), true, 2500);
        }
    }

    final void acceptVideo() {
        boolean isReady = videoOutView.isSurfaceReady();
        Log.log("VideoCallActivity: acceptVideo: acceptVideoTwoWay=", acceptVideoTwoWay, ", isVideoOutReady=", isReady);
        try {
            if (acceptVideoTwoWay) {
                if (isReady && videoInMiniView.isSurfaceReady()) {
                    acceptVideoRequested = false;
                    VoiceCallHandler.getInstance().acceptVideoOffer(voiceSession, videoInMiniView.getVideoIn(), videoOutView.getVideoOut());
                }
            } else if (isReady) {
                acceptVideoRequested = false;
                VoiceCallHandler.getInstance().acceptVideoOffer(voiceSession, null, videoOutView.getVideoOut());
            }
        } catch (Exception e) {
            e.printStackTrace();
            endSessionQuietly();
        }
    }

    final void unholdSession() {
        if (voiceSession == null) {
            unholdRequested = false;
            return;
        }
        int videoMediaType = voiceSession.getVideoMediaType();
        boolean ready;
        if (videoMediaType == 3) {
            ready = videoOutView.isSurfaceReady() && videoInMiniView.isSurfaceReady();
        } else if (videoMediaType == 1) {
            ready = videoInView.isSurfaceReady();
        } else {
            ready = videoOutView.isSurfaceReady();
        }
        Log.log("VideoCallActivity: unholdSession: videoMediaType=", videoMediaType, ", ready=", ready);
        if (ready) {
            unholdRequested = false;
            if (videoMediaType != 1) {
                voiceSession.setVideoOut(videoOutView.getVideoOut());
            }
            if (VoiceCallHandler.getInstance().isSessionOnHold(voiceSession)) {
                VoiceCallHandler.getInstance().resumeSession(voiceSession);
            }
        }
    }

    /**
     * Adds our camera to a call that only receives video.
     */
    final void offerToAddLocalVideo() {
        if (videoInMiniView.isSurfaceReady() && videoOutView.isSurfaceReady()) {
            try {
                addLocalVideoPending = false;
                VoiceCallHandler.getInstance().offerVideo(videoInMiniView.getVideoIn(), videoOutView.getVideoOut());
            } catch (Exception e) {
                Log.logError(e, "VideoCallActivity: offerToAddLocalVideo: failed to offer video");
                showVideoTerminatedUI(getString(R.string.video_call_fullscreen_could_not_establish), true, 2500);
            }
        }
    }

    private void addLocalVideo() {
        if (voiceSession == null) {
            return;
        }
        addVideoButton.setVisibility(View.INVISIBLE);
        addLocalVideoPending = true;
        videoInMiniView.show(OblafenController.getInstance().getVideoInCamera());
        updateVideoViewVisibility(true, true);
    }

    /**
     * Drops our camera and keeps receiving the remote video.
     */
    final void removeLocalVideo() {
        try {
            videoInMiniView.setVisibility(View.GONE);
            updateVideoViewVisibility(false, false);
            voiceSession.offerVideo(null, videoOutView.getVideoOut());
        } catch (Exception e) {
            e.printStackTrace();
            endSessionQuietly();
        }
    }

    /**
     * Ends the video part of the call; the call goes on as a voice call (or the caller gets the
     * result when the screen was started for one).
     */
    final void removeVideo(boolean updateSession, boolean rejectOffer) {
        Log.log("VideoCallActivity: removeVideo: updateSession=", updateSession);
        detachSessionListener();
        shouldHoldOnPause = false;
        boolean active = false;
        if (voiceSession != null) {
            try {
                if (rejectOffer && voiceSession.getState() == MMtelSession.STATE_ACTIVE_OFFER_RECEIVED) {
                    voiceSession.rejectVideoOffer();
                } else if (updateSession) {
                    voiceSession.removeVideo();
                }
                voiceSession.setSpeaker(false);
                active = voiceSession.getState() == MMtelSession.STATE_ACTIVE;
            } catch (Throwable t) {
                Log.logError(t, "VideoCallActivity: failed to remove video");
            }
        }
        if (isForResult) {
            finishWithResult(true);
        } else {
            if (active) {
                refreshHandler.post(new DialerInCallTask(this));
            }
            finish();
        }
    }

    final void finishWithResult(boolean videoRemoved) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_REMOTE_URI, remoteUri);
        intent.putExtra(EXTRA_VIDEO_TYPE, videoType);
        intent.putExtra(EXTRA_VIDEO_REMOVED, videoRemoved);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void endSessionQuietly() {
        try {
            VoiceCallHandler.getInstance().hangUpSession(voiceSession);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    private void endCall() {
        if (VoiceCallHandler.getInstance().hasForegroundCall()) {
            if (VoiceCallHandler.getInstance().hasBackgroundCall()) {
                VoiceCallHandler.getInstance().hangUpForeground();
                refreshState();
            } else {
                shouldHoldOnPause = false;
                VoiceCallHandler.getInstance().hangUpForeground();
                showVideoTerminatedUI(endedText, true, 2500);
            }
        } else {
            finish();
        }
    }

    final void rejectVideoOffer() {
        if (voiceSession != null) {
            voiceSession.rejectVideoOffer();
        }
        refreshState();
    }

    /**
     * Accepts the video the remote side offers in this call, two-way when both sides send.
     */
    final void prepareToAcceptVideoOffer() {
        if (voiceSession == null) {
            return;
        }
        videoType = voiceSession.getVideoMediaType() == MMtelSession.MEDIA_SEND_RECEIVE ? 1 : 2;
        acceptVideoRequested = true;
        initAcceptVideo();
    }

    public void refreshVoiceSession() {
        Log.log("VideoCallActivity: refreshVoiceSession");
        detachSessionListener();
        voiceSession = VoiceCallHandler.getInstance().getForegroundCall();
        if (voiceSession != null) {
            remoteUri = voiceSession.getRemoteURI();
            remoteContact = ContactHelper.getContactByAndroidUri(getContentResolver(),
                    new Uri(remoteUri, voiceSession.getRemoteDisplayName()));
            attachSessionListener();
        }
        refreshState();
    }

    /* =========================
     * UI state
     * ========================= */

    private void updateVideoViewVisibility(boolean hasMiniVideo, boolean hasMainVideo) {
        miniVideoArea.setVisibility(hasMiniVideo || !hasMainVideo ? View.VISIBLE : View.INVISIBLE);
        switchCamButton.setVisibility((hasMiniVideo || hasMainVideo) && hasMultipleCameras ? View.VISIBLE : View.GONE);
        if (voiceSession != null) {
            findViewById(R.id.videofs_mute_button).setSelected(voiceSession.isMuteEnabled());
            refreshCallHealthIndicator(false);
        }
    }

    final void refreshPendingViews(boolean isVisible, boolean isTwoWay) {
        Log.log("VideoCallActivity: refreshPendingViews: isVisible=", isVisible);
        if (isVisible) {
            String name = remoteContact != null ? remoteContact.displayName : remoteUri;
            showWaitingText(isTwoWay ? getString(R.string.video_call_fullscreen_connecting)
                    : String.format(getString(R.string.video_call_fullscreen_waiting_to_accept), name));
            shutterBackground.setVisibility(View.VISIBLE);
        } else {
            waitingText.setVisibility(View.GONE);
            shutterBackground.setVisibility(View.GONE);
        }
        pendingViewsVisible = isVisible;
    }

    private void showWaitingText(String text) {
        waitingText.setVisibility(View.VISIBLE);
        ((TextView) waitingText).setText(text);
    }

    final void refreshState() {
        int state = voiceSession == null ? MMtelSession.STATE_TERMINATED : voiceSession.getState();
        Log.log("VideoCallActivity: refreshState: state=", state);
        if (state == MMtelSession.STATE_TERMINATED || state == MMtelSession.STATE_INITIALIZING) {
            UiCommons.setEnabledRecursive(this, switchCamButton, false);
            UiCommons.setEnabledRecursive(this, findViewById(R.id.videofs_mute_button), false);
            UiCommons.setEnabledRecursive(this, findViewById(R.id.videofs_hold_button), false);
            addVideoButton.setVisibility(View.INVISIBLE);
            if (state == MMtelSession.STATE_TERMINATED && voiceSession != null) {
                showVideoTerminatedUI(endedText, true, 2500);
            }
        } else {
            if (state == MMtelSession.STATE_ACTIVE) {
                dismissVideoOfferDialog();
                wasCallActive = true;
            }
            UiCommons.setEnabledRecursive(this, switchCamButton, cameraReady);
            UiCommons.setEnabledRecursive(this, findViewById(R.id.videofs_mute_button), true);
            UiCommons.setEnabledRecursive(this, findViewById(R.id.videofs_hold_button), true);
            boolean localOnHold = VoiceCallHandler.getInstance().isSessionOnHold(voiceSession);
            boolean remoteOnHold = voiceSession.isRemoteOnHold();
            findViewById(R.id.videofs_hold_button).setSelected(localOnHold);
            findViewById(R.id.videofs_speaker_button).setSelected(voiceSession.isSpeakerOn());
            if (remoteOnHold) {
                remoteHoldText.setVisibility(View.VISIBLE);
                remoteHoldText.setText(getString(R.string.video_call_fullscreen_on_hold));
                waitingText.setVisibility(View.GONE);
            } else {
                remoteHoldText.setVisibility(View.GONE);
            }
            boolean canAddLocal = state == MMtelSession.STATE_ACTIVE && voiceSession.getVideoMediaType() == MMtelSession.MEDIA_RECEIVE_ONLY && !localOnHold && !remoteOnHold;
            addVideoButton.setVisibility(canAddLocal ? View.VISIBLE : View.INVISIBLE);
        }
    }

    final void hideVideoButtonAfterTransition() {
        if (voiceSession == null || voiceSession.getVideoMediaType() != MMtelSession.MEDIA_RECEIVE_ONLY) {
            addVideoButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the call is answered as a two-way call, our camera moves from the full view to the mini
     * view and the header slides away.
     */
    final void refreshVideoCallTransitionViews(boolean animate) {
        if (voiceSession == null || voiceSession.getVideoMediaType() != MMtelSession.MEDIA_SEND_RECEIVE || contactAnimator != null) {
            return;
        }
        if (videoInView.getVisibility() == View.VISIBLE) {
            videoInMiniView.resume(videoInView.suspend());
        }
        contactAnimator = ObjectAnimator.ofFloat(contactArea, "alpha", 1f, 0f);
        contactAnimator.setDuration(animate ? 500 : 0);
        contactAnimator.addListener(new ControlsAnimatorListener(this));
        contactAnimator.start();
        refreshHandler.post(new SlideOutAnimationTask(this, contactArea));
    }

    /**
     * Shows (or hides) the call header over the video, fading it when animate is set.
     */
    final void fadeInCallHeader(boolean visible, boolean animate) {
        View header = findViewById(R.id.dialer_call_header_text);
        ((TextView) header).setText(visible ? getString(R.string.video_call_fullscreen_connecting) : "");
        AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        fade.setDuration(animate ? 500 : 0);
        fade.setFillAfter(true);
        contactArea.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(contactArea, "alpha", contactArea.getAlpha(), 1f);
        animator.setDuration(animate ? 300 : 0);
        animator.addListener(new CallHeaderFadeListener(this, header, visible, fade));
        animator.start();
    }

    final void refreshCallHealthIndicator(boolean keepChecking) {
        if (networkIssueArea.getVisibility() == View.VISIBLE || qualityTask != null) {
            return;
        }
        if (!keepChecking && (voiceSession == null || voiceSession.getCallHealth() == MMtelSession.CALL_HEALTH_FINE)) {
            return;
        }
        qualityTask = new QualityIndicatorTask(this);
        refreshHandler.post(qualityTask);
    }

    final void stopRefreshQualityArea() {
        if (qualityTask != null) {
            refreshHandler.removeCallbacks(qualityTask);
            qualityTask = null;
        }
    }

    /**
     * Runs at most once. A call that was never answered leaves the text on screen until the
     * timer closes it.
     */
    final void showVideoTerminatedUI(String reason, boolean finish, long duration) {
        if (terminatedTask != null || finishPending) {
            return;
        }
        Log.log("VideoCallActivity: showVideoTerminatedUI msg=", reason);
        finishPending = true;
        detachSessionListener();
        shouldHoldOnPause = false;
        shutterBackground.setVisibility(View.VISIBLE);
        stopRefreshQualityArea();
        networkIssueArea.setVisibility(View.INVISIBLE);
        remoteHoldText.setVisibility(View.GONE);
        UiCommons.setEnabledRecursive(this, findViewById(R.id.videofs_mute_button), false);
        UiCommons.setEnabledRecursive(this, findViewById(R.id.videofs_hold_button), false);
        UiCommons.setEnabledRecursive(this, switchCamButton, false);
        UiCommons.setEnabledRecursive(this, findViewById(R.id.videofs_remove_video_button), false);
        addVideoButton.setVisibility(View.INVISIBLE);
        videoInMiniView.setVisibility(View.GONE);
        miniVideoArea.setVisibility(View.INVISIBLE);
        showWaitingText(reason);
        hideRemoveVideoDialog();
        dismissVideoOfferDialog();
        clearSecondaryCall();
        if (finish) {
            terminatedTask = new FinishActivityTask2(this);
            refreshHandler.postDelayed(terminatedTask, duration);
        }
    }

    final void runControlAnimation(int lastRotation, int rotation) {
        refreshHandler.post(new CallAnimationTask(this, lastRotation, rotation));
    }

    /* =========================
     * Dialogs
     * ========================= */

    private void showRemoveVideoDialog() {
        hideRemoveVideoDialog();
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(dialogButton(R.string.video_call_fullscreen_video_ended, new VideoCallShowListener(this)));
        if (voiceSession != null && voiceSession.getVideoMediaType() == MMtelSession.MEDIA_SEND_RECEIVE) {
            buttons.addView(dialogButton(R.string.video_call_fullscreen_local_video_removed, new CallControlsClickListener(this)));
        }
        buttons.addView(dialogButton(R.string.video_call_fullscreen_close, new VideoCallHideListener(this)));
        removeVideoDialog = new AlertDialog.Builder(this).setView(buttons).create();
        removeVideoDialog.show();
    }

    private Button dialogButton(int textId, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(textId);
        button.setOnClickListener(listener);
        return button;
    }

    final void hideRemoveVideoDialog() {
        if (removeVideoDialog != null) {
            removeVideoDialog.dismiss();
            removeVideoDialog = null;
        }
    }

    final void showVideoOfferDialog() {
        if (isFinishing() || voiceSession == null) {
            return;
        }
        dismissVideoOfferDialog();
        String name = remoteContact != null ? remoteContact.displayName : remoteUri;
        videoOfferDialog = new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.video_call_fullscreen_streaming_video_from) + " %s", name))
                .setPositiveButton(R.string.dialog_accept, new EndCallDismissListener(this))
                .setNegativeButton(R.string.dialog_decline, new ExitDismissListener(this))
                .create();
        videoOfferDialog.show();
    }

    private void dismissVideoOfferDialog() {
        if (videoOfferDialog != null) {
            videoOfferDialog.dismiss();
            videoOfferDialog = null;
        }
    }

    /**
     * A second call rings during the video call: answer it, keep this call, or decline it.
     */
    final void onIncomingSecondaryCall(MMtelSession callSession) {
        Log.log("VideoCallActivity: onIncomingSecondaryCall");
        if (isFinishing() || callSession == null) {
            return;
        }
        clearSecondaryCall();
        Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(),
                new Uri(callSession.getRemoteURI(), callSession.getRemoteDisplayName()));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(dialogButton(R.string.incoming_voice_call_accept, new AnswerCallClickListener(this, callSession, contact)));
        buttons.addView(dialogButton(R.string.dialog_continue, new ContinueCallClickListener(this)));
        buttons.addView(dialogButton(R.string.incoming_voice_call_decline, new EndCallClickListener(this)));
        secondaryCallDialog = new AlertDialog.Builder(this)
                .setTitle(contact != null ? contact.displayName : callSession.getRemoteURI())
                .setView(buttons)
                .setOnCancelListener(new CallCancelListener(this))
                .create();
        secondaryCallDialog.show();
    }

    final void clearSecondaryCall() {
        if (secondaryCallDialog != null) {
            secondaryCallDialog.dismiss();
            secondaryCallDialog = null;
        }
    }

    /**
     * Answers the second call, a video call, in this screen.
     */
    final void answerSecondaryCallInfo(MMtelSession callSession, Contact contact) {
        detachSessionListener();
        shouldHoldOnPause = false;
        voiceSession = null;
        remoteUri = callSession.getRemoteURI();
        remoteContact = contact;
        acceptSessionRequested = true;
        initAcceptSession();
        refreshState();
    }

    private void showDebugOptionsDialog() {
        new AlertDialog.Builder(this)
                .setMultiChoiceItems(new CharSequence[]{"Video call info"},
                        new boolean[]{AppPreferences.isDisplayVideoCallInfo(this)}, new VideoInfoOptionListener(this))
                .setPositiveButton(R.string.video_call_fullscreen_close, new DismissDialogListener4(this))
                .show();
    }

    /* =========================
     * Debug statistics
     * ========================= */

    final void startDebugStats() {
        if (AppPreferences.isDisplayVideoCallInfo(this) && statsTimerTask == null) {
            statsTimerTask = new StatsRefreshTimerTask(this);
            TaskScheduler.getTimer().schedule(statsTimerTask, 500, 1000);
        }
    }

    final void stopDebugFPS() {
        if (statsTimerTask != null) {
            statsTimerTask.cancel();
            statsTimerTask = null;
        }
    }

    final void refreshDebugText(boolean showStats) {
        runOnUiThread(new DebugStatsTask(this, showStats));
    }

    /* =========================
     * Clicks and permissions
     * ========================= */

    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();
            Log.log("VideoCallActivity: onClick id=", viewId);
            if (viewId == R.id.videofs_end_button) {
                endCall();
            } else if (viewId == R.id.videofs_remove_video_button) {
                showRemoveVideoDialog();
            } else if (viewId == R.id.videofs_mute_button) {
                boolean mute = !voiceSession.isMuteEnabled();
                voiceSession.setMuteEnabled(mute);
                v.setSelected(mute);
            } else if (viewId == R.id.videofs_speaker_button) {
                VoiceCallHandler.getInstance().setSpeakerMode(!voiceSession.isSpeakerOn());
                refreshState();
            } else if (viewId == R.id.videofs_hold_button) {
                VoiceCallHandler.getInstance().toggleHold(voiceSession);
                refreshState();
            } else if (viewId == R.id.videofs_switch_cam_button) {
                switchCamera();
            } else if (viewId == R.id.videofs_add_video_button) {
                addLocalVideo();
            } else {
                // Taps on the video: five of them open the call info options.
                debugTapCount++;
                if (debugTapCount >= 5) {
                    debugTapCount = 0;
                    showDebugOptionsDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchCamera() {
        Log.log("VideoCallActivity: switchCamera: isCameraReady=", cameraReady);
        if (cameraReady) {
            try {
                if (videoInView.isSurfaceReady()) {
                    videoInView.toggleCamera();
                } else if (videoInMiniView.isSurfaceReady()) {
                    videoInMiniView.toggleCamera();
                }
                cameraReady = false;
            } catch (Throwable e) {
                e.printStackTrace();
                ActivityTracker.showToastMessage(this, getString(R.string.video_call_fullscreen_camera_unavailable), true, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 81) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showVideoTerminatedUI(getString(R.string.video_call_fullscreen_camera_unavailable), true, 2500);
                return;
            }
        }
        setGrantedPermission(PermissionType.Camera);
    }

    final void setGrantedPermission(PermissionType permission) {
        Log.logToSinks("VideoCallActivity", "method setGrantedPermission : " + (permission != null ? permission.name() : ""));
        if (permission == PermissionType.Camera) {
            performInit();
        }
    }

    /* =========================
     * Surface callbacks
     * ========================= */

    @Override
    public void onVideoInSurfaceReady(VideoInSurfaceView surfaceView) {
        Log.log("VideoCallActivity: onVideoInSurfaceReady");
        refreshHandler.post(new ControlsVisibilityTask(this));
    }

    @Override
    public void onVideoInError(int reason) {
        Log.log("VideoCallActivity: onVideoInError: errorId=", reason);
        if (voiceSession != null) {
            removeVideo(false, false);
        }
    }

    @Override
    public void onCameraReady() {
        Log.log("VideoCallActivity: onCameraReady");
        cameraReady = true;
        refreshHandler.post(new InfoVisibilityTask(this, true));
        refreshHandler.post(new ActivityRefreshTask2(this));
    }

    @Override
    public void onVideoOutSurfaceReady(VideoOutView surfaceView) {
        refreshHandler.post(new ControlsStateTask(this));
    }

    @Override
    public void onVideoPlaybackReady() {
        Log.log("VideoCallActivity: onVideoPlaybackReady");
        refreshHandler.post(new ViewModeTask(0, this));
    }

    /* =========================
     * Session callbacks (stack threads)
     * ========================= */

    private boolean isCurrentSession(MMtelSession changedSession) {
        return changedSession != null && voiceSession != null
                && voiceSession.getSessionId().equals(changedSession.getSessionId());
    }

    @Override
    public void onSessionStateChanged(MMtelSession changedSession, int newState) {
        Log.log("VideoCallActivity: onSessionStateChanged: newState=", newState);
        if (!isCurrentSession(changedSession)) {
            return;
        }
        if (newState == MMtelSession.STATE_ACTIVE) {
            sessionCreated = false;
            if (awaitingVideoOut) {
                finalizeCreateSession();
            }
            refreshHandler.post(new ViewModeTask(pendingViewsVisible && changedSession.getVideoMediaType() != MMtelSession.MEDIA_NONE ? 1 : 0, this));
            refreshHandler.post(new CallStartTask(this));
        } else if (newState == MMtelSession.STATE_TERMINATED) {
            int responseCode = changedSession.getResponseStatusCode();
            if (VoiceCallHandler.getInstance().hasForegroundCall()) {
                // The other call goes on in this screen.
                detachSessionListener();
                voiceSession = VoiceCallHandler.getInstance().getForegroundCall();
                remoteUri = voiceSession.getRemoteURI();
                remoteContact = ContactHelper.getContactByAndroidUri(getContentResolver(),
                        new Uri(remoteUri, voiceSession.getRemoteDisplayName()));
                refreshHandler.post(new ResetAndRefreshTask(this));
                return;
            }
            if (!wasCallActive || responseCode > 0) {
                refreshHandler.postDelayed(new SessionTerminatedTask(responseCode, this), sessionCreated ? 500 : 0);
                return;
            }
        }
        refreshHandler.post(new DisplayUpdateTask(this));
    }

    @Override
    public void onCallForwarded(String fromPeer, String toPeer) {
    }

    @Override
    public void onCallHealthChanged(MMtelSession changedSession, int health) {
        if (isCurrentSession(changedSession)) {
            refreshHandler.post(new VideoCallRetryTask(this));
        }
    }

    @Override
    public void onCallPropertiesChanged() {
        refreshHandler.post(new ActivityUpdateTask(this));
    }

    @Override
    public void onVideoOffered(MMtelSession changedSession, int videoDirection) {
        Log.log("VideoCallActivity: onVideoOffered: videoMediaType=", videoDirection);
        if (isCurrentSession(changedSession)) {
            refreshHandler.post(new VideoCallRefreshTask(this));
        }
    }

    @Override
    public void onVideoAccepted(MMtelSession changedSession) {
        Log.log("VideoCallActivity: onVideoAccepted");
        refreshHandler.post(new DisplayUpdateTask(this));
    }

    @Override
    public void onVideoRejected(MMtelSession changedSession) {
        if (isCurrentSession(changedSession)) {
            videoRejected = true;
            refreshHandler.post(new VideoCallModeTask(this, changedSession.getVideoMediaType()));
        }
    }

    @Override
    public void onVideoRemoved(MMtelSession changedSession, int videoDirection) {
        if (isCurrentSession(changedSession)) {
            Log.log("VideoCallActivity: onVideoRemoved: videoDirection=", videoDirection);
            refreshHandler.post(new MMtelSessionTask(this, changedSession, videoDirection));
        }
    }

    @Override
    public void onTelephonyStateChanged(int newState) {
        Log.log("VideoCallActivity: onTelephonyStateChanged: newState=", newState);
        if (newState == 2 && voiceSession != null && voiceSession.getState() != MMtelSession.STATE_TERMINATED) {
            MMtelSession incoming = VoiceCallHandler.getInstance().getIncomingSession();
            if (incoming != null && !VoiceCallHandler.getInstance().isSameSession(voiceSession, incoming)) {
                refreshHandler.post(new SessionTerminateTask(this, incoming));
            }
        }
        refreshHandler.post(new ActivityRefreshTask2(this));
    }

    @Override
    public void onCallReplaced() {
    }

    @Override
    public void onCallDiverted(String divertedFrom, String remoteUri, String divertedTo) {
    }

    @Override
    public void onSpeakerStateChanged(boolean newState, boolean deviceExists) {
    }

    @Override
    public void onRemoteCallStateChanged() {
    }
}
