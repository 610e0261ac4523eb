/*
 * Sends video frames to a remote IVideoFrameHandler through one shared-memory region, so frames
 * are not copied into each binder call. init allocates and maps the region and hands it to the
 * remote side. onVideoFrame overwrites the region from its start, then signals the remote side
 * with only the frame flags and size. release unmaps, closes and releases the remote handler in
 * that order. All three methods are synchronized, so a frame write never overlaps setup or
 * teardown.
 */
package android.aidl.oblafen.media;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.meldevo.media.VideoInFrameHandler;
import com.meldevo.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.O_MR1)
public class IVideoFrameHandler27Impl implements VideoInFrameHandler {

    /**
     * Becomes null after release; from then on onVideoFrame returns false without touching the
     * buffer.
     */
    private IVideoFrameHandler iFrameHandler;
    private SharedMemory memoryFile = null;
    private ByteBuffer buffer = null;

    IVideoFrameHandler27Impl(IVideoFrameHandler iFrameHandler) {
        this.iFrameHandler = iFrameHandler;
    }

    @Override
    public synchronized void init(int length, int width, int height, String format) {
        try {
            // The region is fixed at length bytes, so every later frame must fit in it or the put
            // below throws.
            memoryFile = SharedMemory.create(null, length);
            buffer = memoryFile.mapReadWrite();
            iFrameHandler.init(length, width, height, format);
            iFrameHandler.setMemfileBySharedMemory(memoryFile);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, local or remote, surfaces as the same unchecked exception, with the
            // cause only in the printed trace.
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public synchronized boolean onVideoFrame(byte[] frame, boolean iFrame, int width, int height) {
        Log.log("IVideoFrameHandlerImpl: onVideoFrame:");
        if(iFrameHandler != null && frame != null && frame.length > 0){
            try {
                ((Buffer) buffer).rewind();
                buffer.put(frame, 0, frame.length);
                return iFrameHandler.onVideoFrameReady(iFrame, width, height);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("remote exception");
            }
        }
        return false;
    }

    @Override
    public synchronized void release() {
        try {
            if (buffer != null) {
                SharedMemory.unmap(buffer);
                buffer = null;
            }
            if (memoryFile != null) {
                memoryFile.close();
                memoryFile = null;
            }
            if (iFrameHandler != null) {
                iFrameHandler.release();
                iFrameHandler = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }
}
