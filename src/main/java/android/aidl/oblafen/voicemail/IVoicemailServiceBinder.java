/*
 * Runs in the service process and exposes a local VoicemailService to remote clients through the
 * IVoicemailService binder interface. Each incoming call goes to the wrapped service. Depending on
 * the method, an IOException from the service becomes an unchecked RuntimeException, a
 * RemoteException, a null result or a false result. The constructor registers this object as a
 * listener on the service, and onNewVoicemail relays each event to the single remote listener
 * stored by setListener. Transfer calls wrap the client's IProgressListener in
 * IVoicemailServiceBinder$ProgressListenerImpl before handing it to the service.
 */
package android.aidl.oblafen.voicemail;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.io.IOException;
import java.util.List;

import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;
import oblafen.voicemail.VoicemailListener;
import oblafen.voicemail.VoicemailService;

/**
 * This class is a bridge between the AIDL-generated remote interface, and the white-box programmer API. It is
 * instantiated on the remote side, and holds a reference to a white-box implementation.
 * <p/>
 * It implements the AIDL-interface {@link IVoicemailService} (to serve the remote clients), as well as the white-box
 * {@link VoicemailListener} listener interface (to be registered on the white-box implementation).
 * 
 * 
 */
public class IVoicemailServiceBinder extends IVoicemailService$Stub implements VoicemailListener {
    /**
     * The referenced white-box impl.
     */
    private final VoicemailService service;
    /**
     * The remote event forwarding sink.
     */
    private IVoicemailServiceListener listener;

    /**
     * Construct a new bridge and bind to the correct white-box class.
     * 
     * @param service Implementation
     */
    public IVoicemailServiceBinder(final VoicemailService service) {
        this.service = service;
        // Events that arrive before a client calls setListener are dropped by the null check in
        // onNewVoicemail.
        this.service.addListener(this); // register on the white-box implementation
    }

    @Override
    public Voicemail create(final String targetAddress, final int status) {
        try {
            return this.service.create(targetAddress, status);
        } catch (final IOException e) {
            e.printStackTrace();
            // The RuntimeException carries no message or cause; the IOException detail survives
            // only in the printed trace.
            throw new RuntimeException();
        }
    }

    @Override
    public Videocast createVideoCast(final String targetAddress, final boolean video) {
        try {
            return this.service.createVideoCast(targetAddress, video);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public Bitmap downloadThumb(final Voicemail v) {
        try {
            return this.service.downloadThumb(v);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void delete(final Voicemail v) {
        try {
            this.service.delete(v);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void deleteMulti(final List<Voicemail> l) {
        try {
            // Maps deleteMulti onto the List overload of the service's delete.
            this.service.delete(l);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public List<Voicemail> downloadFolder(final int status) throws RemoteException {
        try {
            return this.service.downloadFolder(status);
        } catch (final IOException e) {
            e.printStackTrace();
            // This method reports failure as a checked RemoteException, which its binder signature
            // declares, instead of an unchecked one.
            throw new RemoteException();
        }
    }

    @Override
    public List<Voicemail> getFolder(final int status) {
        return this.service.getFolder(status);
    }

    @Override
    public int getUnreadMailCount() {
        return this.service.getUnreadMailCount();
    }

    @Override
    public String getLocalVideoFile(final Voicemail v) {
        try {
            return this.service.getLocalVideoFile(v);
        } catch (final IOException e) {
            e.printStackTrace();
            // Failure is reported as a null path rather than an exception, so callers must check
            // the result.
            return null;
        }
    }

    @Override
    public Voicemail getVoicemail(final int id) {
        return this.service.getVoicemail(id);
    }

    @Override
    public void markAsRead(final Voicemail v) {
        try {
            this.service.markAsRead(v);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void send(final Voicemail v) {
        try {
            this.service.send(v);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void sendAndTranscode(final Voicemail v) {
        try {
            this.service.sendAndTranscode(v);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void sendVideocast(final List<String> receivers, final Videocast v) {
        this.service.sendVideocast(receivers, v);
    }

    /**
     * Set the event destination (Which is the remote client's callback interface) This interface is called from the
     * remote client!
     * 
     * @param listener Implementation
     */
    @Override
    public void setListener(final IVoicemailServiceListener listener) {
        // Holds just one remote listener: a later call replaces the earlier one, and null stops
        // event delivery.
        this.listener = listener;
    }

    @Override
    public void onNewVoicemail(final int unreadCount) {
        // white-box listener implementation here: event (to be passed to the remote listener)
        if (this.listener != null) {
            try {
                // A RemoteException, such as when the client process has died, is printed and not
                // passed back to the service that raised the event.
                this.listener.onNewVoicemail(unreadCount);
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void downloadVideoFile(final Voicemail voicemail, final IProgressListener listener)
            throws RemoteException {
        try {
            // The service gets IVoicemailServiceBinder$ProgressListenerImpl built around the
            // client's IProgressListener as its progress listener.
            this.service.downloadVideoFile(voicemail, new IVoicemailServiceBinder$ProgressListenerImpl(listener));
        } catch (final IOException e) {
            // The IOException is not printed here before being replaced by a RemoteException.
            throw new RemoteException();
        }
    }

    @Override
    public void uploadVideoFile(final Voicemail voicemail, final IProgressListener progressListener)
            throws RemoteException {
        try {
            this.service.uploadVideoFile(voicemail, new IVoicemailServiceBinder$ProgressListenerImpl(progressListener));
        } catch (final IOException e) {
            throw new RemoteException();
        }
    }

    @Override
    public void blockLivecastForUser(final String user, final String reason, final boolean announce) throws RemoteException {
        try {
            this.service.blockLivecastForUser(user, reason, announce);
        } catch (final IOException e) {
            throw new RemoteException();
        }
    }

    @Override
    public String[] getBlockedLivecastUsers() {
        return this.service.getBlockedLivecastUsers();
    }

    @Override
    public boolean isLivecastBlockedForUser(final String user) {
        return this.service.isLivecastBlockedForUser(user);
    }

    @Override
    public boolean sendEmailLink(final Voicemail voicemailId, final String recipient, final String message) {
        try {
            this.service.sendEmailLink(voicemailId, recipient, message);
            // true only when the service call finishes without an IOException.
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
            // On the client side, IVoicemailServiceImpl.sendEmailLink turns this false back into
            // an IOException.
            return false;
        }
    }

}
