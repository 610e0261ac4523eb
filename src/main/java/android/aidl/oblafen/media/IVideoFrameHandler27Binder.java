/*
 * Frame handler for platform release 27 and later that receives frames over binder and forwards
 * each one to a local VideoInFrameHandler. Frames are read either from a SharedMemory region
 * mapped by setMemfileBySharedMemory or from a byte array sent with each call. Both paths copy
 * into one reused array allocated by init, so init must come first. release unmaps and closes the
 * region and releases the local handler.
 */
package android.aidl.oblafen.media;

import android.annotation.TargetApi;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.ErrnoException;

import com.meldevo.media.VideoInFrameHandler;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(27)
public class IVideoFrameHandler27Binder extends IVideoFrameHandler$Stub {
    private ByteBuffer buffer;
    private byte[] frame;
    private VideoInFrameHandler frameHandler;
    private SharedMemory memFile;

    IVideoFrameHandler27Binder(VideoInFrameHandler frameHandler) {
        this.frameHandler = frameHandler;
    }

    public synchronized void init(int frameWidth, int frameHeight, int frameStride, String frameColorFormat) {
        this.frame = new byte[frameWidth];
        this.frameHandler.init(frameWidth, frameHeight, frameStride, frameColorFormat);
    }

    public synchronized void setMemfile(ParcelFileDescriptor memFile, int memFileSize) {
    }

    public void setMemfileBySharedMemory(SharedMemory memFile) {
        try {
            this.memFile = memFile;
            this.buffer = this.memFile.mapReadWrite();
        } catch (ErrnoException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean onVideoFrameReady(boolean autofocus, int orientation, int dataLength) throws RemoteException {
        // Returns false rather than failing when no region is mapped or when release has already
        // cleared the handler.
        if (this.frameHandler == null || this.buffer == null) {
            return false;
        }
        try {
            this.buffer.get(this.frame);
            ((Buffer) this.buffer).rewind();
            return this.frameHandler.onVideoFrame(this.frame, autofocus, orientation, dataLength);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    public boolean onVideoFrame(byte[] frameData, boolean autofocus, int orientation, int dataLength) throws RemoteException {
        if (this.frameHandler == null) {
            return false;
        }
        try {
            // Exactly frame.length bytes are copied. A shorter array, or a frame not yet allocated
            // by init, throws and is reported to the caller as a RemoteException.
            System.arraycopy(frameData, 0, this.frame, 0, this.frame.length);
            return this.frameHandler.onVideoFrame(this.frame, autofocus, orientation, dataLength);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    public synchronized void release() {
        if (this.buffer != null) {
            SharedMemory.unmap(this.buffer);
            this.buffer = null;
        }
        if (this.memFile != null) {
            this.memFile.close();
            this.memFile = null;
        }
        if (this.frameHandler != null) {
            this.frameHandler.release();
            this.frameHandler = null;
        }
    }
}
