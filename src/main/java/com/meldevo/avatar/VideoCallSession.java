/*
 * Drives the video-share part of a call screen: it shows the local camera in a full or mini view
 * and remote playback in a third view, and starts, accepts, resumes and ends shares through the
 * VideoShareService. The host fills the public fields (activity, handler, callSession, listener,
 * contact, views), calls setViews before any prepare method, and brackets the screen with onStart
 * and onStop. Steps that need a drawing surface are stored as flags and run later from the
 * surface-ready callbacks. Service callbacks post small tasks to the handler so view work runs on
 * its thread. refreshCallState then redraws from the live incoming and outgoing states and reports
 * shareStage and both states to the listener.
 */
package com.meldevo.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutSurfaceListener;
import oblafen.android.VideoOutView;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.videoshare.VideoShareListener;
import oblafen.videoshare.VideoShareService;

public class VideoCallSession implements VideoInSurfaceListener, VideoOutSurfaceListener, VideoShareListener
{
    /**
     * Inserted into the prompt message and into the accept toast text.
     */
    public String remoteName;
    /**
     * Target address for startOutgoing, set by prepareAddVideo; the incoming prompt also checks
     * whether it contains the contact's cleaned display name.
     */
    private String remoteUri;
    public Contact contact;

    /**
     * Recomputed on each refresh: true only while incoming is 2 and outgoing is 0.
     */
    private boolean incomingOnly = false;
    /**
     * The open accept/decline dialog, or null; refreshCallState closes it once the incoming state
     * leaves 1.
     */
    private Dialog incomingPrompt;
    public VideoCallListener listener;

    /**
     * Once-only guard for ensureContactLoaded; it is set before the lookup runs, so a failing
     * lookup is not retried.
     */
    private boolean cameraSettingsApplied;
    /**
     * Set by onCameraReady and cleared after each camera toggle; it gates switchCamera and enables
     * the switch button on refresh.
     */
    private boolean cameraReady;
    /**
     * Set when remote playback first renders; while incoming is 2 it decides whether the status
     * view stays visible.
     */
    private boolean playbackReady;

    public View videoInContainer;
    public Activity activity;
    public Handler handler;
    public VideoShareService callSession;
    public View qualityWarning;
    public TextView qualityText;
    public View callStatusView;
    public View videoContainer;
    public View switchCameraButton;
    public View recordingBadgeOn;
    public View recordingBadgeOff;

    /**
     * True between suspend and resume; onStart resumes when it is set, and onStop returns early
     * without tearing anything down.
     */
    private boolean suspended;
    public VideoInSurfaceView videoInView;
    public VideoInSurfaceView videoInMiniView;
    public VideoOutView videoOutView;
    /**
     * Deferred steps, each consumed once by a surface-ready callback: addVideoOnReady starts the
     * outgoing stream, acceptOnReady accepts the incoming one, and setVideoOutOnReady hands new
     * playback to an already running incoming stream.
     */
    private boolean addVideoOnReady;
    private boolean acceptOnReady;
    private boolean setVideoOutOnReady;

    private int videoDirection; // 0: sending only, 1: receiving only, 2: two-way
    /**
     * Reason reported by getEndState: 0 not ended, 1 ended by the service while shareStage was 1,
     * 2 ended by endShare while shareStage was 1, 3 any other end, 4 the user removed video
     * without ending the call.
     */
    private int endState = 0;
    /**
     * Outgoing state seen at the previous state change. It starts at -1, so the first callback can
     * never look like a fall from 1 to 0.
     */
    private int lastOutgoingState = -1;
    /**
     * 0 idle, 1 setting up (add or accept prepared), 2 a stream is running, 3 ended; it is sent to
     * the listener on every refresh and picks between endState values.
     */
    private int shareStage = 0;
    private boolean outgoingPending;
    /**
     * When true, onStop ends the call if either direction is still at state 1;
     * disableEndCallOnStop clears it only while both states are 0.
     */
    private boolean endCallOnStop = true;

