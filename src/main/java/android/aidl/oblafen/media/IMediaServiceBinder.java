/*
 * Server implementation of IMediaService. Incoming calls are served by local media objects, and
 * each returned object is wrapped in a binder so it can cross back to the caller. Build SDK 27 and
 * later use the shared-memory frame handler variants; earlier releases use the plain ones.
 */
package android.aidl.oblafen.media;

import android.os.Build;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoInFrameHandler;
import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.media.MediaServiceImpl;
import com.meldevo.utils.Log;

import oblafen.media.VideoRecorder;

public class IMediaServiceBinder extends IMediaService$Stub {
    private final MediaServiceImpl service;

    public IMediaServiceBinder(MediaServiceImpl service) {
        this.service = service;
    }

    public IVideoFrameHandler createNewVideoInFrameHandler(boolean isfilter) {
        Log.logToSinks("IMediaServiceBinder: createNewVideoInFrameHandler: reuseExistingVideoIn=", Boolean.valueOf(isfilter));
        VideoIn videoIn = null;
        // When isfilter is true, the current VideoIn is reused if one exists. In every other case,
        // including when there is no current instance, a new VideoIn is created.
        if (isfilter) {
            videoIn = VideoIn.getCurrentInstance();
        }
        if (videoIn == null) {
            videoIn = new VideoIn();
        }
        if (Build.VERSION.SDK_INT >= 27) {
            return new IVideoFrameHandler27Binder(videoIn);
        }
        return new IVideoFrameHandlerBinder(videoIn);
    }

    public void setNewVideoOutFrameHandler(IVideoFrameHandler handler) {
        VideoInFrameHandler vhandler;
        if (Build.VERSION.SDK_INT >= 27) {
            vhandler = new IVideoFrameHandler27Impl(handler);
        } else {
            vhandler = new IVideoFrameHandlerImpl(handler);
        }
        new VideoOut().setVideoFrameHandler(vhandler);
    }

    public IVideoRecorder getNewVideoRecorder() {
        VideoRecorder recorder = this.service.getNewVideoRecorder();
        // A null recorder from the service is passed on as null, which onTransact sends as a null
        // binder.
        if (recorder == null) {
            return null;
        }
        return new IVideoRecorderBinder(recorder);
    }

    public String getRecommendedVideoResolution() {
        return this.service.getRecommendedVideoResolution();
    }
}
