/*
 * Bridges a native dash-source component to Java chunk receivers. The constructor binds the native
 * side with `create`, and `terminate` releases it with `free`. The public control methods
 * (`setVideoOut`, `start`, `stop`, `getRemoteUri`, `getVideoCodec`) log and forward to native
 * methods. Native code calls back into the private `onFormat` and `onSample`, which deliver to
 * every registered `ChunkReceiver`. Listeners are held in a list guarded by this object's monitor
 * and copied before each dispatch.
 */
package com.meldevo.oblafen.dashsource;

import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.mmtel.VideoWrapper;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.chunk.ChunkReceiver;
import oblafen.chunk.ChunkService;
import oblafen.media.VideoOut2;

/**
 * Implementation of DashSourceService
 *
 */

public class DashSourceServiceImpl extends InternalService implements ChunkService {

    /**
     * No Java code in this class reads or writes this field; only the native methods can use it.
     */
    private long peer;

    /**
     * Guarded by this object's monitor: `addListener`, `removeListener` and `getListeners` are all
     * synchronized on it.
     */
    private final ArrayList<ChunkReceiver> listeners = new ArrayList<>(3);

    /**
     * Runs `initIDs` once, when the class is initialized, so it precedes every instance's `create`
     * call.
     */
    static 
    {
        initIDs();
    }

    public DashSourceServiceImpl(OblafenClientImpl client)
    {
        super(client);
        // Runs after the superclass constructor and passes the client to native code as its
        // interface target.
        create(client);
    }

    public void terminate()
    {
        // Only releases the native side; registered listeners stay in the list.
        free();
    }

    public synchronized void addListener(ChunkReceiver listener)
    {
        // Duplicates are ignored, judged by `equals`, so a receiver is never called twice for one
        // callback.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ChunkReceiver listener)
    {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    public void setVideoOut(VideoOut2 out)
    {
        Log.logToSinks("DashSourceService: setVideoOut");
        // A null `out` passes null for both the handler and its class, which clears it on the
        // native side. Otherwise the wrapped `VideoOut` and its runtime class are passed together.
        VideoOut sout = (out != null) ? VideoWrapper.getVideoOut(out): null;
        nativeSetHandler(sout, (sout != null) ? sout.getClass() : null);
    }

    public String getRemoteUri()
    {
        String remoteUri = nativeGetRemoteUri();
        Log.logToSinks("DashSourceService: getRemoteUri: remoteUri=", remoteUri);
        return remoteUri;
    }

    public void start(String uri)
    {
        Log.logToSinks("DashSourceService: start: uri=", uri);
        nativeStart(uri);
    }

    public String getVideoCodec()
    {
        String codec = nativeGetVideoCodec();
        Log.logToSinks("DashSourceService: getVideoCodec: codec=", codec);
        return codec;
    }

    public void stop()
    {
        Log.logToSinks("DashSourceService: stop");
        nativeStop();
    }

    /*
     * onFormat (Template for C callback!)
     */

    private void onFormat(
            int type,
            String subtype,
            int outWidth,
            int outHeight,
            int orientation,
            long format,
            int size,
            byte[] data)
    {
        // Catches `Throwable` so that no exception propagates back into the native caller.
        try
        {
            // Iterating a snapshot lets receivers add or remove listeners during dispatch without
            // a `ConcurrentModificationException`, and the lock is not held while they run.
            ChunkReceiver[] l_listeners = getListeners();
           
            Log.logToSinks("DashSourceService(" + l_listeners.length + "): onFormat(" + type + "," + subtype + ","
                + outWidth + "x" + outHeight + "," + orientation + "," + format + "," + size + "," + data.length + ")");
            for (ChunkReceiver listener : l_listeners)
            {
                // A separate try for each listener means one failing receiver does not stop
                // delivery to the rest.
                try
                {
                    // For example, a subtype of "video/avc" goes to `onChunkHeader`, while
                    // "audio/mp4a" or any other prefix goes to `onChunkTrailer`.
                    if (subtype.startsWith("video"))
                    {
                        listener.onChunkHeader(subtype, outWidth, outHeight, orientation, format, size, data);
                    }
                    else
                    {
                        listener.onChunkTrailer(subtype, outWidth, outHeight, orientation, format, size, data);   
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    private void onSample(
            int type,
            byte[] data,
            long pts,
            long dts,
            boolean isKeyFrame)
    {           
        try
        {
            ChunkReceiver[] l_listeners = getListeners();
          
           	Log.logToSinks("DashSourceService(" + l_listeners.length + "): onSample(" + type + "," + data.length
                + "," + pts + "vs" + dts + "," + isKeyFrame + ")");
            for (ChunkReceiver listener : l_listeners)
            {
                try
                {
                	// A nonzero `dts` selects `writeBytesRange` with both timestamps and the
                	// key-frame flag. With `dts == 0`, only the data and `pts` reach `writeBytes`,
                	// and `isKeyFrame` is not passed.
                	if(dts!=0)
                		listener.writeBytesRange(data, pts, dts, isKeyFrame);
                	else
                		listener.writeBytes(data, pts);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Copies the list under the lock, giving callback dispatch a stable array.
     */
    private synchronized ChunkReceiver[] getListeners()
    {
        return listeners.toArray(new ChunkReceiver[listeners.size()]);
    }


    @Override
    public String getName() {
        return "dashsource";
    }

    /**
     * The lifecycle hooks in this class take no action.
     */
    @Override
    public void onConnectionStateChanged(int newState) {
    }

    public void onInit(OblafenClient client) {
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

    private native static void initIDs();

    private native void create(Object interfaceTarget);

    private native void free();

    private native void nativeSetHandler(Object handler, Class<?> handlerClass);

    private native String nativeGetRemoteUri();

    private native void nativeStart(String uri);

    private native String nativeGetVideoCodec();

    private native void nativeStop();
}