    /**
     * Needs activity set first, because the default-camera flag is read from its resources.
     * Registers this session on all three views so their surface callbacks reach it, and tells
     * both camera views not to detach on destroy.
     */
    public void setViews(VideoInSurfaceView fullScreenVideoIn, VideoOutView videoOut, VideoInSurfaceView miniVideoIn)
    {
        boolean useFrontCamera = activity.getResources().getBoolean(R.bool.video_share_use_front_camera_as_default);
        this.videoInView = fullScreenVideoIn;
        this.videoInView.setListener(this);
        this.videoInView.setDetachOnDestroy(false);
        this.videoInView.setAutoOrientation(activity, false);

        this.videoOutView = videoOut;
        this.videoOutView.setListener(this);
        this.videoOutView.setVideoGravity(1);

        this.videoInMiniView = miniVideoIn;
        this.videoInMiniView.setListener(this);
        this.videoInMiniView.setDetachOnDestroy(false);
        this.videoInMiniView.setAutoOrientation(activity, false);

        // setDefaultCamera is only ever called with false here; when the front camera is the
        // default, no camera is set.
        if (!useFrontCamera){
            this.videoInView.setDefaultCamera(useFrontCamera);
            this.videoInMiniView.setDefaultCamera(useFrontCamera);

        }
    }

    /**
     * Starts an outgoing share in two steps: it shows the camera in a view and sets
     * addVideoOnReady, and onVideoInSurfaceReady later calls startOutgoing with that view's
     * camera. Needs callSession, the views and videoInContainer set. The screen is redrawn at
     * once.
     */
    public void prepareAddVideo(String remoteUri)
    {
        this.remoteUri = remoteUri;
        addVideoOnReady = true;
        outgoingPending = true;

        VideoInHandle in = OblafenController.getInstance().getVideoInCamera();
        Log.log(new Object[] { "VideoShareHandler: prepareAddVideo: videoIn=", in });

        // Any non-zero incoming state counts, so a pending invitation (1) also puts the camera in
        // the mini view with direction 2.
        boolean isTwoWay = (callSession.getIncomingState() != 0);
        Log.log(new Object[] { "VideoShareHandler: prepareAddVideo: isTwoWay=", Boolean.valueOf(isTwoWay) });

        if (isTwoWay)
        {
            this.videoInMiniView.show(in);
            this.videoDirection = 2;
            this.videoInContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            this.videoInView.show(in);
            this.videoDirection = 0;
        }

        // Only an idle session moves to stage 1; a running (2) or ended (3) share keeps its stage.
        if (shareStage == 0) {
            shareStage = 1;
        }
        ensureContactLoaded();

        refreshCallState();
    }

