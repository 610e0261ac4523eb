package android.aidl.oblafen.videoshare;

import android.aidl.oblafen.BinderListeners;
import android.aidl.oblafen.IOblafenException;
import android.os.DeadObjectException;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.mmtel.VideoWrapper;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.videoshare.VideoShareListener;
import oblafen.videoshare.VideoShareService;

/**
 * Service-side binder over the local VideoShareService. Video objects cannot cross the binder, so
 * the current VideoIn/VideoOut of this process are wrapped here, as IMMTelSessionBinder does.
 */
public class IVideoShareServiceBinder extends IVideoShareService$Stub {
    private final VideoShareService service;
    private final ArrayList<IVideoShareServiceListener> listeners = new ArrayList<IVideoShareServiceListener>(3);

    public IVideoShareServiceBinder(VideoShareService service) {
        this.service = service;
        this.service.addVideoShareListener(new VideoShareListenerImpl());
    }

    @Override
    public synchronized void addVideoShareListener(IVideoShareServiceListener listener) {
        if (BinderListeners.indexOf(listeners, listener) < 0) {
            listeners.add(listener);
        }
    }

    synchronized void removeVideoShareListener(IVideoShareServiceListener listener) {
        listeners.remove(listener);
    }

    synchronized IVideoShareServiceListener[] getListeners() {
        return listeners.toArray(new IVideoShareServiceListener[listeners.size()]);
    }

    @Override
    public IOblafenException acceptIncoming() {
        VideoWrapper videoOutWrapper = new VideoWrapper();
        videoOutWrapper.videoOut = VideoOut.getCurrentInstance();
        try {
            service.acceptIncoming(videoOutWrapper);
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenException(e);
        }
        return null;
    }

    @Override
    public void rejectIncoming() {
        service.rejectIncoming();
    }

    @Override
    public void setVideoOut() {
        VideoWrapper videoOutWrapper = new VideoWrapper();
        videoOutWrapper.videoOut = VideoOut.getCurrentInstance();
        service.setVideoOut(videoOutWrapper);
    }

    @Override
    public int getIncomingState() {
        return service.getIncomingState();
    }

    @Override
    public int getOutgoingState() {
        return service.getOutgoingState();
    }

    @Override
    public String getRemoteUri() {
        return service.getRemoteUri();
    }

    @Override
    public IOblafenException startOutgoing(String remoteUri) {
        VideoWrapper videoInWrapper = new VideoWrapper();
        videoInWrapper.videoIn = VideoIn.getCurrentInstance();
        try {
            service.startOutgoing(remoteUri, videoInWrapper);
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenException(e);
        }
        return null;
    }

    @Override
    public int getCallHealth() {
        return service.getCallHealth();
    }

    @Override
    public String getVideoCodec(boolean in) {
        return service.getVideoCodec(in);
    }

    @Override
    public void endCall() {
        service.endCall();
    }

    @Override
    public void stopOutgoing() {
        service.stopOutgoing();
    }

    @Override
    public int getEndReason(boolean live) {
        return service.getEndReason(live);
    }

    @Override
    public boolean startLocalRecording(String fileName) {
        return service.startLocalRecording(fileName);
    }

    @Override
    public void stopLocalRecording() {
        service.stopLocalRecording();
    }

    @Override
    public boolean isLocalRecording() {
        return service.isLocalRecording();
    }

    @Override
    public boolean isRemoteRecording() {
        return service.isRemoteRecording();
    }

    @Override
    public void stopRemoteRecording() {
        service.stopRemoteRecording();
    }

    /**
     * Relays the service's events to every remote listener; a dead one is dropped.
     */
    class VideoShareListenerImpl implements VideoShareListener {
        @Override
        public void onVideoShareStateChanged(boolean isIncoming, int state) {
            for (IVideoShareServiceListener listener : getListeners()) {
                try {
                    listener.onVideoShareStateChanged(isIncoming, state);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeVideoShareListener(listener);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onCallHealthChanged(int health) {
            for (IVideoShareServiceListener listener : getListeners()) {
                try {
                    listener.onCallHealthChanged(health);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeVideoShareListener(listener);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onRemoteIsRecording(boolean isRecording) {
            for (IVideoShareServiceListener listener : getListeners()) {
                try {
                    listener.onRemoteIsRecording(isRecording);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeVideoShareListener(listener);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
