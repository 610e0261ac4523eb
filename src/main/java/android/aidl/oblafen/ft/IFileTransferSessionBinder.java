package android.aidl.oblafen.ft;

import android.os.RemoteException;

import oblafen.filetransfer.FileTransferSession;
import oblafen.filetransfer.FileTransferSessionListener;

/**
 * Service-side binder over one local FileTransferSession; the remote listener is wrapped as a
 * FileTransferSessionListener.
 */
public class IFileTransferSessionBinder extends IFileTransferSession$Stub {

    private final FileTransferSession session;

    public IFileTransferSessionBinder(FileTransferSession session) {
        this.session = session;
    }

    @Override
    public void accept() {
        this.session.accept();
    }

    @Override
    public void setDestinationFile(String path) {
        this.session.setDestinationFile(path);
    }

    @Override
    public String getFilename() {
        return this.session.getFilename();
    }

    @Override
    public String getFilepath() {
        return this.session.getFilepath();
    }

    @Override
    public long getFilesize() {
        return this.session.getFilesize();
    }

    @Override
    public String getId() {
        return this.session.getId();
    }

    @Override
    public String getRemoteUri() {
        return this.session.getRemoteUri();
    }

    @Override
    public String getRemoteDisplayName() {
        return this.session.getRemoteDisplayName();
    }

    @Override
    public int getState() {
        return this.session.getState();
    }

    @Override
    public long getTransferredSize() {
        return this.session.getTransferredSize();
    }

    @Override
    public boolean isIncoming() {
        return this.session.isIncoming();
    }

    @Override
    public boolean isSuccessful() {
        return this.session.isSuccessful();
    }

    @Override
    public boolean isImageShare() {
        return this.session.isImageShare();
    }

    @Override
    public void leave() {
        this.session.leave();
    }

    @Override
    public void reject() {
        this.session.reject();
    }

    @Override
    public void setFileTransferListener(IFileTransferSessionListener listener) {
        this.session.setFileTransferListener(listener == null ? null : new FileTransferSessionListenerImpl(listener));
    }

    /**
     * Passes each event to the remote listener; a failed remote call is only logged.
     */
    static class FileTransferSessionListenerImpl implements FileTransferSessionListener {
        private final IFileTransferSessionListener iListener;

        FileTransferSessionListenerImpl(IFileTransferSessionListener iListener) {
            this.iListener = iListener;
        }

        @Override
        public void onFileTransferStateChanged(int state) {
            try {
                this.iListener.onFileTransferStateChanged(state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFileTransferProgress(long transferred, long total) {
            try {
                this.iListener.onFileTransferProgress(transferred, total);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFileTransferTerminated(boolean success, int errorCode, String reason) {
            try {
                this.iListener.onFileTransferTerminated(success, errorCode, reason);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
