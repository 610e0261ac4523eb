package com.meldevo.oblafen.media;

import android.view.Surface;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.media.VideoOut;
import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraGLImpl;
import com.meldevo.media.VideoOutCameraHw;
import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.media.VideoRecorderImpl;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.media.MediaService;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.media.VideoRecorder;

/**
 * The "media" service in the stack's process: makes the camera source and the video outputs and
 * joins them to the engine's VideoIn/VideoOut, the way IMediaServiceBinder/IMediaServiceImpl do
 * across the binder.
 */
public class MediaServiceImpl extends InternalService implements MediaService {

    private static final int DEFAULT_VIDEO_IN_WIDTH = 176;
    private static final int DEFAULT_VIDEO_IN_HEIGHT = 144;

    private Surface videoOutSurface;

    private native void nativeSetVideoOutSurface(Object surface);

    public MediaServiceImpl(OblafenClientImpl oblafenClient) {
        super(oblafenClient);
    }

    //-----------------------------------------------------------------
    // InternalService
    //-----------------------------------------------------------------
    @Override
    public String getName() {
        return "media";
    }

    @Override
    public void onProvisioned() {
    }

    @Override
    public void onSignIn() {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void terminate() {
        videoOutSurface = null;
    }

    //-----------------------------------------------------------------
    // MediaService
    //-----------------------------------------------------------------
    /**
     * The camera feeds the engine's VideoIn; with reuseVideoIn the current VideoIn is kept.
     */
    @Override
    public VideoInHandle createVideoInCamera(boolean reuseVideoIn) {
        Log.logToSinks("MediaServiceImpl: createVideoInCamera: reuseExistingVideoIn=", reuseVideoIn);
        VideoInCameraImpl handle = new VideoInCameraImpl();
        VideoIn videoIn = null;
        if (reuseVideoIn) {
            videoIn = VideoIn.getCurrentInstance();
        }
        if (videoIn == null) {
            videoIn = new VideoIn();
        }
        handle.setVideoFrameHandler(videoIn);
        handle.setPreferredVideoSize(DEFAULT_VIDEO_IN_WIDTH, DEFAULT_VIDEO_IN_HEIGHT);
        return handle;
    }

    /**
     * The kind of output follows CameraSwitcher; the engine's new VideoOut hands its frames to it.
     */
    @Override
    public VideoOut2 createVideoOutCamera(boolean doesVideoStream) {
        VideoOut2 videoOut2 = null;
        int videoOutType = CameraSwitcher.isUseOpenGLVideOut(doesVideoStream);
        if (videoOutType == CameraSwitcher.VIDEO_OUT_IMPL_CANVAS) {
            VideoOutCameraImpl handle = new VideoOutCameraImpl();
            new VideoOut().setVideoFrameHandler(handle);
            videoOut2 = handle;
        } else if (videoOutType == CameraSwitcher.VIDEO_OUT_IMPL_OPEN_GL_10) {
            VideoOutCameraGLImpl handle = new VideoOutCameraGLImpl();
            new VideoOut().setVideoFrameHandler(handle);
            videoOut2 = handle;
        } else if (videoOutType == CameraSwitcher.VIDEO_OUT_IMPL_OPEN_GL_20) {
            VideoOutCameraGL20Impl handle = new VideoOutCameraGL20Impl();
            new VideoOut().setVideoFrameHandler(handle);
            videoOut2 = handle;
        } else if (videoOutType == CameraSwitcher.VIDEO_OUT_HW_SURFACE) {
            // Decoded straight onto the surface given through setVideoOutSurface.
            new VideoOut();
            videoOut2 = new VideoOutCameraHw();
        }
        if (videoOut2 == null) {
            throw new IllegalArgumentException("unexpected video out type!");
        }
        Log.logToSinks("MediaServiceImpl: createVideoOutCamera: returnValue=", videoOut2);
        return videoOut2;
    }

    @Override
    public VideoRecorder getNewVideoRecorder() {
        return new VideoRecorderImpl();
    }

    /**
     * The front camera's preview size, e.g. "320x240".
     */
    @Override
    public String getRecommendedVideoResolution() {
        int[] res = CameraSwitcher.getFrontCameraPreviewResolution();
        return res[0] + "x" + res[1];
    }

    /**
     * The surface that the hardware decoder draws on (VideoOutNativeSurfaceView).
     */
    public void setVideoOutSurface(Surface surface) {
        Log.logToSinks("MediaServiceImpl: setVideoOutSurface: surface=", surface);
        this.videoOutSurface = surface;
        nativeSetVideoOutSurface(surface);
    }
}
