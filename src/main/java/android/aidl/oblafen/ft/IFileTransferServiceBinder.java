package android.aidl.oblafen.ft;

import android.aidl.oblafen.BinderListeners;
import android.aidl.oblafen.IOblafenException;
import android.aidl.oblafen.IOblafenResult;
import android.os.DeadObjectException;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.filetransfer.FileTransferListener;
import oblafen.filetransfer.FileTransferService;
import oblafen.filetransfer.FileTransferSession;

/**
 * Service-side binder over the local (legacy) FileTransferService. Sessions go back as
 * IFileTransferSessionBinder; sendFile returns the new session's id, or the exception, in an
 * IOblafenResult, and the client fetches the session by that id. The client registers no
 * "filetransfer" service, so the service given here may be null.
 */
public class IFileTransferServiceBinder extends IFileTransferService$Stub {

    private final FileTransferService service;
    private final ArrayList<IFileTransferListener> listeners = new ArrayList<IFileTransferListener>(3);

    public IFileTransferServiceBinder(FileTransferService service) {
        this.service = service;
        if (this.service != null) {
            this.service.addListener(new FileTransferListenerImpl());
        }
    }

    @Override
    public synchronized void addListener(IFileTransferListener listener) {
        if (BinderListeners.indexOf(listeners, listener) < 0) {
            listeners.add(listener);
        }
    }

    synchronized void removeListener(IFileTransferListener listener) {
        listeners.remove(listener);
    }

    synchronized IFileTransferListener[] getListeners() {
        return listeners.toArray(new IFileTransferListener[listeners.size()]);
    }

    @Override
    public IOblafenResult sendFile(String uri, String filePath, boolean oom) {
        try {
            if (this.service == null) {
                return new IOblafenResult(new IOblafenException(new OblafenException(-1)));
            }
            FileTransferSession session = this.service.sendFile(uri, filePath, oom);
            return new IOblafenResult(session == null ? null : session.getId());
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenResult(new IOblafenException(e));
        }
    }

    @Override
    public IFileTransferSession getFileTransferSession(String contributionId) {
        if (this.service == null) {
            return null;
        }
        FileTransferSession session = this.service.getFileTransferSession(contributionId);
        return session == null ? null : new IFileTransferSessionBinder(session);
    }

    @Override
    public String[] getOngoingFileTransferSessionIds() {
        if (this.service == null) {
            return null;
        }
        FileTransferSession[] sessions = this.service.getOngoingFileTransferSessions();
        if (sessions == null) {
            return null;
        }
        String[] ids = new String[sessions.length];
        for (int i = 0; i < sessions.length; i++) {
            ids[i] = sessions[i].getId();
        }
        return ids;
    }

    /**
     * Relays an incoming transfer to every remote listener; a dead one is dropped.
     */
    class FileTransferListenerImpl implements FileTransferListener {
        @Override
        public void onIncomingFileTransfer(FileTransferSession session) {
            IFileTransferSessionBinder iSession = new IFileTransferSessionBinder(session);
            for (IFileTransferListener listener : getListeners()) {
                try {
                    listener.onIncomingFileTransfer(iSession);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeListener(listener);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
