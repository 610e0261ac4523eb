package android.aidl.oblafen.ft;

import android.os.RemoteException;

import oblafen.filetransfer.FileTransferSession;
import oblafen.filetransfer.FileTransferSessionListener;

/**
 * Client-side FileTransferSession that calls the remote IFileTransferSession; a RemoteException is
 * rethrown unchecked.
 */
public class IFileTransferSessionImpl implements FileTransferSession {

    private final IFileTransferSession iSession;

    public IFileTransferSessionImpl(IFileTransferSession iSession) {
        this.iSession = iSession;
    }

    @Override
    public void accept() {
        try {
            this.iSession.accept();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setDestinationFile(String path) {
        try {
            this.iSession.setDestinationFile(path);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getFilename() {
        try {
            return this.iSession.getFilename();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getFilepath() {
        try {
            return this.iSession.getFilepath();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public long getFilesize() {
        try {
            return this.iSession.getFilesize();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getId() {
        try {
            return this.iSession.getId();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRemoteUri() {
        try {
            return this.iSession.getRemoteUri();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRemoteDisplayName() {
        try {
            return this.iSession.getRemoteDisplayName();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getState() {
        try {
            return this.iSession.getState();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public long getTransferredSize() {
        try {
            return this.iSession.getTransferredSize();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isIncoming() {
        try {
            return this.iSession.isIncoming();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isSuccessful() {
        try {
            return this.iSession.isSuccessful();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isImageShare() {
        try {
            return this.iSession.isImageShare();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void leave() {
        try {
            this.iSession.leave();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void reject() {
        try {
            this.iSession.reject();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setFileTransferListener(FileTransferSessionListener listener) {
        try {
            this.iSession.setFileTransferListener(listener == null ? null : new IFileTransferSessionListenerImpl(listener));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Remote listener that passes each event to the caller's FileTransferSessionListener.
     */
    static class IFileTransferSessionListenerImpl extends IFileTransferSessionListener$Stub {
        private final FileTransferSessionListener listener;

        IFileTransferSessionListenerImpl(FileTransferSessionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFileTransferStateChanged(int state) {
            try {
                this.listener.onFileTransferStateChanged(state);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onFileTransferProgress(long transferred, long total) {
            try {
                this.listener.onFileTransferProgress(transferred, total);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onFileTransferTerminated(boolean success, int errorCode, String reason) {
            try {
                this.listener.onFileTransferTerminated(success, errorCode, reason);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
