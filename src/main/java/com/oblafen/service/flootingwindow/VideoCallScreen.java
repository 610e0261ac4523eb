/*
 * Runs the full-screen video call UI inside a supplied root view. It reads one requested action
 * from the launching intent, wires the call buttons, and shows the local camera and the remote
 * video in a main preview, a small overlay preview and a video-out view. start() registers with
 * the ServiceLocator listener registry and runs performInit, which picks a single init path from
 * the first pending flag that is set. That path attaches camera and video-out handles to the
 * views; the matching action method (createSession, acceptSession, offerVideo, acceptVideoOffer,
 * unholdSession) later sends the request, most of them only once the surfaces they need report
 * ready, and then clears its flag. Session and telephony callbacks may arrive off the UI thread,
 * so most of them post small task objects to rootView instead of touching views, and pause()
 * undoes start, releases the views and nulls them.
 */
package com.oblafen.service.flootingwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.AppPreferences;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.portal.controllers.RecordingUnavailableException;
import com.meldevo.portal.controllers.SDCardMissingException;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.utils.DragListener;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutSurfaceListener;
import oblafen.android.VideoOutSurfaceView;
import oblafen.android.VideoOutView;
import oblafen.buddylist.Buddy;
import oblafen.config.PacketLossSettings;
import oblafen.config.StackConfig;
import oblafen.device.DeviceSupport;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/**
 * One instance serves as click listener, surface listener for all three video views, session
 * listener and telephony listener. Because every callback lands on this same object, the shared
 * fields below (session, pending flags, ready flags) are the only link between the UI paths and
 * the callbacks that complete them.
 */
