/*
 * Bridges the video share service interface to a native implementation and turns native events
 * into listener notifications. Public methods log their arguments or results and forward to
 * private native methods. The private on* methods handle events: state changes refresh the
 * VideoIn.ForceQCIF setting and release the shared VideoIn when the outgoing side goes idle,
 * packet-loss reports set callHealth, and remote-recording changes are passed on. Listeners live
 * in a list guarded by this object's monitor and are copied to an array before each notification,
 * so callbacks run without holding the lock. terminate clears the listeners and frees the native
 * side.
 */
package com.meldevo.oblafen.videoshare;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.mmtel.VideoWrapper;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.videoshare.VideoShareListener;
import oblafen.videoshare.VideoShareService;

public class VideoShareServiceImpl extends InternalService implements VideoShareService {

    private long peer;
    /**
     * Starts at 1 and changes only through setCallHealth; the code here uses 1 for no packet loss
     * and 2 for any loss.
     */
    private int callHealth = 1;
    /**
     * All access goes through synchronized methods on this instance.
     */
    private final ArrayList<VideoShareListener> listeners = new ArrayList<VideoShareListener>(3);

    //-----------------------------------------------------------------
    // initialization
    //-----------------------------------------------------------------
    static {initIDs();}
    /**
     * Called once from the static initializer when the class loads, before any instance is
     * created.
     */
    private static native void initIDs();
    private native void create(Object obj);
    private native void free();

    //-----------------------------------------------------------------
    public VideoShareServiceImpl(OblafenClientImpl service) {
        super(service);
        // The native side is created after the InternalService constructor has run and is handed
        // the client object.
        create(service);
    }

    //-----------------------------------------------------------------
    // InternalService
    //-----------------------------------------------------------------
    @Override
    public String getName() {
        return "videoshare";
    }

