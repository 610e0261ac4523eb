/*
 * Receives frames from another process and passes them to a local VideoInFrameHandler. A frame
 * arrives in one of two ways. onVideoFrame carries it by value. Otherwise setMemfile first builds
 * a MemoryFile from a ParcelFileDescriptor, and onVideoFrameReady only signals that the shared
 * region holds a new frame. Both paths copy into one reusable frame array, sized by the last
 * length given to init or setMemfile. release closes the mapping before releasing the handler.
 */
package android.aidl.oblafen.media;

import android.os.Build;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.meldevo.media.VideoInFrameHandler;
import com.meldevo.utils.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IVideoFrameHandlerBinder extends IVideoFrameHandler$Stub {
    private VideoInFrameHandler frameHandler;
    private MemoryFile memFile;

    private int length;
    private int width;
    private int height;
    private String format;
    /**
     * Reused for every frame, so a handler that keeps a reference sees it overwritten by the next
     * frame.
     */
    private byte[] frame;

    IVideoFrameHandlerBinder(VideoInFrameHandler frameHandler){
        this.frameHandler = frameHandler;
    }
    @Override
    public synchronized void init(int length, int width, int height, String format){
        this.length = length;
        this.width = width;
        this.height = height;
        this.format = format;
        // The array is allocated before the local handler is initialised, so a frame cannot arrive
        // at an unsized array.
        this.frame = new byte[this.length];
        this.frameHandler.init(this.length, this.width, this.height, this.format);
    }
    private FileDescriptor fileDescriptor;
    private long peer;
    @Override
    public synchronized void setMemfile(ParcelFileDescriptor fd, int len){
        this.length = len;
        this.frame = new byte[this.length];
        try {
            memFile = newMemoryFile(fd,len);
        }catch (Exception e) {
            Log.logToSinks("SERVICE-SERVER: setParcelFd: FAIL");
            e.printStackTrace();
        }
    }
    @Override
    public void setMemfileBySharedMemory(SharedMemory fileDescriptor) {
    }

    /**
     * Builds a MemoryFile over an existing descriptor by reflection on MemoryFile internals. Any
     * lookup, access or native failure propagates as one of the declared checked exceptions.
     */
    public static  MemoryFile newMemoryFile(ParcelFileDescriptor fdooffs, int dataLength)
            throws IOException, ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException {


        MemoryFile memoryFile = null;
        FileDescriptor fd = fdooffs.getFileDescriptor();

        if (Build.VERSION.SDK_INT >= 11) {
            // Placeholder instance whose internals are replaced by the mapping of fd below
            memoryFile = new MemoryFile( null,1);
            // Closing the placeholder drops its own region before its fields are pointed at fd.
            memoryFile.close();
            Method native_file_map = MemoryFile.class.getDeclaredMethod("native_mmap",
                    new Class[]{FileDescriptor.class, int.class, int.class});
            Field length = MemoryFile.class.getDeclaredField("mLength");
            Field FD = MemoryFile.class.getDeclaredField("mFD");
            Field address = MemoryFile.class.getDeclaredField("mAddress");
            AccessibleObject.setAccessible(new AccessibleObject[]{native_file_map,
                    length, FD, address}, true);

            // The length, descriptor and address fields are set together, so MemoryFile's read
            // methods bound-check against dataLength and read from the mapping of fd.
            length.setInt(memoryFile, dataLength);
            FD.set(memoryFile, fd);
            Object o = native_file_map.invoke(MemoryFile.class, fd, dataLength, 1);
            // The boxed result may be a Long or an Integer depending on the native method's
            // declared return type. Both are stored into mAddress.
            if (o instanceof Long) {
                address.set(memoryFile, ((Long) o).longValue());
            } else {
                address.set(memoryFile, ((Integer) o).intValue());
            }
        } else {
            // This branch uses the constructor that takes a descriptor, a length and the mode "r"
            // instead of patching fields.
            Class<?> memoryFileClass = Class.forName("android.os.MemoryFile");
            Constructor constructor = memoryFileClass.getConstructor(new Class[]{FileDescriptor.class, int.class, String.class});
            memoryFile = (MemoryFile) constructor.newInstance(new Object[]{fd,
                    dataLength, "r"});

        }

        return memoryFile;

    }

    @Override
    public synchronized boolean onVideoFrameReady(boolean iFrame, int width, int height) throws RemoteException{
        if (frameHandler != null && memFile != null){
            try {
                // Copies length bytes from offset 0 of the shared region, the same offset the
                // sender writes to.
                memFile.readBytes(frame, 0,0, length);
                return frameHandler.onVideoFrame(frame, iFrame, width, height);
            }catch (Exception e){
                e.printStackTrace();
                // Every failure becomes a bare RemoteException, so the original cause appears only
                // in the printed trace.
                throw new RemoteException();
            }
        }
        return false;
    }

    @Override
    public boolean onVideoFrame(byte[] frame, boolean iFrame, int width, int height) throws RemoteException{
        if (frameHandler != null){
            try {
                // Copies exactly this.length bytes, whatever the incoming array's length. An array
                // shorter than that makes arraycopy throw, which the caller receives as a
                // RemoteException.
                System.arraycopy(frame,0,this.frame,0,this.length);
                return frameHandler.onVideoFrame(this.frame, iFrame, width, height);
            }catch (Exception e){
                e.printStackTrace();
                throw new RemoteException();
            }
        }
        return false;
    }

    @Override
    public synchronized void release() {
        // The mapping is closed before the handler is released, and both fields are nulled, so a
        // later frame call returns false.
        if (memFile != null) {
            memFile.close();
            memFile = null;
        }
        if (frameHandler != null) {
            frameHandler.release();
            frameHandler = null;
        }
    }
}
