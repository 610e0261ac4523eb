/*
 * Adapts a remote IVideoShareService proxy to the local VideoShareService interface by forwarding
 * each call to iService. The constructor registers an IVideoShareServiceListenerBinder on the
 * remote service, and that binder later reads this object's listeners through getListeners() to
 * deliver events. Listener registration and copying are synchronized on this instance, while
 * forwarded calls take no lock. acceptIncoming and startOutgoing receive a domain failure as an
 * IOblafenException result and rethrow it. Every forwarded call prints a RemoteException and
 * rethrows it wrapped in a RuntimeException.
 */
package android.aidl.oblafen.videoshare;

import android.aidl.oblafen.IOblafenException;
import android.os.RemoteException;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.videoshare.VideoShareListener;
import oblafen.videoshare.VideoShareService;

/**
 * Bridge class to implement the {@link VideoShareService} interface on top of an {@link IVideoShareService}. Upon
 * creating an instance of this class, this bridge will register itself at the {@link IVideoShareService} for callback
 * events.
 * <p/>
 * It always reports the same fixed service state.
 * 
 * @see VideoShareService
 * 
 */
public class IVideoShareServiceImpl implements VideoShareService {
    /**
     * Remote proxy that all service operations go to; assigned once in the constructor.
     */
    private final IVideoShareService iService;
    /**
     * Registered listeners; access is synchronized on this bridge.
     */
    private final ArrayList<VideoShareListener> listeners = new ArrayList<VideoShareListener>(3);

    /**
     * Creates a bridge to the {@link VideoShareService}.
     * 
     * @see IVideoShareService
     * 
     * @param iService ServiceProxy
     */
    public IVideoShareServiceImpl(final IVideoShareService iService) throws RemoteException {
        this.iService = iService;

        // The remote side holds the callback binder from here on, so events may arrive before the
        // constructor returns. listeners is already initialized because field initializers run
        // first, and it stays empty until addVideoShareListener is called. A RemoteException here
        // leaves the constructor, so no instance is created.
        this.iService.addVideoShareListener(new IVideoShareServiceImpl$IVideoShareServiceListenerBinder(this));
    }

    @Override
    public void acceptIncoming(final VideoOut2 videoOut) throws OblafenException {
        try {
            // A null result means the remote call succeeded.
            final IOblafenException e = this.iService.acceptIncoming();
            if (e != null) {
                // Rethrows the failure as the checked OblafenException this method declares.
                e.throwOblafenException();
            }
        } catch (final RemoteException e) {
            // The VideoShareService signature declares only OblafenException, so transport failures
            // become unchecked. The same pattern repeats in every method below.
            e.printStackTrace();
            // The RemoteException is kept as the cause, so it still shows in the
            // RuntimeException's stack trace.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setVideoOut(final VideoOut2 videoOut) {
        try {
            this.iService.setVideoOut();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized void addVideoShareListener(final VideoShareListener listener) {
        // contains compares with equals, so adding the same listener twice keeps one entry and it
        // is notified once per event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeVideoShareListener(final VideoShareListener listener) {
        // Removing a listener that was never added changes nothing. A listener removed while a
        // dispatch is running still gets that event, because the dispatch works on a copy.
        this.listeners.remove(listener);
    }

    @Override
    public void terminate() {
        // dummy
    }

    public String getName() {
        return "videoshare";
    }

    /**
     * Constant that ignores iService, so it reads 4 whether or not the remote service is
     * reachable.
     */
    public int getState() {
        return 4;
    }

    /**
     * Builds a new array of exactly the current size while holding this object's lock. Callers can
     * iterate it without locking. It is package-private so the callback binder can reach it.
     */
    final synchronized VideoShareListener[] getListeners() {
        return this.listeners.toArray(new VideoShareListener[this.listeners.size()]);
    }

    @Override
    public void endCall() {
        try {
            this.iService.endCall();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getIncomingState() {
        try {
            return this.iService.getIncomingState();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getCallHealth() {
        try {
            return this.iService.getCallHealth();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getOutgoingState() {
        try {
            return this.iService.getOutgoingState();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getVideoCodec(final boolean in) {
        try {
            return this.iService.getVideoCodec(in);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRemoteUri() {
        try {
            return this.iService.getRemoteUri();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void rejectIncoming() {
        try {
            this.iService.rejectIncoming();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void startOutgoing(final String remoteUri, final VideoInHandle videoIn) throws OblafenException {
        try {
            // As in acceptIncoming, a non-null result carries the failure and is rethrown as
            // OblafenException.
            final IOblafenException e = this.iService.startOutgoing(remoteUri);
            if (e != null) {
                e.throwOblafenException();
            }
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void stopOutgoing() {
        try {
            this.iService.stopOutgoing();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getEndReason(final boolean live) {
        try {
            return this.iService.getEndReason(live);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean startLocalRecording(final String fileName) {
        try {
            return this.iService.startLocalRecording(fileName);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void stopLocalRecording() {
        try {
            this.iService.stopLocalRecording();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isLocalRecording() {
        try {
            return this.iService.isLocalRecording();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isRemoteRecording() {
        try {
            return this.iService.isRemoteRecording();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void stopRemoteRecording() {
        try {
            this.iService.stopRemoteRecording();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