    @Override
    public void onSignIn() {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onProvisioned() {
    }

    @Override
    public void terminate() {
        // Listeners are cleared first, so any event arriving after this finds no one to notify;
        // then the native side is freed.
        listeners.clear();
        free();
    }

    //-----------------------------------------------------------------
    // VideoShareService listener methods
    //-----------------------------------------------------------------
    @Override
    public synchronized void addVideoShareListener(VideoShareListener l) {
        // Duplicates are ignored, so a listener added twice is notified once and is removed by a
        // single remove call.
        if (!listeners.contains(l))
            listeners.add(l);
    }

    @Override
    public synchronized void removeVideoShareListener(VideoShareListener l) {
        listeners.remove(l);
    }

    /**
     * The snapshot lets notification loops run outside the lock; a listener added or removed
     * during a loop affects only the next notification.
     */
    private synchronized VideoShareListener[] getListeners() {
        return listeners.toArray(new VideoShareListener[listeners.size()]);
    }

    //-----------------------------------------------------------------
    // VideoShareService methods
    //-----------------------------------------------------------------
    @Override
    public void acceptIncoming(VideoOut2 videoOut) {
        // Unlike setVideoOut, this calls getClass on the wrapped output, so the wrapper must not
        // return null here.
        VideoOut out = VideoWrapper.getVideoOut(videoOut);
        Log.logToSinks("VideoShareServiceImpl: acceptIncoming: videoOut=", out);
        nativeAcceptIncoming(out, out.getClass());
        Log.logToSinks("VideoShareServiceImpl: acceptIncoming: done");
    }

    @Override
    public void rejectIncoming() {
        Log.logToSinks("VideoShareServiceImpl: rejectIncoming");
        nativeRejectIncoming();
    }

    @Override
    public void setVideoOut(VideoOut2 videoOut) {
        Log.logToSinks("VideoShareServiceImpl: setVideoOut");
        VideoOut out = VideoWrapper.getVideoOut(videoOut);
        // A null output is passed on as a null object and a null class.
        nativeSetVideoOut(out, out != null ? out.getClass() : null);
    }

    @Override
    public int getIncomingState() {
        int state = nativeGetIncomingState();
        Log.logToSinks("VideoShareServiceImpl: getIncomingState: state=", state);
        return state;
    }

    @Override
    public int getOutgoingState() {
        int state = nativeGetOutgoingState();
        Log.logToSinks("VideoShareServiceImpl: getOutgoingState: state=", state);
        return state;
    }

    @Override
    public String getRemoteUri() {
        String uri = nativeGetRemoteUri();
        Log.logToSinks("VideoShareServiceImpl: getRemoteUri: remoteUri=", uri);
        return uri;
    }

    @Override
    public void startOutgoing(String uri, VideoInHandle videoIn) {
        Log.logToSinks("VideoShareServiceImpl: startOutgoing: uri=", uri, ", videoIn=", videoIn);
        nativeStartOutgoing(uri);
    }

    @Override
    public int getCallHealth() {
        return callHealth;
    }

    @Override
    public String getVideoCodec(boolean isIncoming) {
        String codec = nativeGetVideoCodec(isIncoming);
        Log.logToSinks("VideoShareServiceImpl: getVideoCodec: codec=", codec);
        return codec;
    }

    @Override
    public void endCall() {
        Log.logToSinks("VideoShareServiceImpl: endCall");
        nativeEndCall();
    }

    @Override
    public void stopOutgoing() {
        Log.logToSinks("VideoShareServiceImpl: stopOutgoing");
        nativeStopOutgoing();
    }

    @Override
    public int getEndReason(boolean isOutgoing) {
        int err = nativeGetEndReason(isOutgoing);
        Log.logToSinks("VideoShareServiceImpl: getEndReason: isOutgoing=", isOutgoing, ", endReason=", err);
        return err;
    }

    //------------------------------------------------------------------
    // callbacks from native code
    //------------------------------------------------------------------
    private void onVideoShareStateChanged(boolean isIncoming, int state) {
        try {
            Log.logToSinks("VideoShareServiceImpl: onVideoShareStateChanged: isIncoming=", isIncoming, ", state=", state);

            // This runs before the listeners are told, so the config already reflects the new
            // state when they run.
            updateForceQCIFConfig();

            VideoShareListener[] listeners = getListeners();
            for (int i = 0; i < listeners.length; i++) {
                try {
                    // Each listener gets its own try, so one that throws does not stop the rest
                    // from being told.
                    listeners[i].onVideoShareStateChanged(isIncoming, state);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

            // call state has become 'idle'
            if (!isIncoming && state == 0) {
                Log.logToSinks("VideoShareServiceImpl: onVideoShareStateChanged: release VideoIn");
                VideoIn.releaseCurrentInstance();
            }
            Log.logToSinks("VideoShareServiceImpl: onVideoShareStateChanged: done");
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    //-----------------------------------------------------------------
    // update VideoIn.ForceQCIF when new video share session begins/ends
    //-----------------------------------------------------------------
    private void updateForceQCIFConfig() {
        try {
            // Both states come from the public getters, so each native query is also logged.
            int incomingState = getIncomingState();
            int outgoingState = getOutgoingState();

            // For example, incoming 0 and outgoing 2 sets "1", and only both at 0 sets "0".
            if (incomingState == 0 && outgoingState == 0) {
                // no video share session active: reset forceQCIF config to '0'
                oblafenClient.setConfig("VideoIn.ForceQCIF", "0");
            } else {
                oblafenClient.setConfig("VideoIn.ForceQCIF", "1");
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    //------------------------------------------------------------------
    // calculate callHealth when call is active
    //------------------------------------------------------------------
    private void onCallHealth(String callId, int audioPacketLossRate, int videoPacketLossRate, int rtpLen) {
        // For example, audio 0 plus video 3 gives 3 and health 2, and 0 plus 0 gives health 1; a
        // negative sum matches neither branch and leaves health unchanged.
        int totalPacketLoss = audioPacketLossRate + videoPacketLossRate;
        // no packet loss means normal call health, any loss means bad call health
        try {
            if (totalPacketLoss == 0) {
                setCallHealth(1);
            } else if (totalPacketLoss > 0) {
                setCallHealth(2);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    //-----------------------------------------------------------------
    // onVideoPacketLoss
    //-----------------------------------------------------------------
    private void onVideoPacketLoss() {
        try {
            // max never lowers health: 1 becomes 2, and 2 stays 2, which setCallHealth treats as
            // no change.
            setCallHealth(Math.max(getCallHealth(), 2));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    //-----------------------------------------------------------------
    // onVideoShareRemoteRecording
    //-----------------------------------------------------------------
    private void onVideoShareRemoteRecording(boolean isRemoteRecording) {
        try {
            Log.logToSinks("VideoShareServiceImpl: onVideoShareRemoteRecording: isRecording=", isRemoteRecording);

            // Uses the same snapshot pattern as the state callback; here each listener failure is
            // caught as Exception, while the outer catch takes any Throwable.
            VideoShareListener[] listeners = getListeners();
            for (int i = 0; i < listeners.length; i++) {
                try {
                    listeners[i].onRemoteIsRecording(isRemoteRecording);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    //-----------------------------------------------------------------
    // onVideoShareRecordingDeclined
    //-----------------------------------------------------------------
    private void onVideoShareRecordingDeclined() {
        // This event is only logged; listeners are not told.
        Log.logToSinks("MMtelSeVideoShareServiceImplssion: onVideoShareRecordingDeclined");
    }

    //------------------------------------------------------------------
    // setCallHealth
    //------------------------------------------------------------------
    private void setCallHealth(int newCallHealth) {
        // The equality check suppresses repeat notifications, so a run of loss reports that all
        // give 2 notifies listeners once.
        if (newCallHealth != callHealth) {
            callHealth = newCallHealth;
            Log.logToSinks("MMtelSession: setCallHealth: callHealth=", callHealth);

            VideoShareListener[] listeners = getListeners();
            for(int i=0; i<listeners.length; i++) {
                try {
                    listeners[i].onCallHealthChanged(callHealth);
                } catch(Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    //------------------------------------------------------------------
    // local and remote recording
    //------------------------------------------------------------------
    @Override
    public boolean startLocalRecording(String uri) {
        Log.logToSinks("VideoShareServiceImpl: startLocalRecording: path=", uri);
        // The native boolean is logged and returned unchanged.
        boolean result = nativeStartLocalRecording(uri);
        Log.logToSinks("VideoShareServiceImpl: startLocalRecording: result=", result);
        return result;
    }

    @Override
    public void stopLocalRecording() {
        Log.logToSinks("VideoShareServiceImpl: stopLocalRecording");
        nativeStopLocalRecording();
    }

    @Override
    public boolean isLocalRecording() {
        boolean isRecording = nativeIsLocalRecording();
        Log.logToSinks("VideoShareServiceImpl: isLocalRecording: isRecording=", isRecording);
        return isRecording;
    }

    @Override
    public boolean isRemoteRecording() {
        boolean isRecording = nativeIsRemoteRecording();
        Log.logToSinks("VideoShareServiceImpl: isRemoteRecording: isRecording=", isRecording);
        return isRecording;
    }

    @Override
    public void stopRemoteRecording() {
        Log.logToSinks("VideoShareServiceImpl: stopRemoteRecording");
        nativeStopRemoteRecording();
    }

    //-----------------------------------------------------------------
    // native methods
    //-----------------------------------------------------------------
    private native void nativeRejectIncoming();
    private native void nativeEndCall();
    private native void nativeAcceptIncoming(Object videoOut, Class cls);
    private native void nativeSetVideoOut(Object videoOut, Class cls);
    private native void nativeStartOutgoing(String uri);
    private native void nativeStopOutgoing();

    private native boolean nativeStartLocalRecording(String uri);
    private native void nativeStopLocalRecording();
    private native boolean nativeIsLocalRecording();
    private native boolean nativeIsRemoteRecording();
    private native void nativeStopRemoteRecording();

    private native int nativeGetIncomingState();
    private native int nativeGetOutgoingState();
    private native int nativeGetEndReason(boolean isOutgoing);

    private native String nativeGetRemoteUri();
    private native String nativeGetVideoCodec(boolean isIncoming);
}
