/*
 * Client-side adapter that makes a remote IVoicemailService usable through the local
 * VoicemailService interface. The constructor hands the remote service an
 * IVoicemailServiceImpl$IVoicemailServiceListenerImpl built with this instance.
 * fireNewVoicemailEvent passes a new-voicemail count to the locally registered VoicemailListeners.
 * A RemoteException from a forwarded call becomes IOException where the method declares
 * IOException, and RuntimeException otherwise. Transfer calls pass the caller's TransferListener
 * to the remote side wrapped in IVoicemailServiceImpl$IProgressListenerImpl. Adding, removing and
 * copying listeners, and dispatching events, all synchronize on this instance.
 */
package android.aidl.oblafen.voicemail;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oblafen.voicemail.TransferListener;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;
import oblafen.voicemail.VoicemailListener;
import oblafen.voicemail.VoicemailService;

/**
 * Bridge impl. allowing a IVoicemailService aidl interface to actually "implement" the VoicemailService interface.
 * 
 * 
 */
public class IVoicemailServiceImpl implements VoicemailService {

    /**
     * Local listeners in registration order, guarded by this object's lock.
     */
    private final ArrayList<VoicemailListener> listeners = new ArrayList<VoicemailListener>(3);
    /**
     * Remote proxy that every service operation goes to.
     */
    private final IVoicemailService iService;

    public IVoicemailServiceImpl(final IVoicemailService iService) {
        this.iService = iService;
        try {
            // When the remote object is an IVoicemailServiceBinder, it keeps only one listener, so
            // a second adapter over the same service replaces this one's event feed.
            iService.setListener(new IVoicemailServiceImpl$IVoicemailServiceListenerImpl(this));
        } catch (final RemoteException e) {
            e.printStackTrace();
            // The constructor declares no checked exception, so a failed registration aborts
            // construction with an unchecked exception.
            throw new RuntimeException();
        }
    }

    @Override
    public Voicemail create(final String targetAddress, final int status) throws IOException {
        try {
            final Voicemail retVal = this.iService.create(targetAddress, status);
            // A null result counts as failure, so callers get either a non-null voicemail or an
            // exception.
            if (retVal == null) {
                throw new IOException();
            } else {
                return retVal;
            }
        } catch (final RemoteException e) {
            e.printStackTrace();
            // The new IOException has no cause attached; the RemoteException detail survives only
            // in the printed trace.
            throw new IOException();
        }
    }

    @Override
    public Videocast createVideoCast(final String targetAddress, final boolean isTranscode) throws IOException {
        try {
            return this.iService.createVideoCast(targetAddress, isTranscode);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }

    }

    @Override
    public void delete(final List<Voicemail> voicemails) throws IOException {
        try {
            this.iService.deleteMulti(voicemails);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    @Override
    public void delete(final Voicemail voicemail) throws IOException {
        try {
            this.iService.delete(voicemail);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    @Override
    public List<Voicemail> downloadFolder(final int status) throws IOException {
        try {
            return this.iService.downloadFolder(status);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    @Override
    public Bitmap downloadThumb(final Voicemail v) throws IOException {
        try {
            return this.iService.downloadThumb(v);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    @Override
    public List<Voicemail> getFolder(final int status) {
        try {
            return this.iService.getFolder(status);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void downloadVideoFile(final Voicemail voicemail, final TransferListener listener) throws IOException {
        try {
            // The wrapper receives both this adapter and the caller's listener.
            this.iService.downloadVideoFile(voicemail, new IVoicemailServiceImpl$IProgressListenerImpl(this, listener));
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    @Override
    public int getUnreadMailCount() {
        try {
            return this.iService.getUnreadMailCount();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getLocalVideoFile(final Voicemail v) {
        try {
            return this.iService.getLocalVideoFile(v);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public Voicemail getVoicemail(final int mailId) {
        try {
            return this.iService.getVoicemail(mailId);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void markAsRead(final Voicemail v) throws IOException {
        try {
            this.iService.markAsRead(v);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    @Override
    public void send(final Voicemail v) throws IOException {
        try {
            this.iService.send(v);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    @Override
    public void sendAndTranscode(final Voicemail v) throws IOException {
        try {
            this.iService.sendAndTranscode(v);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    @Override
    public void sendVideocast(final List<String> receivers, final Videocast v) {
        try {
            this.iService.sendVideocast(receivers, v);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void uploadVideoFile(final Voicemail voicemail, final TransferListener listener) throws IOException {
        try {
            this.iService.uploadVideoFile(voicemail, new IVoicemailServiceImpl$IProgressListenerImpl(this, listener));
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Dispatches the event to all registered listeners, in the order of their registration. Errors thrown by a
     * listener are printed and do not stop the dispatch.
     * 
     * 
     * @param newCount Value passed on to the listeners
     */
    final synchronized void fireNewVoicemailEvent(final int newCount) {
        // The copy keeps the loop stable if a listener adds or removes listeners during
        // onNewVoicemail. Because the method is synchronized, other threads' add and remove calls
        // wait until the whole dispatch ends.
        final VoicemailListener[] listeners = this.getListeners();
        for (final VoicemailListener listener : listeners) {
            try {
                listener.onNewVoicemail(newCount);
            } catch (final Throwable x) {
                x.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void addListener(final VoicemailListener listener) {
        // A listener already present by equals is ignored, so each one is notified once per event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public synchronized void removeListener(final VoicemailListener listener) {
        // Removing a listener that is not registered changes nothing.
        this.listeners.remove(listener);
    }

    private synchronized VoicemailListener[] getListeners() {
        // With a zero-length array argument, toArray allocates a new array of the right size, so
        // the caller gets an independent copy.
        return this.listeners.toArray(new VoicemailListener[0]);
    }

    @Override
    public void blockLivecastForUser(final String userAddress, final String alternReceiver, final boolean sendSms) {
        try {
            this.iService.blockLivecastForUser(userAddress, alternReceiver, sendSms);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String[] getBlockedLivecastUsers() {
        try {
            return this.iService.getBlockedLivecastUsers();
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public boolean isLivecastBlockedForUser(final String userAddress) {
        try {
            return this.iService.isLivecastBlockedForUser(userAddress);
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void sendEmailLink(final Voicemail voicemailId, final String recipient, final String message) throws IOException {
        try {
            // The binder side reports an IOException as false, and this turns it back into an
            // IOException. The different messages here and below tell a false result apart from a
            // transport failure.
            if (this.iService.sendEmailLink(voicemailId, recipient, message) == false) {
                throw new IOException("communication error");
            }
        } catch (final RemoteException e) {
            e.printStackTrace();
            throw new IOException("IMS Service exception");
        }
        return;
    }

    public String getName() {
        return "voicemail";
    }

    public int getState() {
        return 4;
    }

    @Override
    public void terminate() {
        // NOP
    }
}
