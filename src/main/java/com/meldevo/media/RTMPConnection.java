package com.meldevo.media;

import java.util.Map;

import oblafen.media.StreamConnection;
import oblafen.media.StreamConnectionListener;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;

/**
 * RTMPConnection is used to encapsulate RTMP connection and stream state.
 */
public class RTMPConnection implements StreamConnection {

    private String streamUrl;
    private String rtmpServer;
    long peer;
    private RTMPStream stream;
    protected StreamConnectionListener listener;

    public RTMPConnection() {
    }

    /**
     * Set listener interface to get called back
     */
    public void setListener(StreamConnectionListener listener) {
        this.listener = listener;
        com.meldevo.utils.Log.logToSinks("RTMPConnection: setListener: listener=", listener);
    }

    /**
     * Open an RTMP connection
     * @param streamUrl  full RTMP server URL where the rtmp stream is located.
     */
    public void connect(String streamUrl) {
        this.streamUrl = streamUrl;
        rtmpServer = getStreamRootUrl(streamUrl);
        
        // Each call replaces peer without destroying an earlier one; close() is what releases the
        // native object and resets peer to 0.
        peer = create();
        // Registers this object so the native layer can call back into the private on* methods
        // below.
        setCallbacks(peer, this, this.getClass());
    }

    /**
     * Safe to call more than once: the stream and the peer are each released only while still set.
     */
    public void close() {
        if (stream != null) {
            stream.close();
            stream = null;
        }

        System.out.println("RTMPConnection: close: peer=" + peer);
        // A zero peer means connect() was never called or close() already ran, so there is nothing
        // to destroy.
        if (peer == 0) {
            return;
        }

        destroy(peer);
        peer = 0;
    }

    private String getStreamRootUrl(String streamUrl) {
        return streamUrl.substring(0, streamUrl.lastIndexOf("/") + 1);
    }

    private String getStreamName(String streamUrl) {
        return streamUrl.substring(streamUrl.lastIndexOf("/") + 1);
    }

    /**
     * Play from an RTMP server
     * @param videoOut  not used; media is rendered to the current VideoOut instance
     * @param isLive true if it is live stream, false if it is on-demand stream
     * @param playAudio  whether accept audio stream or not
     */
    public void play(VideoOut2 videoOut, boolean isLive, boolean playAudio) {
        // The native player is given the stream name with a "live:" or "vod:" prefix, e.g.
        // "live:cam1".
        String streamName = isLive ? "live:" : "vod:";
        // streamUrl must have been set by connect() first; otherwise getStreamName throws on null.
        streamName = streamName + getStreamName(streamUrl);

        VideoOut currentVideoOut = VideoOut.getCurrentInstance();

        System.out.println("RTMPConnection: playRTMP: rtmpServer=" + rtmpServer);
        System.out.println("RTMPConnection: playRTMP: streamName=" + streamName);
        System.out.println("RTMPConnection: playRTMP: videoOut=" + currentVideoOut.getClass().getName());
        System.out.println("RTMPConnection: playRTMP: playAudio=" + playAudio);

        // The speaker default is set before playback starts.
        WaveOut.setSpeakerDefaultValue(true);

        // The renderer's class is passed with it, so the native side can look up its methods.
        playRTMP(peer, rtmpServer, streamName, currentVideoOut, currentVideoOut.getClass(), playAudio);
        
        // A new stream replaces any earlier one without closing it; close() closes only the
        // latest.
        stream = new RTMPStream(this);
    }

    /**
     * Publish to an RTMP server
     * @param videoIn  not used; video is obtained from the current VideoIn instance
     * @param publishAudio  whether send audio stream or not
     */
    public void publish(VideoInHandle videoIn, boolean publishAudio) {
        String streamName = getStreamName(streamUrl);

        VideoIn currentVideoIn = VideoIn.getCurrentInstance();

        System.out.println("RTMPConnection: publishRTMP: rtmpServer=" + rtmpServer);
        System.out.println("RTMPConnection: publishRTMP: streamName=" + streamName);
        System.out.println("RTMPConnection: publishRTMP: videoIn=" + currentVideoIn.getClass().getName());
        System.out.println("RTMPConnection: publishRTMP: publishAudio=" + publishAudio);

        // Unlike play(), the stream name has no live or vod prefix, and no options map is passed.
        publishRTMP(peer, rtmpServer, streamName, currentVideoIn, publishAudio, null);
        
        stream = new RTMPStream(this);
    }


    /**
     * Called from the native layer; every callback does nothing while no listener is set.
     */
    private void onPlaybackStarted() {
        if (listener != null) {
            listener.playbackStarted(this);
        }
    }

    private void onPlaybackStopped() {
        if (listener != null) {
            listener.playbackStopped(this);
        }
    }

    private void onPlaybackFailed(int errorCode) {
        if (listener != null) {
            listener.playbackFailed(this, errorCode);
        }
    }

    private void onPublishStarted() {
        com.meldevo.utils.Log.logToSinks("RTMPConnection: onPublishStarted: listener=", listener);
        if (listener != null) {
            listener.publishStarted(this);
        }
    }

    private void onPublishFailed() {
        if (listener != null) {
            listener.publishFailed(this);
        }
    }

    private void onWatcherCount(int n) {
        if (listener != null) {
            listener.watcherCountChanged(this, n);
        }
    }


    /***********************************************
     *
     *  native methods
     *
     * *********************************************/

    private native long create();

    private native void destroy(long peer);

    private native void playRTMP(long peer, String server, String streamName, Object videoOut, Class videoOutClass, boolean playAudio);

    private native void publishRTMP(long peer, String server, String streamName, Object videoIn, boolean publishAudio, Map<String, String> options);

    private native void setCallbacks(long peer, Object callbackTarget, Class callbackClass);

}
