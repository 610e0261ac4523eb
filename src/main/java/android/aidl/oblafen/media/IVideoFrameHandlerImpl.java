/*
 * Sends video frames to a remote IVideoFrameHandler. It prefers a MemoryFile shared with the
 * remote side and falls back to passing each frame in the binder call. init tries to create the
 * MemoryFile and obtain a duplicated descriptor for it. Only if both succeed is useMemoryFile set
 * and the descriptor sent through setMemfile; otherwise the file is closed and every frame goes by
 * value. onVideoFrame picks its path from that flag, and release closes the file and releases the
 * remote handler.
 */
package android.aidl.oblafen.media;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.meldevo.media.VideoInFrameHandler;

import java.io.FileDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IVideoFrameHandlerImpl implements VideoInFrameHandler {

    private IVideoFrameHandler iFrameHandler;
    private MemoryFile memoryFile = null;
    /**
     * Only ever null in this class, so the MemoryFile is created without a name.
     */
    private String memFileName = null;
    private boolean useMemoryFile = false;
    /**
     * Byte count written per frame in memory-file mode, and the length the receiver reads.
     */
    private int length;

    IVideoFrameHandlerImpl(IVideoFrameHandler iFrameHandler) {
        this.iFrameHandler = iFrameHandler;
    }

    @Override
    public synchronized void init(int length, int width, int height, String format) {
        this.length = length;
        ParcelFileDescriptor dup = null;
        try {
            memoryFile = new MemoryFile(memFileName, length);
            dup = getFileDescriptor(memoryFile);
            if (dup != null)
                useMemoryFile = true;
        } catch (Throwable e) {
            e.printStackTrace();
            useMemoryFile = false;
        }
        // Covers both a creation failure and a null descriptor, so no file stays open while frames
        // go by value.
        if (!useMemoryFile && memoryFile != null) {
            memoryFile.close();
            memoryFile = null;
        }
        // Remote init runs before setMemfile. The receiver therefore sizes its frame array from
        // init, then resizes it to the same length when the descriptor arrives.
        try {
            iFrameHandler.init(length, width, height, format);
            if (useMemoryFile) iFrameHandler.setMemfile(dup, length);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public synchronized boolean onVideoFrame(byte[] frame, boolean iFrame, int width, int height) {
        if(iFrameHandler != null && frame != null && frame.length > 0){
            try {
                // In by-value mode the frame travels inside the binder call, so its size is
                // limited only by the binder transaction.
                if (memoryFile == null || !useMemoryFile) {
                    return iFrameHandler.onVideoFrame(frame, iFrame, width, height);
                }
                else if (memoryFile != null){
                    // Always writes length bytes from the start of frame. A shorter frame makes
                    // writeBytes throw, which surfaces as a RuntimeException.
                    memoryFile.writeBytes(frame,0,0, length);
                    return iFrameHandler.onVideoFrameReady(iFrame, width, height);
                }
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

    /**
     * Obtains the MemoryFile's descriptor and duplicates it into a ParcelFileDescriptor, both by
     * reflection. It returns null when the MemoryFile reports no descriptor. Sending the duplicate
     * leaves the MemoryFile's own descriptor open.
     */
    public static ParcelFileDescriptor getFileDescriptor(MemoryFile file)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        ParcelFileDescriptor newFile = null;
        FileDescriptor fd = null;

        // Use reflection to get hold of the FileDescriptor
        // from the corresponding MemoryFile object...
        Method getFileDescriptor = Class.forName("android.os.MemoryFile")
                .getMethod("getFileDescriptor");
        fd = (FileDescriptor) getFileDescriptor.invoke(file);
        if ( fd != null ) {
            // Use reflection to duplicate it into a new ParcelFileDescriptor
            Class<?> class_ParcelFileDescriptor = Class.forName("android.os.ParcelFileDescriptor");
            Method dup = class_ParcelFileDescriptor.getMethod("dup",
                    FileDescriptor.class);
            newFile = (ParcelFileDescriptor) dup.invoke(
                    class_ParcelFileDescriptor, fd);
        }

        return newFile;
    }
}
