/*
 * Client-side MediaService built on an IMediaService connection: camera input and output handles
 * are created locally and linked to the remote service by exchanging frame handler binders. Every
 * RemoteException is printed and rethrown unchecked, so callers never see a checked exception from
 * this class. For input, the service hands back the handler; for output, this side creates the
 * handler and registers it with the service.
 */
package android.aidl.oblafen.media;

import android.os.Build;
import android.os.RemoteException;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraGLImpl;
import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.utils.Log;

import oblafen.media.MediaService;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.media.VideoRecorder;

public class IMediaServiceImpl implements MediaService {
    private final IMediaService iService;
    /**
     * Default preferred input size, 176 wide by 144 high, applied to every camera input handle.
     * Nothing in this class changes it.
     */
    private int videoInHeight = 144;
    private int videoInWidth = 176;

    public IMediaServiceImpl(IMediaService iService) {
        this.iService = iService;
    }

    public VideoInHandle createVideoInCamera(boolean isfilter) {
        try {
            VideoInCameraImpl handle = new VideoInCameraImpl();
            // The returned remote handler is wrapped in the adapter that matches what
            // createNewVideoInFrameHandler built on the service side for the same platform
            // release.
            IVideoFrameHandler videoHandler = this.iService.createNewVideoInFrameHandler(isfilter);
            if (Build.VERSION.SDK_INT >= 27) {
                handle.setVideoFrameHandler(new IVideoFrameHandler27Impl(videoHandler));
            } else {
                handle.setVideoFrameHandler(new IVideoFrameHandlerImpl(videoHandler));
            }
            handle.setPreferredVideoSize(this.videoInWidth, this.videoInHeight);
            return handle;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    public VideoOut2 createVideoOutCamera(boolean isfilter) {
        VideoOut2 videoOut2 = null;
        int videoOutType;
        try {
            // The selector is expected to return 0, 1 or 2. Only type 2 picks the handler class by
            // platform release; types 0 and 1 always use IVideoFrameHandlerBinder. Any other value
            // leaves videoOut2 null and ends in the IllegalArgumentException below.
            videoOutType = CameraSwitcher.isUseOpenGLVideOut(isfilter);
            if (videoOutType == 1) {
                VideoOutCameraGLImpl handle = new VideoOutCameraGLImpl();
                videoOut2 = handle;
                IVideoFrameHandlerBinder videoHandler = new IVideoFrameHandlerBinder(handle);
                this.iService.setNewVideoOutFrameHandler(videoHandler);
            } else if (videoOutType == 0) {
                VideoOutCameraImpl handle = new VideoOutCameraImpl();
                IVideoFrameHandlerBinder videoHandler = new IVideoFrameHandlerBinder(handle);
                this.iService.setNewVideoOutFrameHandler(videoHandler);
                // Bitmap filtering is set only for type 0, only when isfilter is true, and after
                // the handler has been registered.
                if (isfilter) {
                    handle.setBitmapFiltering(isBitmapFilterCapable());
                }
                videoOut2 = handle;
            } else if (videoOutType == 2) {
                VideoOutCameraGL20Impl handle = new VideoOutCameraGL20Impl();
                videoOut2 = handle;
                IVideoFrameHandler videoHandler;
                if (Build.VERSION.SDK_INT >= 27) {
                    videoHandler = new IVideoFrameHandler27Binder(handle);
                } else {
                    videoHandler = new IVideoFrameHandlerBinder(handle);
                }
                this.iService.setNewVideoOutFrameHandler(videoHandler);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
        if (videoOut2 == null) {
            throw new IllegalArgumentException("unexpected video out type!");
        }
        Log.logToSinks("IMediaServiceImpl: createVideoOutCamera: returnValue=", videoOut2);
        return videoOut2;
    }

    private boolean isBitmapFilterCapable() {
        boolean returnValue;
        // This is a case-insensitive substring match. "armeabi-v7a" lowercases, contains
        // "armeabi-v7" at index 0 and gives true, while "arm64-v8a" gives -1 and false. A null
        // CPU_ABI also gives false.
        if (Build.CPU_ABI == null || Build.CPU_ABI.toLowerCase().indexOf("armeabi-v7") <= -1) {
            returnValue = false;
        } else {
            returnValue = true;
        }
        Log.log("IMediaServiceImpl: CPU_ABI=", Build.CPU_ABI, ", isCapable=", Boolean.valueOf(returnValue));
        return returnValue;
    }

    public String getRecommendedVideoResolution() {
        try {
            return this.iService.getRecommendedVideoResolution();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public VideoRecorder getNewVideoRecorder() {
        try {
            IVideoRecorder recorder = this.iService.getNewVideoRecorder();
            // A null remote recorder stays null instead of being wrapped.
            if (recorder == null) {
                return null;
            }
            return new IVideoRecorderImpl(recorder);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public int getState() {
        return 4;
    }

    public String getName() {
        return "media";
    }

    public void terminate() {
    }
}
