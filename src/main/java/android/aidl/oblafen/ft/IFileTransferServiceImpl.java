package android.aidl.oblafen.ft;

import android.aidl.oblafen.IOblafenResult;
import android.os.RemoteException;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.filetransfer.FileTransferListener;
import oblafen.filetransfer.FileTransferService;
import oblafen.filetransfer.FileTransferSession;

/**
 * Client-side (legacy) FileTransferService that calls the remote IFileTransferService. One remote
 * listener is registered at construction and hands incoming transfers to the local listeners.
 */
public class IFileTransferServiceImpl implements FileTransferService {

    private final IFileTransferService iService;
    private final ArrayList<FileTransferListener> listeners = new ArrayList<FileTransferListener>(3);

    public IFileTransferServiceImpl(IFileTransferService iService) throws RemoteException {
        this.iService = iService;
        this.iService.addListener(new IFileTransferListenerImpl());
    }

    public String getName() {
        return "filetransfer";
    }

    public int getState() {
        return 4;
    }

    @Override
    public void terminate() {
    }

    @Override
    public synchronized void addListener(FileTransferListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized FileTransferListener[] getListeners() {
        return listeners.toArray(new FileTransferListener[listeners.size()]);
    }

    /**
     * A RemoteException becomes OblafenException code 4, as in IAvatarServiceImpl.
     */
    @Override
    public FileTransferSession sendFile(String uri, String filePath, boolean oom) throws OblafenException {
        try {
            IOblafenResult result = this.iService.sendFile(uri, filePath, oom);
            String id = result == null ? null : result.getResult();
            return id == null ? null : getFileTransferSession(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new OblafenException(4);
        }
    }

    @Override
    public FileTransferSession getFileTransferSession(String contributionId) {
        try {
            IFileTransferSession iSession = this.iService.getFileTransferSession(contributionId);
            return iSession == null ? null : new IFileTransferSessionImpl(iSession);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public FileTransferSession[] getOngoingFileTransferSessions() {
        try {
            String[] ids = this.iService.getOngoingFileTransferSessionIds();
            if (ids == null) {
                return null;
            }
            ArrayList<FileTransferSession> sessions = new ArrayList<FileTransferSession>(ids.length);
            for (String id : ids) {
                IFileTransferSession iSession = this.iService.getFileTransferSession(id);
                if (iSession != null) {
                    sessions.add(new IFileTransferSessionImpl(iSession));
                }
            }
            return sessions.toArray(new FileTransferSession[sessions.size()]);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Remote listener that hands each incoming transfer to the local listeners.
     */
    class IFileTransferListenerImpl extends IFileTransferListener$Stub {
        @Override
        public void onIncomingFileTransfer(IFileTransferSession session) {
            FileTransferSession ftSession = session == null ? null : new IFileTransferSessionImpl(session);
            for (FileTransferListener listener : getListeners()) {
                try {
                    listener.onIncomingFileTransfer(ftSession);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