    /**
     * Runs ContactHelper.discoverCaps for the contact at most once per session; an error is
     * printed and not retried.
     */
    private void ensureContactLoaded()
    {
        if (!cameraSettingsApplied)
        {
            try
            {
                cameraSettingsApplied = true;
                ContactHelper.discoverCaps(this.activity.getContentResolver(), this.contact);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses remote playback and marks the session suspended, so onStop skips its teardown and
     * onStart calls resume.
     */
    public void suspend()
    {
        this.videoOutView.suspend();
        suspended = true;
    }

    /**
     * Reattaches playback to the controller's video-out object and clears the suspended mark.
     */
    public void resume()
    {
        VideoOut2 out = OblafenController.getInstance().getVideoOutCamera(true);
        this.videoOutView.resume(out);
        suspended = false;
    }

    /**
     * Rebuilds views for streams that already run. With incoming 2 it creates new playback and
     * sets setVideoOutOnReady, so the surface callback hands that playback to the service; if
     * outgoing is also non-zero the camera goes to the mini view (direction 2), otherwise
     * direction is 1. With only outgoing 2 the camera fills the main view and playback is hidden
     * (direction 0). Any other pair of states leaves the views and direction unchanged.
     */
    public void prepareResumeVideo()
    {
        // The remote view already showing means nothing needs rebuilding.
        if (this.videoOutView.getVisibility() == View.VISIBLE)
        {
            Log.log(new Object[]{"VideoShareHandler: prepareResumeVideo: ignore, video out already visible"});
            return;
        }
        setVideoOutOnReady = true;
        int stateIn = callSession.getIncomingState();
        int stateOut = callSession.getOutgoingState();

        if (stateIn == 2)
        {
            VideoOut2 videoOut2 = OblafenController.getInstance().createVideoOutCamera(true);
            videoOutView.show(videoOut2);
            boolean isTwoWaying = (stateOut != 0);
            if (isTwoWaying)
            {
                // Moves the live camera handle from the full view into the mini view instead of
                // opening the camera a second time.
                if (videoInView.getVisibility() == View.VISIBLE)
                {
                    VideoInHandle videoInHandle = videoInView.suspend();
                    videoInView.setVisibility(View.GONE);
                    videoInMiniView.resume(videoInHandle);
                    videoInContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    // No camera view is showing, so a handle is taken from the controller for the
                    // mini view.
                    VideoInHandle videoInHandle = OblafenController.getInstance().getVideoInCameraAlt();
                    videoInMiniView.show(videoInHandle);
                    videoInContainer.setVisibility(View.VISIBLE);
                }
                videoDirection = 2;
            }
            else
            {
                videoDirection = 1;
            }
        }
        else if (stateOut == 2)
        {
            VideoInHandle videoInHandle = OblafenController.getInstance().getVideoInCameraAlt();
            videoInView.show(videoInHandle);
            videoOutView.setVisibility(View.GONE);
            videoDirection = 0;
        }

        // Only an idle session is marked running here; stage 1 or 3 is kept.
        if (shareStage == 0) {
            shareStage = 2;
        }
        refreshCallState();
    }

    /**
     * First half of accepting an incoming share: it shows new playback and sets acceptOnReady, so
     * onVideoOutSurfaceReady calls acceptIncoming once the surface exists. A missing or already
     * visible playback view returns early, so a repeated accept does nothing. If outgoing is
     * non-zero the session becomes two-way, and a full-screen camera moves to the mini view.
     */
    public void prepareAcceptVideo()
    {
        Log.log(new Object[]{"VideoShareHandler: prepareAcceptVideo"});

        if ((this.videoOutView == null) || (this.videoOutView.getVisibility() == View.VISIBLE))
        {
            Log.log(new Object[]{"VideoShareHandler: prepareAcceptVideo: ignore, video out already visible"});
            return;
        }

        this.acceptOnReady = true;
        VideoOut2 out = OblafenController.getInstance().createVideoOutCamera(true);
        this.videoOutView.show(out);

        boolean isOtw = callSession.getOutgoingState() != 0;

        if (isOtw)
        {
            if (this.videoInView.getVisibility() == View.VISIBLE) {
                VideoInHandle videoInHandle = this.videoInView.suspend();
                this.videoInView.setVisibility(View.GONE);
                this.videoInMiniView.resume(videoInHandle);
                this.videoInContainer.setVisibility(View.VISIBLE);
            }
            this.videoDirection = 2;
        }
        else
        {
            this.videoDirection = 1;
        }
        if (shareStage == 0) {
            shareStage = 1;
        }
        refreshCallState();
    }

    /**
     * Handles the remove-video button. When isEndCallEnabled is true, the whole share is ended
     * through endShare. Otherwise endState becomes 4, and the direction decides: two-way stops
     * outgoing, drops to receiving only, releases the mini view and stops local recording; sending
     * only stops outgoing; receiving only ends the call. Each branch then releases the views and
     * finishes the activity, and a refresh is posted afterwards.
     */
    public void onRemoveClicked()
    {
        boolean endCall = isEndCallEnabled();

        Log.logToSinks(new Object[]{"VideoShareHandler: onRemoveButtonClicked: isEndCallEnabled=", Boolean.valueOf(endCall), " direction=", Integer.valueOf(this.videoDirection)});
        if (endCall)
        {
            endShare(false, false);
        }
        else
        {
            endState = 4;

            if (this.videoDirection == 2)
            {
                this.callSession.stopOutgoing();

                this.videoDirection = 1;
                if (this.videoInMiniView != null)
                {
                    try
                    {
                        this.videoInMiniView.release();
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
                stopLocalRecording();
                releaseViews();
                this.activity.finish();
            }
            else if (videoDirection == 0)
            {
                this.callSession.stopOutgoing();
                releaseViews();
                this.activity.finish();
            }
            else
            {
                this.callSession.endCall();
                releaseViews();
                this.activity.finish();
            }
            refreshCallStateLater();
        }
    }

    /**
     * True only when config RCS_END_VIDEO_SHARE_ON_EXIT is exactly "1"; a missing value or an
     * exception gives false.
     */
    private boolean isEndCallEnabled()
    {
        boolean bRet = false;
        try
        {
            String valueStr = OblafenController.getInstance().getConfig("RCS_END_VIDEO_SHARE_ON_EXIT");
            bRet = "1".equals(valueStr);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return bRet;
    }

    /**
     * Ends the share from this side and records why: endState 2 if still setting up (stage 1),
     * otherwise 3, then stage 3. closeApp also calls endCsCall on the app manager, and hangUp
     * hangs up the foreground voice call. Each of these is guarded, so a failure there still lets
     * the views be released and the screen refreshed.
     */
    public void endShare(boolean closeApp, boolean hangUp)
    {
        if (shareStage == 1) {
            endState = 2;
        } else {
            endState = 3;
        }
        shareStage = 3;

        this.callSession.endCall();

        if (closeApp)
        {
            try
            {
                BeamApp.getAppManager().endCsCall();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (hangUp)
        {
            try
            {
                VoiceCallHandler.getInstance().hangUpForeground();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        releaseViews();
        refreshCallState();
    }

    /**
     * Releases each non-null view on its own and catches Throwable for each, so one failing
     * release does not stop the rest. The fields keep their references; only onStop sets them to
     * null.
     */
    private void releaseViews()
    {
        if (this.videoInMiniView != null)
        {
            try
            {
                this.videoInMiniView.release();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        if (this.videoInView != null)
        {
            try
            {
                this.videoInView.release();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        if (this.videoOutView != null)
        {
            try
            {
                this.videoOutView.release();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized with onCameraReady, which may come from another thread. Does nothing until the
     * camera reports ready. Toggles whichever camera view has a ready surface, checking the full
     * view first, then clears cameraReady so presses are ignored until the next onCameraReady. A
     * toggle failure shows the camera error through the listener.
     */
    public synchronized void switchCamera()
    {
        Log.log(new Object[]{"VideoShareHandler: switchCamera: isCameraReady=", Boolean.valueOf(this.cameraReady)});

        if (!cameraReady)
        {
            return;
        }

        try
        {
            if (this.videoInView.isSurfaceReady()) {
                this.videoInView.toggleCamera();
                Log.log(new Object[]{"VideoShareHandler: switchCamera: videoInView"});
            } else if (this.videoInMiniView.isSurfaceReady()) {
                this.videoInMiniView.toggleCamera();
                Log.log(new Object[]{"VideoShareHandler: switchCamera: videoInMiniView"});
            }
            cameraReady = false;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            this.showError(null, ActivityTracker.getStringResource(R.string.videosharehandler_cam_error));
        }
    }

    /**
     * Resumes playback if suspended, then registers this session with the controller's listener;
     * onStop removes it again.
     */
    public void onStart()
    {
        Log.log(new Object[]{"videoShareHandler: onStart: isSuspended=", Boolean.valueOf(suspended)});

        if (suspended) {
            resume();
        }
        OblafenController.getInstance().getListener().addListener(this);
    }

    /**
     * Picks up an invitation that is already pending: incoming 1 runs the same
     * auto-accept-or-prompt path as a live callback, but directly on the calling thread.
     */
    public void checkPendingInvitation() {
        if (this.callSession.getIncomingState() == 1)
        {
            Log.log(new Object[]{"VideoShareHandler: pending invitation found"});
            onIncomingVideoShare();
        }
    }

    /**
     * Returns false and does nothing while suspended. Otherwise it unregisters, ends a call still
     * waiting on an invitation in either direction (only if endCallOnStop is set), or, while
     * outgoing is 2, detaches only the UI of visible camera views. Then it releases the three
     * views, sets them to null and returns true; the view fields stay null until setViews runs
     * again.
     */
    public boolean onStop()
    {
        Log.log(new Object[]{"VideoShareHandler: onStop: isSuspended=", Boolean.valueOf(suspended), ", endCallOnStop=", Boolean.valueOf(endCallOnStop)});

        if (suspended) {
            return false;
        }
        OblafenController.getInstance().getListener().removeListener(this);

        try
        {
            int stateIn = this.callSession.getIncomingState();
            int stateOut = this.callSession.getOutgoingState();
            if ((stateIn == 1) || (stateOut == 1))
            {
                if (endCallOnStop) {
                    this.callSession.endCall();
                }
            }
            else if (stateOut == 2)
            {
                if (this.videoInView.getVisibility() == View.VISIBLE)
                {
                    this.videoInView.detachUIOnly();
                    Log.log(new Object[]{"videoShareHandler: onStop: videoInView VISIBLE"});
                }
                if (this.videoInMiniView.getVisibility() == View.VISIBLE)
                {
                    this.videoInMiniView.detachUIOnly();
                    Log.log(new Object[]{"videoShareHandler: onStop: videoInMiniView VISIBLE"});
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        releaseViews();

        this.videoInMiniView = null;
        this.videoInView = null;
        this.videoOutView = null;

        return true;
    }

    /**
     * Clears endCallOnStop only while both states are 0; once a share exists the flag is left
     * unchanged. Service exceptions are printed.
     */
    public void disableEndCallOnStop() {
        try
        {
            if ((this.callSession.getIncomingState() == 0) && (this.callSession.getOutgoingState() == 0)) {
                endCallOnStop = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int getDirection()
    {
        return videoDirection;
    }

    public boolean isPlaybackReady()
    {
        return playbackReady;
    }

    public boolean isIncomingOnly()
    {
        return incomingOnly;
    }

    /**
     * True when only receiving as of the last refresh and the controller reports it can send
     * video.
     */
    public boolean canAcceptRemoteRecording()
    {
        return (incomingOnly) && (OblafenController.getInstance().canSendVideo());
    }

    public int getEndState()
    {
        return endState;
    }

    /**
     * Redraws from the service's live states rather than cached ones, so it can run any number of
     * times. Later steps override earlier ones: stage 3 runs after the direction layout and wins
     * over it. It ends by recomputing incomingOnly, setting the switch button from cameraReady and
     * calling the listener; any exception skips the rest of the pass.
     */
    final void refreshCallState()
    {
        try
        {
            int stateIn = this.callSession.getIncomingState();
            int stateOut = this.callSession.getOutgoingState();
            boolean isRemoteRecording = this.callSession.isRemoteRecording();
            Log.log(new Object[] { "VideoShareHandler: refreshCallState: stateIn=", Integer.valueOf(stateIn), ", stateOut=", Integer.valueOf(stateOut), ", isRemoteRecording=", Boolean.valueOf(isRemoteRecording) });

            // Only non-zero is checked, so incoming 1 with outgoing 2 counts as two-way here too.
            boolean towWayStreaming = (stateIn != 0) && (stateOut != 0);
            // Any incoming state other than a pending invitation closes the accept/decline prompt.
            if (stateIn != 1) {
                dismissIncomingPrompt();
            }
            if (stateIn == 1)
            {
                this.callStatusView.setVisibility(View.VISIBLE);
            }
            else if (stateIn == 2)
            {
                if (playbackReady) {
                    this.callStatusView.setVisibility(View.GONE);
                } else {
                    this.callStatusView.setVisibility(View.VISIBLE);
                }
            }
            // Outgoing with no incoming side, e.g. incoming 0 and outgoing 1, hides the status
            // view.
            if (((stateOut == 1) || (stateOut == 2)) && (!towWayStreaming)) {
                this.callStatusView.setVisibility(View.GONE);
            }
            // Receiving only: the mini camera view is hidden.
            if (videoDirection == 1)
            {
                videoInContainer.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.VISIBLE);
                if (this.videoInMiniView.getVisibility() == View.VISIBLE) {
                    this.videoInMiniView.setVisibility(View.GONE);
                }
            }
            else if (videoDirection == 2)
            {
                videoInContainer.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
            }
            else
            {
                videoInContainer.setVisibility(View.INVISIBLE);
                videoContainer.setVisibility(View.GONE);
            }

            // Remote-recording badges: the on badge while two-way and the off badge for any other
            // direction; both are hidden when the remote is not recording.
            if (isRemoteRecording)
            {
                Log.log(new Object[] { "VideoShareHandler: refreshCallState: isTowWayStreaming = ", Boolean.valueOf(videoDirection == 2) });
                if (recordingBadgeOn != null) {
                    recordingBadgeOn.setVisibility(videoDirection == 2 ? View.VISIBLE : View.GONE);
                }
                if (recordingBadgeOff != null) {
                    recordingBadgeOff.setVisibility(videoDirection == 2 ? View.GONE : View.VISIBLE);
                }
            }
            else
            {
                if (recordingBadgeOn != null) {
                    recordingBadgeOn.setVisibility(View.GONE);
                }
                if (recordingBadgeOff != null) {
                    recordingBadgeOff.setVisibility(View.GONE);
                }
            }

            // Ended share: all three video views are hidden, and the video container is shown only
            // if the camera container is visible.
            if (shareStage == 3)
            {
                callStatusView.setVisibility(View.VISIBLE);
                if (videoInContainer.getVisibility() == View.VISIBLE) {
                    videoContainer.setVisibility(View.VISIBLE);
                }
                videoInView.setVisibility(View.GONE);

                videoOutView.setVisibility(View.GONE);

                videoInMiniView.setVisibility(View.GONE);
            }

            // Example: incoming 2 with outgoing 0 gives true; incoming 2 with outgoing 1 gives
            // false.
            this.incomingOnly = ((stateOut == 0) && (stateIn == 2));

            if (switchCameraButton != null) {
                switchCameraButton.setEnabled(cameraReady);
            }
            listener.onCallStateChanged(shareStage, stateIn, stateOut);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.log(new Object[] { "VideoShareHandler: refreshCallState: done" });
    }

    /**
     * Repeats are ignored while already ready. The first call sets cameraReady and posts a
     * refresh, so the switch button is enabled on the handler's thread; with no handler set,
     * nothing is posted.
     */
    @Override
    public synchronized void onCameraReady()
    {
        if (this.cameraReady) {
            return;
        }
        this.cameraReady = true;
        if (this.handler != null) {
            this.handler.post(new RefreshTask(this));
        }
    }

    /**
     * Every camera error id shows the same camera error message through the listener.
     */
    @Override
    public void onVideoInError(int errorId)
    {
        Log.logToSinks(new Object[] { "VideoShareHandler: onVideoInError: errorId=", Integer.valueOf(errorId) });
        this.showError(null, ActivityTracker.getStringResource(R.string.videosharehandler_cam_error));
    }

    private void showError(Throwable t, String message)
    {
        if (t != null) {
            t.printStackTrace();
        }
        this.listener.showError(message);
    }

    /**
     * Second half of prepareAddVideo: it calls startOutgoing once, with the camera source of the
     * view whose surface became ready. The flag is cleared before the call, so a failure shows an
     * error and is not retried on a later surface.
     */
    @Override
    public void onVideoInSurfaceReady(VideoInSurfaceView view)
    {
        Log.log(new Object[] { "VideoShareHandler: onVideoInSurfaceReady: addVideoOnReady=", Boolean.valueOf(addVideoOnReady) });
        if (addVideoOnReady) {
            try
            {
            	addVideoOnReady = false;
            	callSession.startOutgoing(remoteUri, view.getVideoIn());
            }
            catch (Throwable t)
            {
            	showError(t, ActivityTracker.getStringResource(R.string.videosharehandler_failed));
            }
        }
    }

    /**
     * Runs at most one deferred step per call, and accept takes precedence; if both flags are set,
     * setVideoOutOnReady waits for a later surface callback. Each flag is cleared before its call,
     * so a failure is reported once and not retried.
     */
    @Override
    public void onVideoOutSurfaceReady(VideoOutView view)
    {
        Log.log(new Object[] { "VideoShareHandler: onVideoOutSurfaceReady: acceptVideoWhenReady=", Boolean.valueOf(acceptOnReady) });
        if (acceptOnReady) {
            try
            {
            	acceptOnReady = false;
            	callSession.acceptIncoming(view.getVideoOut());
            }
            catch (Throwable t)
            {
            	showError(t, ActivityTracker.getStringResource(R.string.videosharehandler_failed));
            }
        } else if (setVideoOutOnReady) {
            try
            {
            	setVideoOutOnReady = false;
            	callSession.setVideoOut(view.getVideoOut());
            }
            catch (Throwable t)
            {
            	showError(t, ActivityTracker.getStringResource(R.string.videosharehandler_failed));
            }
        }
        Log.log(new Object[] { "VideoShareHandler: onVideoOutSurfaceReady: done" });
    }

    /**
     * Marks playback as rendering and posts a refresh, which then hides the status view while
     * incoming is 2.
     */
    @Override
    public void onVideoPlaybackReady()
    {
        Log.log(new Object[] { "VideoShareHandler: onVideoPlaybackReady" });

        playbackReady = true;
        this.handler.post(new RefreshTask(this));
    }

    /**
     * Posts refreshCallState to the handler instead of running it, so the redraw happens on the
     * handler's thread after the current work.
     */
    public void refreshCallStateLater()
    {
        this.handler.post(new RefreshTask(this));
    }

    /**
     * Accepts at once when config RCS.AUTO_ACCEPT_TWO_WAY_VIDEO_SHARE equals "1"; otherwise it
     * shows the accept/decline prompt.
     */
    final void onIncomingVideoShare()
    {
        boolean autoAccept = OblafenController.getInstance().isConfigEqual("RCS.AUTO_ACCEPT_TWO_WAY_VIDEO_SHARE", "1");

        Log.log(new Object[] { "VideoShareHandler: onIncomingVideoShare: autoAccept=", Boolean.valueOf(autoAccept) });
        if (autoAccept) {
            acceptIncomingVideo();
        } else {
            showIncomingVideoSharePrompt();
        }
    }

    private void dismissIncomingPrompt()
    {
        if (incomingPrompt != null)
        {
            incomingPrompt.dismiss();
            incomingPrompt = null;
        }
    }

    /**
     * Needs contact set. The title depends on whether remoteUri contains the trimmed display name
     * with '-' and '+' removed: "+1-555" becomes "1555". A URI containing that string gets the
     * DialogHelper title; otherwise, or with a null remoteUri, the rich-text form is used. The
     * dialog is stored so refreshCallState can close it once the invitation is no longer pending.
     */
    private void showIncomingVideoSharePrompt()
    {
        Log.log(new Object[] { "VideoShareHandler: showIncomingVideoSharePrompt" });

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        String displayNameTrimmed = contact.displayName.trim();
        String phoneRemote = displayNameTrimmed.replace("-", "");
        phoneRemote = phoneRemote.replace("+", "");
        CharSequence title;
        if (remoteUri == null || !remoteUri.contains(phoneRemote)) {
            title = ActivityTracker.getRichText(ActivityTracker.getCurrentActivity(), contact.displayName);
        } else
            title = DialogHelper.buildTitleSpannable(activity, contact.displayName, null);
        builder.setTitle(title);

        builder.setMessage(String.format(this.activity.getString(R.string.incoming_video_share_text), new Object[] { this.remoteName }));

        builder.setPositiveButton(this.activity.getString(R.string.incoming_video_share_accept), new AcceptClickListener(this));
        builder.setNegativeButton(this.activity.getString(R.string.incoming_video_share_decline), new DeclineClickListener(this));

        AlertDialog dialog = builder.create();
        incomingPrompt = dialog;
        dialog.show();
    }

    /**
     * Only prepares acceptance; the service accept happens later in onVideoOutSurfaceReady. It
     * then shows a toast naming the remote party.
     */
    final void acceptIncomingVideo()
    {
        Log.log(new Object[] { "VideoShareHandler: acceptIncomingVideo" });

        prepareAcceptVideo();

        String amount = String.format(ActivityTracker.getStringResource(R.string.videosharehandler_added_video), new Object[] { this.remoteName });
        Toast toast = Toast.makeText(this.activity, amount, Toast.LENGTH_SHORT);
        // Shown 50 px down from the top centre.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.show();
    }

    /**
     * Rejects through the service; any Throwable is printed, not thrown.
     */
    final void rejectIncomingVideo()
    {
        try
        {
            callSession.rejectIncoming();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Runs on the handler after onVideoShareStateChanged sees outgoing fall from 1 to 0. It hides
     * any visible camera view, detaching only its UI, and shows a failure toast; the null checks
     * cover views already cleared by onStop.
     */
    final void onOutgoingVideoShareRejected()
    {
        Log.log(new Object[] { "VideoShareHandler: onOutgoingVideoShareRejected" });

        if ((videoInMiniView != null) && (this.videoInMiniView.getVisibility() == View.VISIBLE))
        {
            this.videoInMiniView.detachUIOnly();
            this.videoInMiniView.setVisibility(View.GONE);
        }
        if ((videoInView != null) && (this.videoInView.getVisibility() == View.VISIBLE))
        {
            this.videoInView.detachUIOnly();
            this.videoInView.setVisibility(View.GONE);
        }
        String amount = this.activity.getString(R.string.outgoing_video_share_failed);
        Toast toast = Toast.makeText(this.activity, amount, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.show();
    }

    /**
     * Reads both states fresh from the service and posts all view work to the handler. A rejection
     * shows as outgoing falling from 1 to 0 between callbacks, and two-way then drops to receiving
     * only. Both states at 0 means the share is over: endState is filled only if still 0 (1 while
     * setting up, else 3), which keeps a reason already set by endShare, and the stage becomes 3.
     * Incoming at 0 while outgoing continues means the remote stopped sending, so the direction
     * becomes sending only.
     */
    @Override
    public void onVideoShareStateChanged(boolean isIncoming, int state)
    {
        int stateIn = this.callSession.getIncomingState();
        int nowOutgoing = this.callSession.getOutgoingState();
        Log.log(new Object[] { "VideoShareHandler: onVideoShareStateChanged: isIncoming=", Boolean.valueOf(isIncoming), ", stateIn=", Integer.valueOf(stateIn), ", stateOut=", Integer.valueOf(nowOutgoing) });

        if ((!isIncoming) && (lastOutgoingState == 1) && (nowOutgoing == 0))
        {
            Log.log(new Object[] { "VideoShareHandler: onVideoShareStateChanged: outgoing video share has been rejected" });
            if (videoDirection == 2) {
                videoDirection = 1;
            }
            // Posted because the cleanup touches views and shows a toast.
            this.handler.post(new RejectedTask(this));
        }

        // Any outgoing state other than a pending invitation clears the pending mark.
        if (nowOutgoing != 1) {
            this.outgoingPending = false;
        }

        // Posted because prompting builds a dialog and accepting changes views.
        if ((isIncoming) && (stateIn == 1)) {
            this.handler.post(new IncomingVideoTask(this));
        }

        // Either side running moves the stage to 2 before the end check below.
        if ((nowOutgoing == 2) || (stateIn == 2)) {
            shareStage = 2;
        }

        if (stateIn == 0)
        {
            if (nowOutgoing == 0)
            {
                if (endState == 0)
                {
                    if (shareStage == 1) {
                        endState = 1;
                    } else {
                        endState = 3;
                    }
                }
                shareStage = 3;
            }
            else if (isIncoming)
            {
                this.handler.post(new RemoteEndedTask(this));
                this.videoDirection = 0;
            }
        }
        this.handler.post(new RefreshTask(this));

        // Stored last so the next callback compares against this one.
        this.lastOutgoingState = nowOutgoing;
        Log.log(new Object[] { "VideoShareHandler: onVideoShareStateChanged: done" });
    }

    /**
     * Switches the screen back to sending only: it hides playback and, if the camera sat in the
     * mini view, moves its live handle to the full view. The removed-video notice is shown unless
     * the service's end reason is 4.
     */
    final void onVideoShareEnded()
    {
        this.videoOutView.setVisibility(View.GONE);

        if (this.videoInMiniView.getVisibility() == View.VISIBLE)
        {
            VideoInHandle videoInHandle = this.videoInMiniView.suspend();
            this.videoInMiniView.setVisibility(View.GONE);
            this.videoInView.resume(videoInHandle);
            this.videoInContainer.setVisibility(View.GONE);
        }
        int endReason = this.callSession.getEndReason(false);
        if (endReason != 4) {
            BeamDialog.showFullscreenRemovedVideoToast(this.activity, this.contact);
        }
    }

    /**
     * Moves the update to the handler's thread; the task reads health again from the service.
     */
    @Override
    public void onCallHealthChanged(int callHealth)
    {
        handler.post(new CallHealthTask(this));
    }

    /**
     * Health 1 sets the high-quality icon; any other value sets the low-quality icon and shows the
     * warning. With health 1 and scheduleHide, the warning is shown and a HideQualityTask is
     * posted 3000 ms later, which hides it only if health is still 1. With health 1 and no
     * scheduleHide, the warning is hidden at once. Example: CallHealthTask passes true, so health
     * 1 shows the warning for about 3 s.
     */
    void updateCallHealth(boolean scheduleHide)
    {
        int health = callSession.getCallHealth();
        if (health == 1)
        {
            if (qualityText != null) {
                qualityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_quality_high, 0);
            }
            if (scheduleHide)
            {
                if (qualityWarning != null) {
                    qualityWarning.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (qualityWarning != null) {
                    qualityWarning.setVisibility(View.GONE);
                }
                scheduleHide = false;
            }
        }
        else
        {
            if (qualityWarning != null) {
                qualityWarning.setVisibility(View.VISIBLE);
            }
            if (qualityText != null) {
                qualityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_quality_low, 0);
            }
            scheduleHide = false;
        }
        if ((scheduleHide) && (qualityWarning != null))
        {
            handler.postDelayed(new HideQualityTask(this), 3000);
        }
    }

    /**
     * Stops only the local camera stream; the share keeps receiving.
     */
    public void stopOutgoingVideo()
    {
        this.callSession.stopOutgoing();
        refreshCallStateLater();
    }

    public boolean startLocalRecording(String filePath)
    {
        return this.callSession.startLocalRecording(filePath);
    }

    public void stopLocalRecording()
    {
        this.callSession.stopLocalRecording();
    }

    public boolean isLocalRecording()
    {
        return this.callSession.isLocalRecording();
    }

    /**
     * The posted refresh reads isRemoteRecording from the service again to set the badges.
     */
    @Override
    public void onRemoteIsRecording(boolean isRecording)
    {
        this.handler.post(new RefreshTask(this));
    }
}