public class VideoCallScreen implements View.OnClickListener,
        DragListener,
        VideoInSurfaceListener,
        VideoOutSurfaceListener,
        MMtelSessionListener,
        TelephonyServiceListener {
    /**
     * Read into videoType, with a default of -1 when the extra is absent. toVideoMediaType turns
     * -1 into -1, which is not two-way. The value is also copied back into the result intent built
     * by finishWithRemovedResult.
     */
    public static final String EXTRA_VIDEO_TYPE = "EXTRA_VIDEO_TYPE";
    public static final String EXTRA_REMOTE_URI = "EXTRA_REMOTE_URI";

    /**
     * Only written by finishWithRemovedResult; nothing in this class reads it.
     */
    public static final String EXTRA_VIDEO_REMOVED = "EXTRA_VIDEO_REMOVED";
    /**
     * Each of the private boolean extras from here to EXTRA_UNHOLD_SESSION sets one pending flag.
     * performInit acts on only the first true one, in this order: accept session, create session,
     * offer video, accept video, resume, unhold.
     */
    private static final String EXTRA_ACCEPT_VIDEO = "EXTRA_ACCEPT_VIDEO";
    private static final String EXTRA_OFFER_VIDEO = "EXTRA_OFFER_VIDEO";
    private static final String EXTRA_CREATE_SESSION = "EXTRA_CREATE_SESSION";
    private static final String EXTRA_IS_FOR_RESULT = "EXTRA_IS_FOR_RESULT";
    private static final String EXTRA_ACCEPT_SESSION = "EXTRA_ACCEPT_SESSION";
    private static final String EXTRA_RESUME_VIDEO = "EXTRA_RESUME_VIDEO";
    private static final String EXTRA_UNHOLD_SESSION = "EXTRA_UNHOLD_SESSION";

    private static final String EXTRA_VIDEO_ONLY = "EXTRA_VIDEO_ONLY";

    private static final String EXTRA_MOVE_TASK_TO_BACK = "EXTRA_MOVE_TASK_TO_BACK";
    private static final String EXTRA_IS_NATIVE_INTEGRATION = "EXTRA_IS_NATIVE_INTEGRATION";
    /**
     * Passed as the last argument of acceptVideoOffer in acceptSession and
     * handleVideoOfferFailure. acceptVideoOffer() passes a literal true instead.
     */
    private static final String EXTRA_TERMINATE_BACKGROUND_CALL = "EXTRA_TERMINATE_BACKGROUND_CALL";
    final TextView networkIssueText;
    final View networkIssueArea;
    private final ImageButton addVideoButton;
    final View removeVideoText;
    final View speakerText;
    final View endText;
    final View switchCamText;
    private final boolean moveTaskToBack;
    final Context context;
    final View rootView;
    private final TextView remoteHoldText;
    private final View speakerButton;
    private final View endButton;
    private final View switchCamButton;
    private final View switchCallButton;
    final boolean nativeIntegration;
    private final boolean terminateBackgroundCall;
    private final View miniOverlayCover;
    private final View miniVideoArea;
    private final TextView waitingText;
    /**
     * Chooses the branch in removeVideo: when true it goes through finishWithRemovedResult,
     * otherwise straight to callFinisher.finish().
     */
    final boolean returnResult;
    final CallFinisher callFinisher;
    private final View multipleCallArea;
    private final TextView multipleCallName;
    private final TextView multipleCallName2;
    private final View shutterBackground;
    private final View miniVideoHolder;
    private final boolean legacyFlag = false;
    /**
     * Set in the constructor to the "ended" string. showVideoTerminatedUI compares the reason with
     * it to decide between the no-answer layer and the timed dismiss.
     */
    String endedMessage = "";
    final TextView fpsText;
    Animation glowAnimation;
    private WindowOrientationListener orientationListener;
    /**
     * Only the constructor assigns miniVideoIn, mainVideoIn and videoOut, and pause() sets all
     * three to null, so every method that touches them must run between construction and pause().
     */
    VideoInSurfaceView miniVideoIn;
    VideoInSurfaceView mainVideoIn;
    VideoOutView videoOut;
    /**
     * The call this screen controls. It is set by the init paths, createSession, switchCalls and
     * by the termination branch of onSessionStateChanged, and cleared by pause(). isCurrentSession
     * matches callbacks against it by session id.
     */
    MMtelSession session;
    private View anchorView;
    private AlertDialog networkDialog;
    /**
     * Mirrors the last isVisible passed to refreshPendingViews. While it is true, a move to state
     * 1 with any video media posts VideoMediaTask(1).
     */
    boolean waitingViewVisible;
    /**
     * removeVideo and the termination branch of onSessionStateChanged clear this, so a later
     * pause() no longer ends, holds or strips video from the call.
     */
    private boolean pauseHandlingEnabled = true;
    private int videoType;
    private boolean videoOnly;
    private Contact remoteContact;
    private String remoteUri;
    /**
     * Each two-way flag is set by one init path and read by its matching action. acceptVideoTwoWay
     * goes with acceptVideoOffer, offerTwoWay with offerVideo, twoWayCreate with createSession and
     * acceptTwoWay with acceptSession. When the flag is true the camera handle goes out together
     * with videoOut. resetVideoFlags clears all four.
     */
    private boolean acceptVideoTwoWay, offerTwoWay, twoWayCreate, acceptTwoWay;
    private AlertDialog videoDialog;
    private AlertDialog callDialog;
    /**
     * When a state change arrives for a session that is not the current one but has this id,
     * clearPendingSession dismisses networkDialog and resets this to null.
     */
    private String pendingSessionId;
    /**
     * SESSION_TERMINATED
     */
    private boolean terminatedShown;
    /**
     * STATE_ANSWERED at least once
     */
    private boolean wasCallActive;
    /**
     * Computed in updateMiniVideoSize. updateVideoViewVisibility shows the switch-camera button
     * only when this is true.
     */
    private boolean hasMultipleCameras;
    /**
     * Full mini overlay size in pixels from updateMiniVideoSize. restoreMiniVideo applies it as is
     * and shrinkMiniVideo applies half of it.
     */
    private int miniWidth, miniHeight;
    /**
     * Non-null while a timed dismiss is queued on rootView. showVideoTerminatedUI does nothing
     * while it is set, and pause() removes the queued task.
     */
    private TerminatedDismissTask terminatedTask;

    /**
     * A fresh StackConfig for each screen. The fields read from it are hideRemoveVideoButton,
     * removeLocalCameraAllowed, allowSecondaryCalls and profileName.
     */
    private final StackConfig callSettings = new StackConfig();

    /**
     * Set when pause() puts the video on hold instead of removing it. start() then runs
     * initUnholdSession once and clears the flag.
     */
    private boolean unholdOnResume = false;
    /**
     * Set by onCameraReady and cleared after every switchCamera. A second toggle therefore waits
     * for the next camera-ready callback, and the switch-camera controls stay disabled in the
     * meantime.
     */
    private boolean cameraReady;
    private boolean playbackReady;
    /**
     * Computed in refreshState. While it is true, handleBackToCallButton ignores the remove-video
     * click.
     */
    private boolean removeLocalCameraEnabled;
    /**
     * Set by initCreateSession. When the session first reaches state 1, finalizeCreateSession
     * attaches the video-out handle and clears this, but only if the surface is already ready.
     */
    boolean pendingVideoOut;
    /**
     * True between createVideoSession and the first state 1. If the session terminates while this
     * is still set, the response-status task is posted with a 500 ms delay instead of at once.
     */
    boolean sessionCreating;
    /**
     * At most one health poll is queued at a time. Null means none is queued, which is what
     * scheduleCallHealthPoll checks before it posts.
     */
    private CallHealthTask callHealthTask;
    private DebugStatsTask debugStatsTask;
    /**
     * Set by initAddLocalVideo and cleared by offerLocalVideo once both surfaces are ready and the
     * offer is sent.
     */
    boolean addingLocalVideo;
    /**
     * Sets up everything from the intent and the inflated rootView, which must contain every view
     * id looked up here. The remote URI extra is used at once for the contact lookup, and
     * updateMiniVideoSize has to run after both previews and miniVideoHolder are assigned because
     * it reads them.
     */
    public VideoCallScreen(Context context,
                           Intent intent,
                           View rootView,
                           CallFinisher callFinisher) {
        Log.log("VideoCallActivity: onCreate");
        this.rootView = rootView;
        this.context = context;
        this.callFinisher = callFinisher;

        // If the tracked foreground activity is the dialer in-call screen, it is finished before
        // this screen takes over the call UI.
        Activity callActivity = ActivityTracker.getCurrentActivity();
        if (callActivity instanceof DialerInCallActivity) {
            callActivity.finish();
        }

        endedMessage = this.context.getString(R.string.video_call_fullscreen_ended);

        remoteUri = intent.getStringExtra(EXTRA_REMOTE_URI);
        videoType = intent.getIntExtra(EXTRA_VIDEO_TYPE, -1);
        acceptVideoPending = intent.getBooleanExtra(EXTRA_ACCEPT_VIDEO, false);
        offerVideoPending = intent.getBooleanExtra(EXTRA_OFFER_VIDEO, false);
        createSessionPending = intent.getBooleanExtra(EXTRA_CREATE_SESSION, false);
        returnResult = intent.getBooleanExtra(EXTRA_IS_FOR_RESULT, false);
        acceptSessionPending = intent.getBooleanExtra(EXTRA_ACCEPT_SESSION, false);
        resumeVideoPending = intent.getBooleanExtra(EXTRA_RESUME_VIDEO, false);
        unholdPending = intent.getBooleanExtra(EXTRA_UNHOLD_SESSION, false);
        videoOnly = intent.getBooleanExtra(EXTRA_VIDEO_ONLY, false);
        moveTaskToBack = intent.getBooleanExtra(EXTRA_MOVE_TASK_TO_BACK, false);
        nativeIntegration = intent.getBooleanExtra(EXTRA_IS_NATIVE_INTEGRATION, false);
        terminateBackgroundCall = intent.getBooleanExtra(EXTRA_TERMINATE_BACKGROUND_CALL, false);

        networkIssueText = (TextView) rootView.findViewById(R.id.videofs_network_issue_text);
        networkIssueArea = rootView.findViewById(R.id.videofs_network_issue_area);
        // The network issue area starts hidden. checkCallHealth schedules a poll only while it
        // stays hidden.
        networkIssueArea.setVisibility(View.INVISIBLE);
        remoteContact = ContactHelper.getContactByAndroidUri(this.context.getContentResolver(), new Uri(remoteUri));
        miniOverlayCover = rootView.findViewById(R.id.videofs_mini_video_overlay_cover);
        miniVideoArea = rootView.findViewById(R.id.videofs_mini_video_area);
        waitingText = (TextView) rootView.findViewById(R.id.videofs_text_waiting);
        mainVideoIn = (VideoInSurfaceView) rootView.findViewById(R.id.videofs_video_in);
        // The main preview fills the screen with auto scale. The mini preview is drawn on top as
        // the small overlay. Both report to this object, so onVideoInSurfaceReady fires for either
        // of them.
        mainVideoIn.setEnableAutoScale();
        mainVideoIn.setListener(this);
        mainVideoIn.setAutoOrientation(this.context, true);
        miniVideoIn = (VideoInSurfaceView) rootView.findViewById(R.id.videofs_mini_video_in);
        miniVideoIn.setListener(this);
        miniVideoIn.setAutoOrientation(this.context, true);
        miniVideoIn.setOnTop();
        fpsText = (TextView) rootView.findViewById(R.id.fps_text);
        miniVideoHolder = rootView.findViewById(R.id.videofs_mini_video_area);
        // Sizes the mini overlay from the preferred resolution and the front camera orientation;
        // it needs mainVideoIn, miniVideoIn and miniVideoHolder to be assigned first.
        updateMiniVideoSize();
        multipleCallArea = rootView.findViewById(R.id.multiple_call_area);
        PhoneFormatter.setViewVisibility(multipleCallArea, View.GONE);

        multipleCallName = (TextView) rootView.findViewById(R.id.multiple_call_name_text);
        multipleCallName2 = (TextView) rootView.findViewById(R.id.multiple_call_name_text2);


        View videoOutMiniButton = rootView.findViewById(R.id.videofs_mini_video_area);

        videoOut = (VideoOutView) rootView.findViewById(R.id.videofs_video_out);
        ServiceLocator.getInstance().setSetting("MediaDialog.DeviceOrientationExt", "1");
        videoOut.setListener(this);
        videoOut.setVideoGravity(1);
        removeVideoText = rootView.findViewById(R.id.videofs_remove_video_text);
        // Only the surface-view implementation of VideoOutView gets the bitmap filter and
        // scale-to-fill; other implementations keep their defaults.
        if (videoOut instanceof VideoOutSurfaceView) {
            ((VideoOutSurfaceView)videoOut).forceUsingBitmapFilter(true);
            ((VideoOutSurfaceView)videoOut).scaleToFill(true);
        }
        speakerButton = rootView.findViewById(R.id.videofs_speaker_button);
        speakerButton.setOnClickListener(this);
        speakerText = rootView.findViewById(R.id.videofs_speaker_text);
        endButton = rootView.findViewById(R.id.videofs_end_button);
        endButton.setOnClickListener(this);
        endText = rootView.findViewById(R.id.videofs_end_text);
        addVideoButton = (ImageButton) rootView.findViewById(R.id.videofs_add_video_button);
        addVideoButton.setOnClickListener(this);
        switchCamButton = rootView.findViewById(R.id.videofs_switch_cam_button);
        switchCamButton.setOnClickListener(this);
        switchCamText = rootView.findViewById(R.id.videofs_switch_cam_text);
        switchCallButton = rootView.findViewById(R.id.videofs_switch_call_button);
        switchCallButton.setOnClickListener(this);
        // Requested visible here, but setSwitchCallVisible still hides it when the config is
        // missing or disables switching.
        setSwitchCallVisible(true);
        // When the setting hides the remove-video controls, each view is hidden only if the layout
        // contains it. Otherwise the remove button is assumed present and gets this click
        // listener.
        if (callSettings.hideRemoveVideoButton) {
            if (rootView.findViewById(R.id.videofs_remove_video_line) != null) {
                rootView.findViewById(R.id.videofs_remove_video_line).setVisibility(View.GONE);
            }
            if (rootView.findViewById(R.id.videofs_remove_video_button) != null) {
                rootView.findViewById(R.id.videofs_remove_video_button).setVisibility(View.GONE);
            }

        } else {
            rootView.findViewById(R.id.videofs_remove_video_button).setOnClickListener(this);
        }
        remoteHoldText = (TextView) rootView.findViewById(R.id.videofs_remote_hold_text);
        shutterBackground = rootView.findViewById(R.id.shutter_bg_image);

        // The no-answer buttons are wired up front while hidden; showNoAnswerLayer makes them
        // visible later and onClick handles them.
        rootView.findViewById(R.id.dialer_call_no_answer_send_video).setOnClickListener(this);
        rootView.findViewById(R.id.dialer_call_no_answer_send_audio).setOnClickListener(this);
        rootView.findViewById(R.id.dialer_call_no_answer_area).setOnClickListener(this);
        // When DeviceSupport.isWenu() is true the mini overlay is kept invisible from the start;
        // updateVideoViewVisibility and initCreateSession keep it that way.
        if (DeviceSupport.isWenu()) {

            miniVideoArea.setVisibility(View.INVISIBLE);

        }
    }

    void setAnchorView(View view) {
        this.anchorView = view;
    }

    /**
     * Pending flags copied from the intent in the constructor. Each one is cleared by the method
     * that finally performs its action, so a flag that is still true means that action has not
     * been sent yet.
     */
    boolean acceptVideoPending, offerVideoPending;

    boolean createSessionPending;

    boolean acceptSessionPending;

    private boolean resumeVideoPending;

    boolean unholdPending;

    /**
     * Example with the default "320x240" and a maximum side of 160 px. When the front camera
     * orientation is 1 the overlay is 160 wide and 160*240/320 = 120 high. Otherwise, including
     * when there is no front camera (rotation forced to 2), it is 240*160/320 = 120 wide and 160
     * high. Multiplying before dividing keeps the integer result exact for these values.
     */
    private void updateMiniVideoSize() {
        hasMultipleCameras = false;
        int frontCameraRotation;
        if (CameraSwitcher.hasFrontCamera(1)) {
            frontCameraRotation = CameraSwitcher.getFrontCameraOrientation();
            // Camera.getNumberOfCameras exists only from API level 9 (Gingerbread). On older
            // systems hasMultipleCameras stays false, so the switch-camera button stays hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                this.hasMultipleCameras = Camera.getNumberOfCameras() > 1;
            }
        } else
            frontCameraRotation = 2;

        int[] dimens;

        int width, height;
        int[] resolution = getPreferredVideoResolution();
        // Both previews get the same preferred capture size, so moving a camera handle between
        // them with suspend and resume keeps the same size.
        this.mainVideoIn.setPreferredVideoSize(resolution[0], resolution[1]);
        this.miniVideoIn.setPreferredVideoSize(resolution[0], resolution[1]);
        // This depends on the front camera rotation
        final int maxMiniSize = (int) context.getResources().getDimension(R.dimen.video_portrait_mini_max_side);
        if (frontCameraRotation == 1) {
            width = maxMiniSize;
            height = maxMiniSize * resolution[1] / resolution[0];
        } else {
            width = resolution[1] * maxMiniSize / resolution[0];
            height = maxMiniSize;
        }

        dimens = new int[]{width, height};

        this.miniWidth = dimens[0];
        this.miniHeight = dimens[1];

        // miniVideoHolder and miniVideoArea were both looked up with videofs_mini_video_area, so
        // the params are read from and written back to the same view.
        ViewGroup.LayoutParams params = miniVideoHolder.getLayoutParams();
        params.width = dimens[0];
        params.height = dimens[1];
        miniVideoArea.setLayoutParams(params);

        Log.logToSinks("VideoCallActivity: maxMiniSize=", maxMiniSize,
                ", miniDimens=", dimens[0], "x", dimens[1]);
    }

    public int[] getPreferredVideoResolution() {
        // Parses a "WIDTHxHEIGHT" preference with a default of "320x240". For "640x480" it returns
        // {640, 480}. For "x480" the separator is at 0, which fails the > 0 test, and for text
        // with no 'x' indexOf gives -1, so both fall back. For "640xabc" parseInt throws, the
        // catch logs it and the method falls back too. The fallback is
        // PacketLossSettings.defaultResolution returned as is, not copied.
        int[] preferredResolution = null;
        try {
            String res = PortalSettings.readPreference(this.context,
                    "VIDEO_CALL_PREFERRED_RESOLUTION",
                    "320x240");
            Log.logToSinks("SmartVideoController: getPreferredVideoResolution: res=", res);
            if (res != null) {
                int separatorPos = res.indexOf('x');
                if (separatorPos > 0) {
                    String widthStr = res.substring(0, separatorPos);
                    String heightStr = res.substring(separatorPos + 1);
                    preferredResolution = new int[]{Integer.parseInt(widthStr), Integer.parseInt(heightStr)};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (preferredResolution == null) {
            return PacketLossSettings.defaultResolution;
        }
        return preferredResolution;
    }

    /* =========================
     * Session handling
     * ========================= */

    private void detachSessionListener() {
        // Skipped when there is no session. The callers detach before ending or replacing the
        // call, so the old session's later callbacks no longer reach this screen.
        if (session != null) {
            session.removeListener(this);
        }
    }

    public void start() {
        // Order matters. The listener registration and speaker mode come first, then performInit,
        // which can already read the session and surfaces. After that come the orientation
        // listener (API 9 and up only), the unhold left by a previous pause, videoOut.onResume and
        // finally the full-size mini overlay.
        Log.log("VideoCallActivity: onStart");

        ServiceLocator.getInstance().getListenerRegistry().addListener(this);

        onStartHook();

        ServiceLocator.getInstance().setSpeakerMode(true);
        this.startDebugStats();


        performInit();
        Log.log("VideoCallActivity: onStart: done");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            orientationListener = new OrientationListenerImpl(this);
            orientationListener.enable();
            orientationListener.setActive(true);
        }

        Log.log("VideoCallActivity: onResume--done");
        try {
            // Only true after pause() put the video on hold; clearing it after the unhold makes it
            // run once.
            if (unholdOnResume) {

                initUnholdSession();
                unholdOnResume = false;
            }
            videoOut.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Puts the overlay back at full size and the button bar back on screen, undoing any
        // earlier shrinkMiniVideo.
        restoreMiniVideo();
    }

    /**
     * The size change is posted to the UI thread through rootView, so callers on other threads can
     * use this method.
     */
    void postSizeChange(int orientationDegrees, int videoType) {

        if (rootView != null)
            rootView.post(new SizeChangeTask(this, orientationDegrees, videoType));


    }

    /* =========================
     * Initialization
     * ========================= */
    private void performInit() {
        // At most one init path runs, picked by the first true flag. An intent with both the
        // create and offer extras runs only initCreateSession. refreshState runs afterwards in
        // every case, and if no path found a session it treats the state as 2 and shows the ended
        // UI.
        Log.log("VideoCallActivity: performInit: videoType=", videoType);
        if (acceptSessionPending) {
            initAcceptSession();

        } else if (createSessionPending) {
            initCreateSession();

        } else if (offerVideoPending) {
            initOfferVideo();
        } else if (acceptVideoPending) {
            initAcceptVideo();
        } else if (resumeVideoPending) {
            initResumeSession();
        } else if (unholdPending) {
            initUnholdSession();
        }

        refreshState();
    }

    private void initOfferVideo() {
        // Works on a call that already exists, found by remoteUri. videoType 1 means two-way: the
        // camera goes to the mini overlay, remote video to videoOut, and the waiting views are
        // shown. Any other type shows the camera full screen. The offer itself is sent later by
        // offerVideo. With no matching session nothing is shown and refreshState then shows the
        // ended UI.
        Log.log("VideoCallActivity: initOfferVideo");

        session = ServiceLocator.getInstance().findSessionByUri(remoteUri);

        if (session != null) {
            offerTwoWay = videoType == 1;
            Log.log("VideoCallActivity: initOfferVideo: two-way: ", offerTwoWay);

            VideoInHandle videoIn = ServiceLocator.getInstance().getVideoInHandle();


            if (offerTwoWay) {
                miniVideoIn.show(videoIn);
                VideoOut2 videoOut2 = ServiceLocator.getInstance().getVideoOut(false);
                videoOut.show(videoOut2);
                updateVideoViewVisibility(true, true);
                refreshPendingViews(true, false);
            } else {
                mainVideoIn.show(videoIn);
                updateVideoViewVisibility(false, true);
                refreshPendingViews(false, false);
            }
        }
    }

    private void initAcceptVideo() {
        // With no session the screen finishes at once. The views are set up only in state 11; any
        // other state only logs.
        Log.log("VideoCallActivity: initAcceptVideo: videoType=", videoType);

        session = ServiceLocator.getInstance().findSessionByUri(remoteUri);
        if (session == null) {
            Log.log("VideoCallActivity: initAcceptVideo: no session found!");
            callFinisher.finish();
        } else {
            int state = session.getState();
            Log.log("VideoCallActivity: initAcceptVideo: state=", state);
            if (state == 11) {
                // Two-way acceptance needs the camera in the mini overlay. If the camera is
                // already full screen, its handle is suspended there and resumed on the mini view,
                // so the same camera handle keeps running instead of a new one being requested.
                acceptVideoTwoWay = videoType == 1;

                if (acceptVideoTwoWay) {
                    VideoOut2 videoOut2 = ServiceLocator.getInstance().getVideoOut(false);

                    if (mainVideoIn.getVisibility() == View.VISIBLE) {
                        videoOut.show(videoOut2);
                        VideoInHandle videoIn = mainVideoIn.suspend();
                        mainVideoIn.setVisibility(View.GONE);
                        miniVideoIn.resume(videoIn);
                    } else {
                        videoOut.show(videoOut2);
                        VideoInHandle videoIn = ServiceLocator.getInstance().getVideoInHandle();
                        miniVideoIn.show(videoIn);
                    }
                    updateVideoViewVisibility(true, false);
                } else {
                    VideoOut2 videoOut2 = ServiceLocator.getInstance().getVideoOut(false);
                    videoOut.show(videoOut2);
                    updateVideoViewVisibility(false, false);
                }


                // The pending views are hidden, but the shutter background and the "connecting"
                // text stay up while the accept completes.
                refreshPendingViews(false, false);
                shutterBackground.setVisibility(View.VISIBLE);
                showWaitingText(context.getString(R.string.video_call_fullscreen_connecting));
            }
        }
    }

    private void initResumeSession() {
        // In state 10 the media comes from the intent: videoType 1 gives media 3 and shows the
        // pending views, anything else gives media 1. Otherwise the session's own media type is
        // used. Media 1 resumes the current camera full screen, 2 resumes only the remote video, 3
        // resumes both, and any other value shows nothing.
        Log.log("VideoCallActivity: initResumeSession");

        session = ServiceLocator.getInstance().findSessionByUri(remoteUri);
        if (session != null) {
            int videoMedia;
            if (session.getState() == 10) {
                if (videoType == 1) {
                    videoMedia = 3;
                    refreshPendingViews(true, false);
                } else {
                    videoMedia = 1;
                }
            } else {
                videoMedia = session.getVideoMediaType();
            }
            Log.log("VideoCallActivity: initResumeSession: videoMedia=", videoMedia);
            if (videoMedia == 1) {
                VideoInCameraImpl videoIn = VideoInCameraImpl.getCurrentInstance();
                mainVideoIn.resume(videoIn);
                updateVideoViewVisibility(false, true);
            } else if (videoMedia == 2) {
                VideoOut2 videoOut2 = ServiceLocator.getInstance().createVideoOutCamera(false);
                videoOut.resume(videoOut2);
                updateVideoViewVisibility(false, false);
            } else if (videoMedia == 3) {
                VideoOut2 videoOut2 = ServiceLocator.getInstance().createVideoOutCamera(false);
                videoOut.resume(videoOut2);
                VideoInCameraImpl videoIn = VideoInCameraImpl.getCurrentInstance();
                miniVideoIn.resume(videoIn);
                updateVideoViewVisibility(true, true);
            }
        }
    }

    private void initCreateSession() {
        // Example: videoType 1 maps to media 3, so twoWayCreate is true and the camera goes to the
        // mini overlay beside videoOut. Types 2 and 3 map to 2 and 1, both not two-way, and the
        // camera is shown full screen. pendingVideoOut is set for every type, so
        // finalizeCreateSession attaches videoOut on the first state 1.
        Log.log("VideoCallActivity: initCreateSession");

        int videoMedia = toVideoMediaType(videoType);
        pendingVideoOut = true;
        twoWayCreate = videoMedia == 3;
        VideoInHandle videoIn = ServiceLocator.getInstance().getVideoInHandle();

        if (twoWayCreate) {
            // When DeviceSupport.isWenu() is true no camera preview is shown; the overlay stays
            // invisible.
            if (!DeviceSupport.isWenu()) {

                miniVideoIn.show(videoIn);

            }
            VideoOut2 videoOut2 = ServiceLocator.getInstance().getVideoOut(false);
            videoOut.show(videoOut2);
            refreshPendingViews(true, false);
        } else {
            mainVideoIn.show(videoIn);
        }

        updateVideoViewVisibility(twoWayCreate, true);

        // On those devices a DelayedSessionTask is scheduled on TaskScheduler after 2000 ms.
        // createSession on that path creates the session without a camera handle.
        if (DeviceSupport.isWenu()) {
            TaskScheduler.getInstance().schedule(new DelayedSessionTask(this), 2000);

        }
    }

    private void initAddLocalVideo() {
        // Needs an existing session. It only shows the camera in the mini overlay and marks
        // addingLocalVideo; offerLocalVideo sends the offer once both surfaces are ready.
        Log.log("VideoCallActivity: initAddLocalVideo");

        if (session == null) {
            Log.log("VideoCallActivity: initAcceptSession: no active session");
        } else {
            addingLocalVideo = true;
            VideoInHandle videoIn = ServiceLocator.getInstance().getVideoInHandle();

            miniVideoIn.show(videoIn);

            updateVideoViewVisibility(true, true);
        }
    }

    private void initAcceptSession() {
        // Unlike the other init paths, this one takes the ringing call instead of searching by
        // remoteUri. It is two-way when the offered media type is 3. Remote video always goes to
        // videoOut, and the camera preview is skipped when DeviceSupport.isWenu() is true;
        // acceptSession accounts for that.
        Log.log("VideoCallActivity: initAcceptSession");

        session = ServiceLocator.getInstance().getRingingCall();
        if (session == null) {
            Log.log("VideoCallActivity: initAcceptSession: no active session");
        } else {
            acceptTwoWay = session.getVideoMediaType() == 3;
            VideoOut2 videoOut2 = ServiceLocator.getInstance().getVideoOut(false);
            if (acceptTwoWay) {

                if (!DeviceSupport.isWenu()) {
                    VideoInHandle videoIn = ServiceLocator.getInstance().getVideoInHandle();
                    miniVideoIn.show(videoIn);
                }

                videoOut.show(videoOut2);

            } else {
                videoOut.show(videoOut2);
            }

            updateVideoViewVisibility(acceptTwoWay, false);
        }
    }

    final void initUnholdSession() {
        // Moves the camera handle to the view that matches the session's media type. Media 3 needs
        // the mini overlay plus videoOut, media 1 needs the full-screen camera with videoOut
        // hidden, and anything else needs only videoOut. When a view had to be newly shown, its
        // surface is not ready yet, so waitForCallbacks defers unholdSession to a later surface
        // callback. Example: media 3 with the camera full screen: the camera moves to the mini
        // view, the unhold waits, and unholdPending stays true.
        Log.log("VideoCallActivity: initUnholdSession");

        session = ServiceLocator.getInstance().findSessionByUri(remoteUri);
        if (session == null) {
            Log.log("VideoCallActivity: initAcceptSession: no active session");
        } else {
            int videoMediaType = session.getVideoMediaType();
            Log.log("VideoCallActivity: initUnholdSession: videoMediaType=", videoMediaType);

            // we need to have surface callbacks in our thread before forking actual unhold
            boolean waitForCallbacks = false;
            // Set before the view changes so that surface-ready callbacks triggered by them see
            // the unhold as pending.
            unholdPending = true;
            if (videoMediaType == 3) {
                if (miniVideoIn.getVisibility() == View.VISIBLE) {
                    waitForCallbacks = false;
                } else {
                    if (mainVideoIn.getVisibility() == View.VISIBLE) {
                        VideoInHandle videoIn = mainVideoIn.suspend();
                        mainVideoIn.setVisibility(View.GONE);
                        miniVideoIn.resume(videoIn);
                    } else {
                        VideoInHandle videoIn = ServiceLocator.getInstance().getVideoInHandle();
                        miniVideoIn.show(videoIn);
                    }
                    waitForCallbacks = true;
                }

                if (videoOut.getVisibility() != View.VISIBLE) {
                    VideoOut2 videoOut2 = ServiceLocator.getInstance().getVideoOut(false);
                    videoOut.show(videoOut2);

                    waitForCallbacks = true;
                }
            } else if (videoMediaType == 1) {
                if (mainVideoIn.getVisibility() == View.VISIBLE) {
                    waitForCallbacks = false;
                } else {
                    if (miniVideoIn.getVisibility() == View.VISIBLE) {
                        VideoInHandle videoIn = miniVideoIn.suspend();
                        miniVideoIn.setVisibility(View.GONE);
                        mainVideoIn.resume(videoIn);
                    } else {
                        VideoInHandle videoIn = ServiceLocator.getInstance().getVideoInHandle();
                        mainVideoIn.show(videoIn);
                    }
                    waitForCallbacks = true;
                }
                if (videoOut.getVisibility() == View.VISIBLE) {
                    videoOut.setVisibility(View.GONE);
                }
            } else {
                if (miniVideoIn.getVisibility() == View.VISIBLE) {
                    miniVideoIn.setVisibility(View.GONE);
                }
                if (mainVideoIn.getVisibility() == View.VISIBLE) {
                    mainVideoIn.setVisibility(View.GONE);
                }
                if (videoOut.getVisibility() == View.VISIBLE) {
                    waitForCallbacks = false;
                } else {
                    VideoOut2 videoOut2 = ServiceLocator.getInstance().getVideoOut(false);
                    videoOut.show(videoOut2);
                    waitForCallbacks = true;
                }
            }

            Log.log("VideoCallActivity: initUnholdSession: waitForCallbacks=",
                    waitForCallbacks);

            // With every needed view already visible no surface callback will come, so the unhold
            // is attempted here. unholdSession still checks readiness and keeps unholdPending if a
            // surface is not ready.
            if (!waitForCallbacks) {
                unholdSession();
            }

            updateVideoViewVisibility(videoMediaType == 3,
                    videoMediaType == 1);
        }
    }

    final void checkCallHealth(boolean keepChecking) {
        // While the network issue area is showing, no further poll is queued from here.
        if (networkIssueArea.getVisibility() != View.VISIBLE)
            scheduleCallHealthPoll(keepChecking);
    }

    private void scheduleCallHealthPoll(boolean keepChecking) {
        // keepChecking false skips the poll when there is no session or the health is 1.
        // keepChecking true always queues one. In both cases the callHealthTask null test keeps it
        // to a single queued poll.
        if (callHealthTask == null) {
            if (!keepChecking) {
                if (session == null)
                    return;
                else {
                    int callHealth = session.getCallHealth();
                    if (1 == callHealth)
                        return;
                }
            }
            callHealthTask = new CallHealthTask(this);
            rootView.post(callHealthTask);
        }
    }

    final void cancelCallHealthPoll() {
        // After the task is removed the field is nulled, so scheduleCallHealthPoll may queue a new
        // poll later.
        if (callHealthTask != null) {
            try {
                rootView.removeCallbacks(callHealthTask);
                callHealthTask = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void updateVideoViewVisibility(boolean hasMiniVideo, boolean hasMainVideo) {
        // Overlay visibility: always hidden when DeviceSupport.isWenu() is true; visible with mini
        // video; hidden when only the main camera runs, since it fills the screen; visible when
        // neither is set. The switch-camera button needs some video plus more than one camera.
        if (DeviceSupport.isWenu()) {
            miniVideoArea.setVisibility(View.INVISIBLE);
        } else if (hasMiniVideo) {
            miniVideoArea.setVisibility(View.VISIBLE);
        } else if (hasMainVideo) {
            miniVideoArea.setVisibility(View.INVISIBLE);
        } else {
            miniVideoArea.setVisibility(View.VISIBLE);
        }
        if ((hasMiniVideo || hasMainVideo) && hasMultipleCameras) {
            switchCamButton.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.videofs_switch_cam_line).setVisibility(View.VISIBLE);

        } else {
            switchCamButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.videofs_switch_cam_line).setVisibility(View.GONE);

        }

        // The speaker button's selected state mirrors mute, as in toggleMute, and each refresh
        // with a session also checks whether a health poll is needed.
        if (session != null) {
            speakerButton.setSelected(session.isMuteEnabled());
            checkCallHealth(false);
        }
    }

    private void toggleMute() {
        // Reads the current mute state from the session and flips it. With no session this throws,
        // and onClick's catch logs it.
        boolean mute = !session.isMuteEnabled();
        session.setMuteEnabled(mute);
        speakerButton.setSelected(mute);
    }

    // maps the video type passed in the intent to the session's video media type
    public static int toVideoMediaType(int videoType) {
        // For example, 1 gives 3, 2 gives 2 and 3 gives 1. Anything else, including the -1 default
        // for a missing extra, is logged and gives -1, which initCreateSession treats as not
        // two-way.
        switch (videoType) {
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 1;
            default:
                Log.log("VideoCallActivity: unknown video type: ", videoType);
                return -1;
        }

    }

    final void refreshSwitchCallArea() {
        // The area is hidden when there is no background call, or when the foreground and
        // background calls reach the same number according to UiCommons.isSameNumber. Otherwise it
        // shows the active contact's name and an "on hold" line, and hides the switch button while
        // the active call is in state 0. Any exception leaves the area as it was.
        try {
            MMtelSession activeSession = ServiceLocator.getInstance().getForegroundCall();
            MMtelSession heldSession = ServiceLocator.getInstance().getBackgroundCall();

            boolean isSameRemoteUri = false;
            if (heldSession != null) {
                if (activeSession != null) {
                    Uri remote = new Uri(activeSession.getRemoteURI());
                    Uri remote2 = new Uri(heldSession.getRemoteURI());
                    isSameRemoteUri = UiCommons.isSameNumber(remote, remote2);
                }
            }
            Log.log("VideoCallActivity: refreshSwitchCallArea: isSameRemoteUri =", isSameRemoteUri);
            if (!ServiceLocator.getInstance().hasBackgroundCall() || isSameRemoteUri) {
                multipleCallArea.setVisibility(View.GONE);
            } else {
                if (heldSession != null) {
                    Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(),
                            new Uri(heldSession.getRemoteURI(), heldSession.getRemoteDisplayName()));
                    multipleCallName2.setText(
                            String.format(context.getString(R.string.video_call_fullscreen_on_hold))
                    );
                    Contact activecontact = ContactHelper.getContactByAndroidUri(context.getContentResolver(),
                            new Uri(activeSession.getRemoteURI(), activeSession.getRemoteDisplayName()));
                    multipleCallName.setText(activecontact.displayName);
                    multipleCallArea.setVisibility(View.VISIBLE);
                    if (activeSession.getState() == 0) {
                        // no need for switch in this state
                        setSwitchCallVisible(false);

                    } else {
                        setSwitchCallVisible(true);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSwitchCallVisible(boolean visible) {
        // The button is shown only when it is requested and the app config exists and does not
        // disable switching; a null config hides it.
        if (visible && BeamApp.getOblafenConfig() != null && !BeamApp.getOblafenConfig().switchCallDisabled) {
            switchCallButton.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.videofs_switch_call_button_sep).setVisibility(View.VISIBLE);

        } else {
            switchCallButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.videofs_switch_call_button_sep).setVisibility(View.GONE);

        }
    }

    private boolean isAnyHold() {
        // True when the call is held locally, held by the remote side, or its video is held.
        // Returns false with no session and also when any of these checks throws.
        boolean isVideoOnHold;
        boolean isLocalHold;
        boolean isRemoteHold;
        try {
            if (session == null) {
                return false;
            }

            isLocalHold = ServiceLocator.getInstance().isCallOnHold(session);
            isRemoteHold = session.isRemoteOnHold();
            isVideoOnHold = ServiceLocator.getInstance().getTelephony().isVideoOnHold(session.getSessionId(), true);
            if (isLocalHold || isRemoteHold || isVideoOnHold) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /* =========================
     * UI state
     * ========================= */
    final void refreshPendingViews(boolean isVisible, boolean isTwoWay) {
        // waitingText and the view looked up by videofs_text_waiting are the same view. In the
        // visible case the first line hides it and the later lines set its text and show it again
        // unless some hold is active. The text is "connecting" for two-way and "waiting to accept"
        // with the remote contact name otherwise.
        Log.log("VideoCallActivity: refreshPendingViews: isVisible=", isVisible);
        if (isVisible) {
            rootView.findViewById(R.id.videofs_text_waiting).setVisibility(View.GONE);
            if (isTwoWay) {
                waitingText.setText(context.getString(R.string.video_call_fullscreen_connecting));
            } else {
                waitingText.setText(String.format(context.getString(R.string.video_call_fullscreen_waiting_to_accept), remoteContact.displayName));
            }
            shutterBackground.setVisibility(View.VISIBLE);
            if (isAnyHold()) {
                waitingText.setVisibility(View.GONE);
            } else {
                waitingText.setVisibility(View.VISIBLE);
            }
        } else {
            waitingText.setVisibility(View.GONE);
            shutterBackground.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.videofs_text_waiting)).setText(context.getString(R.string.video_call_fullscreen_connecting1));
            rootView.findViewById(R.id.videofs_text_waiting).setVisibility(View.GONE);
        }
        this.waitingViewVisible = isVisible;
    }

    private boolean shouldPlaceVideoOnHold() {
        // True only when the stack profile name equals one fixed profile string; pause() then
        // holds the video instead of removing it.
        return callSettings != null && "beammeto_summit".equals(callSettings.profileName);
    }

    public void pause() {
        // What happens to the call depends on its state. With any video media, state 0 ends the
        // current call and state 2 leaves it alone. Any other state either holds the two-way
        // video, when shouldPlaceVideoOnHold is true, and sets unholdOnResume, or removes the
        // video. removeVideo also finishes the screen and clears pauseHandlingEnabled.
        videoOut.onPause();
        try {
            if (pauseHandlingEnabled && session != null) {
                int media = session.getVideoMediaType();
                if (media != 0) {
                    if (session.getState() == 0) {
                        ServiceLocator.getInstance().endCurrentCall();

                    } else if (session.getState() != 2) {
                        if (session.getVideoMediaType() == 3) {
                            boolean placeVideoOnHold = shouldPlaceVideoOnHold();
                            Log.log("VideoCallActivity: onPause: placeVideoOnHold=", placeVideoOnHold);

                            if (placeVideoOnHold) {
                                ServiceLocator.getInstance().getTelephony().holdVideoCallWithId(session.getSessionId());
                                unholdOnResume = true;
                                Log.log("VideoCallActivity: onPause : turn on isHoldByMySelf");
                            } else {
                                removeVideo(true, false);
                            }

                        } else {
                            removeVideo(true, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.log("VideoCallActivity: onPause: done");

        // Undoes the registration and speaker mode that start() set up.
        ServiceLocator.getInstance().getListenerRegistry().removeListener(this);
        ServiceLocator.getInstance().setSpeakerMode(false);
        stopDebugStats();
        // The listener is removed before session is cleared: a held call, an unanswered call and
        // a call without video reach here with it still attached. detachSessionListener further
        // down then does nothing.
        detachSessionListener();
        // Clearing the session makes later isCurrentSession checks fail, so callbacks still in
        // flight are ignored.
        session = null;

        dismissVideoDialog();

        cancelCallHealthPoll();

        // Each view is released in its own try, so a failure in one release does not skip the
        // others.
        if (miniVideoIn != null) {
            try {
                miniVideoIn.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (mainVideoIn != null) {
            try {
                mainVideoIn.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (videoOut != null) {
            try {
                videoOut.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        orientationListener.disable();
        orientationListener.release();
        orientationListener = null;

        miniVideoIn = null;
        mainVideoIn = null;
        videoOut = null;

        detachSessionListener();
        stopDebugStats();
        Log.log("VideoCallActivity: onStop: done");

        // Removes a queued timed dismiss so it cannot run after teardown.
        if (terminatedTask != null) {
            rootView.removeCallbacks(terminatedTask);
            terminatedTask = null;
        }

        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener.release();
            orientationListener = null;
        }


    }

    final void refreshState() {
        // A null session counts as state 2. States 2 and 0 disable the speaker and camera controls
        // and hide add-video, and state 2 also shows the ended UI with a 2500 ms dismiss. Other
        // states enable them, and state 1 also marks the call as having been active.
        int state;
        if (session == null) {
            state = 2;
        } else {
            state = session.getState();
        }
        Log.log("VideoCallActivity: refreshState: state=", state);
        if ((state == 2) || (state == 0)) {
            if (switchCamButton != null) {
                UiCommons.setEnabledRecursive(context, switchCamButton, false);
                UiCommons.setEnabledRecursive(context, switchCamText, false);
            }
            UiCommons.setEnabledRecursive(context, speakerButton, false);
            UiCommons.setEnabledRecursive(context, speakerText, false);
            addVideoButton.setVisibility(View.INVISIBLE);
            if (state == 2) {
                showVideoTerminatedUI(endedMessage, true, 2500);
            }

        } else {
            if (state == 1) {
                dismissVideoDialog();
                wasCallActive = true;
            }

            if (switchCamButton != null) {
                UiCommons.setEnabledRecursive(context, switchCamButton, cameraReady);
                UiCommons.setEnabledRecursive(context, switchCamText, cameraReady);
            }

            UiCommons.setEnabledRecursive(context, speakerButton, true);
            UiCommons.setEnabledRecursive(context, speakerText, true);

            int currentVideoType = session.getVideoMediaType();
            boolean localOnHold = ServiceLocator.getInstance().isCallOnHold(session);
            boolean remoteOnHold = session.isRemoteOnHold();
            boolean remoteVideoOnHold = ServiceLocator.getInstance().getTelephony().isVideoOnHold(session.getSessionId(), true);
            Log.log("VideoCallActivity: refreshState: isRemoteOnHold=", remoteOnHold, ", isRemoteVideoOnHold=", remoteVideoOnHold);

            // Remote hold takes priority over remote video hold when choosing the text; both hide
            // the waiting text.
            if (remoteOnHold) {
                remoteHoldText.setVisibility(View.VISIBLE);
                remoteHoldText.setText(context.getString(R.string.video_call_fullscreen_on_hold));
                waitingText.setVisibility(View.GONE);
            } else if (remoteVideoOnHold) {
                remoteHoldText.setVisibility(View.VISIBLE);
                remoteHoldText.setText(context.getString(R.string.video_call_fullscreen_video_on_hold));
                waitingText.setVisibility(View.GONE);
            } else {
                remoteHoldText.setVisibility(View.GONE);
            }

            int videoMediaType = session.getVideoMediaType();

            // Example: an answered call (state 1) receiving one-way video (media 2), with neither
            // side holding, shows the add-video button, which lets the user add their own camera.
            boolean isAddLocalButtonVisible = (state == 1) && (videoMediaType == 2) &&
                    !localOnHold && !remoteOnHold;
            if (isAddLocalButtonVisible) {
                addVideoButton.setVisibility(View.VISIBLE);
            } else {
                addVideoButton.setVisibility(View.INVISIBLE);
            }

            boolean isTwoWay = (state == 1) && (currentVideoType == 3);
            // Removing the local camera needs the setting plus an answered two-way call with no
            // hold. When it is allowed, handleBackToCallButton ignores the button.
            removeLocalCameraEnabled = callSettings.removeLocalCameraAllowed && isTwoWay && !localOnHold && !remoteOnHold;
            Log.log("VideoCallActivity: refreshState: state=", state, ", video media=", currentVideoType,
                    ", isRemoveLocalCameraEnabled=", removeLocalCameraEnabled);
        }
        // Runs at the end of every branch, so the multiple-call area follows each state refresh.
        refreshSwitchCallArea();
    }

    private void startDebugStats() {
        // Runs only when the preference is on, first after 500 ms and then every 500 ms. The null
        // test stops a second start from scheduling a second task.
        boolean enabled = AppPreferences.isDisplayVideoCallInfo(context);
        Log.log("VideoCallActivity: showDebugStats=", enabled);
        if (enabled && debugStatsTask == null) {
            debugStatsTask = new DebugStatsTask(this);
            TaskScheduler.getInstance().scheduleAtFixedRate(debugStatsTask, 500, 500);
        }
    }

    private void stopDebugStats() {
        // Cancels and forgets the task so a later startDebugStats can schedule a new one.
        if (debugStatsTask != null) {
            debugStatsTask.cancel();
            debugStatsTask = null;
        }
    }

    final void scheduleUiRefresh() {
        // Posting keeps the refresh on the UI thread whatever thread calls this.
        rootView.post(new RefreshTask(this));
    }

    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();
            Log.log("VideoCallActivity : onClick id=", viewId);
            ArrayList<Uri> contactUris = new ArrayList<Uri>();
            contactUris.add(new Uri(remoteUri));
            if (viewId == R.id.videofs_end_button) {
                endCall(true);

            } else if (viewId == R.id.videofs_remove_video_button) {
                handleBackToCallButton();

            } else if (viewId == R.id.videofs_switch_cam_button) {
                switchCamera();

            } else if (viewId == R.id.videofs_speaker_button) {
                toggleMute();

            } else if (viewId == R.id.videofs_switch_call_button) {
                switchCalls();

            } else if (viewId == R.id.videofs_add_video_button) {
                addLocalVideo();

            } else if (viewId == R.id.dialer_call_no_answer_send_video) {
                FileTransferActivity.show(context, contactUris, 8, false, null);
                callFinisher.finish();
            } else if (viewId == R.id.dialer_call_no_answer_send_audio) {
                // The file transfer screen is opened with type 10 when the audio recorder setting
                // is on and type 9 otherwise.
                if (ChatSettingsHelper.isAudioRecorderEnabled(context))
                    FileTransferActivity.show(context, contactUris, 10, false, null);
                else
                    FileTransferActivity.show(context, contactUris, 9, false, null);

                callFinisher.finish();
            } else if (viewId == R.id.dialer_call_no_answer_area) {
                callFinisher.finish();
            }

        } catch (SDCardMissingException e) {
            e.printStackTrace();
            DialerNativeOverlayController$ShowSDCardMissingActiviy.start(context);
        } catch (RecordingUnavailableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setButtonBarVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the panel's space in the layout; a layout without the
        // panel is skipped.
        Log.log("SmartVideoController: toggleButtonBar: isVisible=", visible);
        View rightPanel = rootView.findViewById(R.id.videofs_right_panel);
        if (rightPanel != null) {
            if (visible) {
                rightPanel.setVisibility(View.VISIBLE);
            } else {
                rightPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void handleBackToCallButton() {
        // Nothing happens while removeLocalCameraEnabled is true. Otherwise a two-way offer still
        // in state 10 is cancelled, and every other case removes the video and finishes. A session
        // is required here.
        Log.logToSinks("VideoCallActivity: onBackToCallButtonClicked: isRemoveLocalCameraEnabled=", removeLocalCameraEnabled, ", disableRemoveVideo=", false);
        if (!removeLocalCameraEnabled) {
            int state = session.getState();
            int videoMedia = session.getVideoMediaType();
            Log.logToSinks("VideoCallActivity: onBackToCallButtonClicked: state=", state, ", media=", videoMedia);
            if ((state == 10) && (videoMedia == 3)) {
                cancelVideoOffer();
            } else {
                removeVideo(true, false);
            }
        }
    }

    private void dismissCallDialog() {
        if (callDialog != null) {
            callDialog.dismiss();
            callDialog = null;
        }
    }

    private void cancelVideoOffer() {
        // The mini camera view is hidden first. In state 1 the video is offered again with no
        // camera, keeping only remote video; in state 10 the outgoing offer is cancelled. Any
        // failure hangs up the call.
        try {
            miniVideoIn.setVisibility(View.GONE);
            updateVideoViewVisibility(false, false);
            refreshPendingViews(false, false);

            int state = session.getState();
            if (state == 1) {

                session.offerVideo(null, videoOut.getVideoOut());

            } else if (state == 10) {

                ServiceLocator.getInstance().getTelephony().cancelOutgoingOffer(session.getSessionId());
            }

        } catch (Exception e) {
            e.printStackTrace();
            endSessionQuietly(context.getString(R.string.video_call_fullscreen_failed));
        }
    }

    private void resetVideoFlags() {
        // Clears every pending action and two-way flag except unholdPending, which is handled on
        // its own.
        acceptVideoPending = offerVideoPending = createSessionPending =
                resumeVideoPending = false;
        acceptSessionPending = false;
        videoOnly = twoWayCreate = offerTwoWay = acceptTwoWay = acceptVideoTwoWay = false;
    }

    private void addLocalVideo() {
        // The pending flags are cleared before the camera is shown, so when its surface reports
        // ready only addingLocalVideo is left to act on.
        Log.log("VideoCallActivity: addLocalVideo");
        addVideoButton.setVisibility(View.INVISIBLE);

        resetVideoFlags();
        initAddLocalVideo();

    }

    private void switchCalls() {
        // If the background call is gone, only the views are refreshed. If it cannot be unheld,
        // nothing happens. A background video call becomes this screen's session, with the remote
        // URI and contact replaced before initUnholdSession. A voice call is unheld and the dialer
        // in-call screen is opened instead.
        try {
            TelephonyService telephony = ServiceLocator.getInstance().getTelephony();
            MMtelSession back = telephony.getBackgroundCall();
            if (back == null) {
                // in the meantime the background call has been terminated
                refreshSwitchCallArea();
                refreshState();
                return;
            }
            boolean canUnhold = ServiceLocator.getInstance().getTelephony().canUnholdCall(back.getSessionId());
            Log.logToSinks("VideoCallActivity: switchCalls: canUnholdCall=", canUnhold);
            if (!canUnhold)
                return;

            if (ServiceLocator.getInstance().isVideoCall(back)) {
                session = back;
                remoteUri = back.getRemoteURI();
                remoteContact = ContactHelper.getContactByAndroidUri(context.getContentResolver(),
                        new Uri(remoteUri, back.getRemoteDisplayName()));
                initUnholdSession();
                refreshState();
            } else {
                telephony.unholdCallWithId(back.getSessionId());
                DialerInCallActivity.launchWithFlags(context, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchCamera() {
        // Toggles on whichever preview surface is ready, checking the main one first. cameraReady
        // is then cleared until the next onCameraReady, so repeated taps are ignored. A failure
        // ends the call without a timed dismiss.
        Log.log("VideoCallActivity: switchCamera: isCameraReady=", cameraReady);
        if (cameraReady) {
            try {
                if (mainVideoIn.isSurfaceReady()) {
                    mainVideoIn.toggleCamera();
                    Log.log("VideoCallActivity: switchCamera: videoInView");
                } else if (miniVideoIn.isSurfaceReady()) {
                    miniVideoIn.toggleCamera();
                    Log.log("VideoCallActivity: switchCamera: videoInMiniView");
                }
                cameraReady = false;

            } catch (Throwable e) {
                e.printStackTrace();
                endCallAfterError(R.string.video_call_fullscreen_camera_unavailable);
            }
        }
    }


    private void endCallAfterError(int error) {
        endCall(false);
    }

    private void endCall(boolean finish) {
        // With a background call, only the current call ends and the screen refreshes for the
        // remaining one. Otherwise the listener is detached first, so the termination callback for
        // this call does not also run its own handling, and then the ended UI is shown. Outside a
        // call the screen simply finishes.
        if (ServiceLocator.getInstance().isInCall()) {
            boolean smartCall = ServiceLocator.getInstance().hasBackgroundCall();
            Log.log("VideoCallActivity: endCall: hasBackgroundCall=", smartCall, ", autoFinish=", finish);
            if (smartCall) {
                ServiceLocator.getInstance().endCurrentCall();
                refreshState();

            } else {
                detachSessionListener();
                ServiceLocator.getInstance().endCurrentCall();
                showVideoTerminatedUI(endedMessage, finish, 2500);

            }

        } else {
            callFinisher.finish();
        }
    }

    final void removeVideo(boolean disableFilters, boolean rejectOffer) {
        // Detaches and clears pauseHandlingEnabled first, so neither session callbacks nor a later
        // pause() act on this call again. disableFilters decides whether the session itself is
        // told to drop video. The speaker is switched off in every case, and the screen always
        // finishes.
        detachSessionListener();

        pauseHandlingEnabled = false;

        Log.log("VideoCallActivity: removeVideo: updateSession=", disableFilters);
        if (disableFilters && (session != null)) {
            try {
                session.removeVideo();

            } catch (Throwable t) {
                Log.logError(t, "VideoCallActivity: failed to remove video");
            }
        }

        if (session != null) {
            try {
                session.setSpeaker(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (returnResult) {
            // remove video result
            finishWithRemovedResult(true);

        } else {
            if (session != null) {
                int state = session.getState();
            }

            callFinisher.finish();
        }
    }

    final void finishWithRemovedResult(boolean videoRemoved) {
        // The remote URI, the video type and the removal flag are put into a new intent before the
        // screen finishes through callFinisher.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_REMOTE_URI, remoteUri);
        intent.putExtra(EXTRA_VIDEO_TYPE, videoType);
        intent.putExtra(EXTRA_VIDEO_REMOVED, videoRemoved);
        callFinisher.finish();
    }

    @Override
    public void onSessionStateChanged(final MMtelSession changedSession, final int newState) {
        Log.log("VideoCallActivity: onSessionStateChanged: sessionId=", changedSession.getSessionId(), ", newState=", newState);

        if (isCurrentSession(changedSession)) {
            rootView.post(new UiRefreshTask(this));

            // State 1: creation is over, the deferred video out is attached if it is still
            // pending, and VideoMediaTask(1) is posted when the waiting view is up with any video
            // or the media type is 1.
            if (newState == 1) {
                sessionCreating = false;
                Log.log("VideoCallActivity: onSessionStateChanged: isVideoActive=",
                        session.isVideoActive(),
                        ", videoMedia=",
                        session.getVideoMediaType());
                if (pendingVideoOut)
                    finalizeCreateSession();
                if (waitingViewVisible && session.getVideoMediaType() != 0) {
                    rootView.post(new VideoMediaTask(1, this));
                } else if (session.getVideoMediaType() == 1) {
                    rootView.post(new VideoMediaTask(1, this));
                }

            } else if (newState == 2) {
                detachSessionListener();

                pauseHandlingEnabled = false;
                int responseCode = changedSession.getResponseStatusCode();
                boolean smartCall = ServiceLocator.getInstance().isInCall();
                Log.log("VideoCallActivity: onSessionStateChanged: terminated, responseCode=", responseCode, ", isInCall=", smartCall);
                if (smartCall) {
                    session = ServiceLocator.getInstance().getForegroundCall();
                    if (ServiceLocator.getInstance().isVideoCall(session)) {
                        remoteUri = session.getRemoteURI();
                        remoteContact = ContactHelper.getContactByAndroidUri(context.getContentResolver(),
                                new Uri(remoteUri, session.getRemoteDisplayName()));
                        rootView.post(new SwitchToBackgroundTask(this));
                    } else {
                        // we need to unhold the call before switching to in call screen
                        ServiceLocator.getInstance().getTelephony().unholdCallWithId(session.getSessionId());
                        rootView.post(new UnholdTask(this));
                    }
                } else {
                    if (sessionCreating) {
                        rootView.postDelayed(new ResponseStatusTask(responseCode, this), 500);
                    } else {
                        rootView.post(new ResponseStatusTask(responseCode, this));
                    }
                }
            }
        } else {
            if ((pendingSessionId != null) && pendingSessionId.equals(changedSession.getSessionId())) {
                clearPendingSession();
            }
        }
        rootView.post(new RefreshStateTask(this));
    }


    private void showNoAnswerLayer(boolean isVisible) {
        // Capabilities are refreshed before they are checked. The video and message buttons need
        // file transfer and RCSE capability plus an active activity, and the audio button also
        // needs audio recording to be available. Showing the layer also hides the waiting text and
        // the mini area; hiding it only hides the layer.
        View noAnswerArea = rootView.findViewById(R.id.dialer_call_no_answer_area);
        noAnswerArea.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        Uri giveUri = new Uri(remoteUri);
        Log.log("VideoCallActivity : showNoAnswerLayer show=",
                isVisible, ", noAnswerArea.getVisibility()=",
                noAnswerArea.getVisibility(),
                ", HAS_FILE_TRANSFER=",
                giveUri.hasCapability(Buddy.HAS_FILE_TRANSFER));
        if (isVisible) {
            ContactHelper.refreshServiceCaps(giveUri);
            if (giveUri.hasCapability(Buddy.HAS_FILE_TRANSFER) && ActivityTracker.hasActiveActivity() && giveUri.hasCapability(Buddy.HAS_RCSE)) {

                rootView.findViewById(R.id.dialer_call_no_answer_send_video).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.dialer_call_no_answer_send_message).setVisibility(View.VISIBLE);
                if (ActivityTracker.isAudioRecordingAvailable(context)) {
                    rootView.findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.GONE);
                }
            } else {
                rootView.findViewById(R.id.dialer_call_no_answer_send_video).setVisibility(View.GONE);
                rootView.findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.GONE);
                rootView.findViewById(R.id.dialer_call_no_answer_send_message).setVisibility(View.GONE);
            }

            rootView.findViewById(R.id.videofs_text_waiting).setVisibility(View.GONE);
            rootView.findViewById(R.id.videofs_mini_video_area).setVisibility(View.GONE);

        }
    }

    final void showVideoTerminatedUI(String reason, boolean finish, long duration) {
        // The terminatedTask test guards only the timed-dismiss case. When the no-answer layer is
        // shown, or finish is false, no task is stored and a later call runs the whole body again.
        // The controls are disabled, the mini video is hidden and the reason is shown.
        if (terminatedTask == null) {
            shutterBackground.setVisibility(View.VISIBLE);
            waitingText.setVisibility(View.GONE);

            cancelCallHealthPoll();
            rootView.findViewById(R.id.videofs_network_issue_area).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.videofs_remote_hold_text).setVisibility(View.GONE);

            UiCommons.setEnabledRecursive(context, rootView.findViewById(R.id.videofs_speaker_button), false);
            UiCommons.setEnabledRecursive(context, rootView.findViewById(R.id.videofs_speaker_text), false);
            UiCommons.setEnabledRecursive(context, rootView.findViewById(R.id.videofs_switch_cam_button), false);
            UiCommons.setEnabledRecursive(context, rootView.findViewById(R.id.videofs_switch_cam_text), false);
            UiCommons.setEnabledRecursive(context, rootView.findViewById(R.id.videofs_remove_video_button), false);
            UiCommons.setEnabledRecursive(context, rootView.findViewById(R.id.videofs_remove_video_text), false);
            addVideoButton.setVisibility(View.INVISIBLE);

            if (miniVideoIn.getVisibility() == View.VISIBLE) {
                miniVideoIn.setVisibility(View.GONE);
                miniOverlayCover.setVisibility(View.INVISIBLE);
            }

            terminatedShown = true;
            showWaitingText(reason);
            miniVideoArea.setVisibility(View.INVISIBLE);
            dismissCallDialog();
            dismissVideoDialog();
            Log.log("VideoCallActivity : showVideoTerminatedUI msg=", reason, ", .equalsIgnoreCase(", context.getString(R.string.video_call_fullscreen_no_answer), ")");
            // The comparison ignores case. Example: a call that ends before ever reaching state 1
            // gets endedMessage from refreshState, wasCallActive is false, and the no-answer layer
            // appears instead of an automatic dismiss.
            if (reason.equalsIgnoreCase(context.getString(R.string.video_call_fullscreen_no_answer)) ||
                    (!wasCallActive && reason.equalsIgnoreCase(context.getString(R.string.video_call_fullscreen_ended)))) {
                showNoAnswerLayer(true);
            } else if (finish) {
                terminatedTask = new TerminatedDismissTask(this);
                rootView.postDelayed(terminatedTask, duration);
            }
        }
    }

    private void showWaitingText(String text) {
        // This is the same view as waitingText.
        TextView textView = (TextView) rootView.findViewById(R.id.videofs_text_waiting);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    @Override
    public void onVideoAccepted(MMtelSession changedSession) {
        Log.log("VideoCallActivity: onVideoAccepted");
    }

    @Override
    public void onVideoOffered(MMtelSession changedSession, int offeredVideoType) {
        Log.log("VideoCallActivity: onVideoOffered: videoMediaType=", offeredVideoType);
    }

    private void dismissVideoDialog() {
        if (videoDialog != null) {
            videoDialog.dismiss();
            videoDialog = null;
        }
    }

    @Override
    public void onVideoRejected(MMtelSession changedSession) {
        // The posted task carries the media type read from the session when the rejection arrives.
        // The local videoType hides the field of the same name.
        if (isCurrentSession(changedSession)) {
            int videoType = changedSession.getVideoMediaType();
            Log.log("VideoCallActivity: onVideoRejected: videoType=", videoType);
            rootView.post(new VideoRejectedTask(this, videoType));
        }
    }

    private boolean isCurrentSession(MMtelSession changedSession) {
        // Sessions are matched by id, not by reference; null on either side never matches.
        return (changedSession != null) &&
                (session != null) &&
                session.getSessionId().equals(changedSession.getSessionId());
    }

    @Override
    public void onVideoRemoved(MMtelSession changedSession, int videoType) {
        if (isCurrentSession(changedSession)) {
            Log.log("VideoCallActivity: onVideoRemoved: videoDirection=", videoType);
            // Posts to the UI thread; removals reported for other sessions are dropped.
            rootView.post(new VideoRemovedTask(this, videoType));
        }
    }

    @Override
    public void onCallHealthChanged(MMtelSession changedSession, int health) {
        // Only the current session's health change posts a UI update; others are just logged.
        Log.log("VideoCallActivity: onCallHealthChanged: callHealth=", health);
        if (isCurrentSession(changedSession)) {
            rootView.post(new CallHealthChangedTask(this));
        } else {
            Log.log("VideoCallActivity: onCallHealthChanged: wrong session: session=", changedSession);
        }
    }

    @Override
    public void onCallPropertiesChanged() {
        // Not filtered by session, so any property change posts a refresh.
        rootView.post(new CallPropertiesTask(this));
    }

    @Override
    public void onVideoInSurfaceReady(VideoInSurfaceView surfaceView) {
        Log.log("VideoCallActivity: onVideoInSurfaceReady");


        TaskScheduler.execute(new VideoInReadyTask(this), 0);
    }

    @Override
    public void onVideoInError(int reason) {
        Log.log("VideoCallActivity: onVideoInError: errorId=", reason);
        if (session != null) {
            removeVideo(false, false);
        }
    }

    @Override
    public void onVideoOutSurfaceReady(VideoOutView surfaceView) {
        TaskScheduler.execute(new VideoOutReadyTask(this), 0);
    }

    final void acceptVideoOffer() {
        // Two-way needs both videoOut and the mini camera surface ready; one-way needs only
        // videoOut and sends no camera. The pending flag is cleared only when the accept is
        // actually sent, so an early call leaves it set. A failure hangs up the call.
        boolean isReady = videoOut.isSurfaceReady();
        Log.log("VideoCallActivity: acceptVideo: acceptVideoTwoWay=", acceptVideoTwoWay, ", isVideoOutReady=", isReady,
                ", videoInMiniReady=", miniVideoIn.isSurfaceReady());
        try {
            if (acceptVideoTwoWay) {
                if (isReady && miniVideoIn.isSurfaceReady()) {
                    acceptVideoPending = false;
                    Log.log("VideoCallActivity: acceptVideo: acccept 2-way");
                    VideoOut2 videoOut2 = videoOut.getVideoOut();
                    VideoInHandle videoIn = miniVideoIn.getVideoIn();

                    session.acceptVideoOffer(videoIn, videoOut2, true);
                }

            } else {
                if (isReady) {
                    acceptVideoPending = false;
                    Log.log("VideoCallActivity: acceptVideo: acccept 1-way");
                    VideoOut2 videoOut2 = videoOut.getVideoOut();
                    session.acceptVideoOffer(null, videoOut2, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            endSessionQuietly(context.getString(R.string.video_call_fullscreen_failed));
        }
    }

    private void endSessionQuietly(String msg) {
        // Any Throwable from the hang-up is logged and swallowed.
        try {
            ServiceLocator.getInstance().hangUpCall(session);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    final void offerLocalVideo() {
        // Both the mini camera and videoOut must be ready; otherwise nothing is sent and
        // addingLocalVideo stays set. A failed offer goes to handleVideoOfferFailure as two-way.
        boolean videoInReady = miniVideoIn.isSurfaceReady();
        boolean videoOutReady = videoOut.isSurfaceReady();
        Log.log("VideoCallActivity: offerToAddLocalVideo: isVideoInReady=", videoInReady,
                ", isVideoOutReady=", videoOutReady);

        if (videoInReady && videoOutReady) {
            try {
                addingLocalVideo = false;
                VideoInHandle videoIn = miniVideoIn.getVideoIn();
                VideoOut2 videoOut2 = videoOut.getVideoOut();

                ServiceLocator.getInstance().offerVideoSession(videoIn, videoOut2);

            } catch (Exception e) {
                Log.logError(e, "VideoCallActivity: offerToAddLocalVideo: failed to offer video");
                handleVideoOfferFailure(true);
            }
        }
    }

    final void offerVideo() {
        // Two-way needs the mini camera and videoOut ready; one-way needs only the full-screen
        // camera and offers no video out. The pending flag is cleared just before the offer is
        // sent, so a failure does not send it again.
        boolean isVideoOutReady = videoOut.isSurfaceReady();

        Log.log("VideoCallActivity: offerVideo");
        if (offerTwoWay) {
            if (miniVideoIn.isSurfaceReady() && isVideoOutReady) {
                try {
                    offerVideoPending = false;
                    Log.log("VideoCallActivity: offerVideo: 2-way");
                    VideoInHandle videoIn = miniVideoIn.getVideoIn();
                    VideoOut2 videoOut2 = videoOut.getVideoOut();

                    ServiceLocator.getInstance().offerVideoSession(videoIn, videoOut2);

                } catch (Exception e) {
                    Log.logError(e, "VideoCallActivity: offerVideo: failed to offer video");
                    handleVideoOfferFailure(true);

                }
            }

        } else {
            if (mainVideoIn.isSurfaceReady()) {
                try {
                    offerVideoPending = false;
                    Log.log("VideoCallActivity: offerVideo: 1-way");
                    VideoInHandle videoIn = mainVideoIn.getVideoIn();

                    ServiceLocator.getInstance().offerVideoSession(videoIn, null);

                } catch (Exception e) {
                    Log.logError(e, "VideoCallActivity: offerVideo: failed to offer video");
                    handleVideoOfferFailure(false);
                }
            }
        }
    }

    private void handleVideoOfferFailure(boolean isTwoWay) {
        // Only state 11 is tried again. If the session's media is 3 and this side tried two-way,
        // the pending offer is accepted with the local handles instead. Otherwise it is rejected
        // and the ended UI follows. Any other state, or an exception here, shows "could not
        // establish" with a 2500 ms dismiss.
        boolean terminated;
        try {
            if (session.getState() == 11) {
                if ((session.getVideoMediaType() == 3) && isTwoWay) {
                    VideoInHandle videoIn = miniVideoIn.getVideoIn();
                    VideoOut2 videoOut2 = videoOut.getVideoOut();

                    session.acceptVideoOffer(videoIn, videoOut2, terminateBackgroundCall);

                    terminated = false;
                } else {
                    session.rejectVideoOffer();
                    terminated = true;
                }
            } else {
                terminated = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            terminated = true;
        }

        if (terminated) {
            showVideoTerminatedUI(context.getString(R.string.video_call_fullscreen_could_not_establish), true, 2500);
        }
    }

    /**
     * Wenu devices create the session with no camera handle. A failure leaves session null and
     * shows that the call could not be established.
     */
    final void createSession() {
        // createSessionPending is cleared before the attempt, so a failure does not retry it. The
        // listener is added here, and sessionCreating is set until the first state 1. The failure
        // UI is posted to rootView so it runs on the UI thread.
        Log.log("VideoCallActivity: createSession");
        try {
            if (DeviceSupport.isWenu()) {
                createSessionPending = false;
                String localSessionId = ServiceLocator.getInstance().getLocalUserUri();
                session = ServiceLocator.getInstance().createVideoSession(remoteUri, twoWayCreate, videoOnly, null, localSessionId);
                session.addListener(this);
                sessionCreating = true;
            } else {
                VideoInHandle videoIn = mainVideoIn.getVideoIn();

                createSessionPending = false;
                String localSessionId = ServiceLocator.getInstance().getLocalUserUri();

                session = ServiceLocator.getInstance().createVideoSession(remoteUri, twoWayCreate, videoOnly, videoIn, localSessionId);
                session.addListener(this);
                sessionCreating = true;
            }

        } catch (Exception e) {
            Log.logError(e, "VideoCallActivity: failed to create session");
            rootView.post(() -> showVideoTerminatedUI(context.getString(R.string.video_call_fullscreen_could_not_establish), true, 2500));
        }

        Log.log("VideoCallActivity: createSession: done voiceSession = ", session);
    }

    final void acceptSession() {
        // Two-way needs videoOut ready plus the mini camera ready, or DeviceSupport.isWenu() true,
        // since that path never shows the mini camera. One-way sends no camera. The flag is
        // cleared only when the accept is sent, and a failure hangs up the call.
        boolean videoOutReady = videoOut.isSurfaceReady();

        Log.log("VideoCallActivity: acceptSession: isVideoInMiniReady=", miniVideoIn.isSurfaceReady(),
                ", isVideoOutReady=", videoOutReady);
        try {
            if (acceptTwoWay) {
                if (videoOutReady && (miniVideoIn.isSurfaceReady() || DeviceSupport.isWenu())) {

                    acceptSessionPending = false;

                    Log.log("VideoCallActivity: accept session video call");

                    VideoOut2 videoOut2 = videoOut.getVideoOut();
                    VideoInHandle videoIn = miniVideoIn.getVideoIn();

                    session.acceptVideoOffer(videoIn, videoOut2, terminateBackgroundCall);
                }
            } else {
                if (videoOutReady) {
                    acceptSessionPending = false;
                    Log.log("VideoCallActivity: accept session video share");

                    VideoOut2 videoOut2 = videoOut.getVideoOut();

                    session.acceptVideoOffer(null, videoOut2, terminateBackgroundCall);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            endSessionQuietly(context.getString(R.string.video_call_fullscreen_failed));
        }
    }

    final void unholdSession() {
        // Checks readiness by media type: 3 needs videoOut and the mini camera, 1 needs the
        // full-screen camera, and anything else needs videoOut. Only when ready are the video out
        // attached (not for media 1), the session reactivated and unholdPending cleared. A session
        // must be set.
        boolean isVideoOutReady = videoOut.isSurfaceReady();

        boolean isVideoInReady = mainVideoIn.isSurfaceReady();
        boolean isVideoInMiniReady = miniVideoIn.isSurfaceReady();
        Log.log("VideoCallActivity: unholdSession: isVideoOutReady=", isVideoOutReady,
                ", isVideoInReady=", isVideoInReady,
                ", isVideoInMiniReady=", isVideoInMiniReady);

        int videoMediaType = session.getVideoMediaType();
        if (videoMediaType == 3) {
            if (isVideoOutReady && isVideoInMiniReady) {
                unholdPending = false;
                Log.log("VideoCallActivity: unhold session 2-way");

                VideoOut2 videoOut2 = videoOut.getVideoOut();
                session.setVideoOut(videoOut2);

                ServiceLocator.getInstance().reactivateSession(session);
            }
        } else if (videoMediaType == 1) {
            if (isVideoInReady) {
                unholdPending = false;
                Log.log("VideoCallActivity: unhold session 1-way outgoing");

                ServiceLocator.getInstance().reactivateSession(session);
            }
        } else {
            if (isVideoOutReady) {
                unholdPending = false;
                Log.log("VideoCallActivity: unhold session 1-way incoming");

                VideoOut2 videoOut2 = videoOut.getVideoOut();
                session.setVideoOut(videoOut2);
                ServiceLocator.getInstance().reactivateSession(session);
            }
        }
    }

    final void finalizeCreateSession() {
        // Acts only when the surface is ready, a session exists and it is in state 1. In any other
        // case pendingVideoOut stays true for a later attempt.
        if (videoOut.isSurfaceReady() && (session != null) && (session.getState() == 1)) {

            pendingVideoOut = false;
            Log.log("VideoCallActivity: finalizeCreateSession: setVideoOut");
            VideoOut2 videoOut2 = videoOut.getVideoOut();
            session.setVideoOut(videoOut2);
        }
    }

    @Override
    public void onVideoPlaybackReady() {
        // Both tasks go onto rootView's queue, so VideoMediaTask(0) runs before PlaybackReadyTask.
        Log.log("VideoCallActivity: onVideoPlaybackReady");

        playbackReady = true;
        rootView.post(new VideoMediaTask(0, this));
        rootView.post(new PlaybackReadyTask(this));
    }

    @Override
    public void onCameraReady() {
        // Unlike the other callbacks, this one runs refreshState directly on the calling thread
        // instead of posting it.
        Log.log("VideoCallActivity: onCameraReady");
        cameraReady = true;
        refreshState();
    }

    void handleIncomingSecondaryCall(MMtelSession changedSession) {
        // Declines the new invitation when the settings forbid secondary calls; otherwise the
        // incoming call is left alone.
        Log.log("VideoCallActivity: onIncomingSecondaryCall");
        if (!callSettings.allowSecondaryCalls) {
            ServiceLocator.getInstance().declineInvitation();
        }
    }

    private void clearPendingSession() {
        // The sound is stopped only when a dialog was showing; the pending id is cleared in every
        // case.
        if (networkDialog != null) {
            networkDialog.dismiss();
            networkDialog = null;
            SoundEffectController.getInstance().stopSound(-100);
        }
        pendingSessionId = null;
    }

    @Override
    public void onTelephonyStateChanged(int newState) {
        Log.logToSinks("SmartVideoController: onTelephonyStateChanged: newState=", newState);
        if (newState == 2) {
            if (session != null && session.getState() != 2) {
                MMtelSession incoming = ServiceLocator.getInstance().getRingingCall();
                if (incoming != null && !ServiceLocator.getInstance().isSameSession(incoming, session)) {
                    rootView.post(new TelephonyHoldTask(this, incoming));
                }
            }
        } else if (newState == 0) {
            rootView.postDelayed(new UiRefreshTask(this), 1000);
        }

        rootView.post(new RefreshStateTask(this));
    }

    public void restoreMiniVideo() {

        View corner = rootView.findViewById(R.id.corner);
        if (corner != null)
            corner.setVisibility(View.INVISIBLE);
        setButtonBarVisible(true);
        ViewGroup.LayoutParams params = miniVideoHolder.getLayoutParams();
        params.width = miniWidth;
        params.height = miniHeight;
        miniVideoArea.setLayoutParams(params);
    }

    public void shrinkMiniVideo() {
        // Halves the saved size with integer division: 120 by 160 becomes 60 by 80, and an odd
        // side such as 121 becomes 60. The button bar is hidden and the corner view is shown.
        View corner = rootView.findViewById(R.id.corner);
        if (corner != null)
            corner.setVisibility(View.VISIBLE);
        setButtonBarVisible(false);
        ViewGroup.LayoutParams params = miniVideoHolder.getLayoutParams();
        params.width = miniWidth / 2;
        params.height = miniHeight / 2;
        miniVideoArea.setLayoutParams(params);
    }

    /**
     * Empty; start() calls it right after registering with the listener registry.
     */
    private void onStartHook() {
    }

    /**
     * Empty: this callback and the telephony callbacks below need no reaction here.
     */
    @Override
    public void onDragFinished(boolean wasDragged) {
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
    public void onCallForwarded(String forwardedTo, String originalUri) {
    }

    @Override
    public void onRemoteCallStateChanged() {
    }

}
