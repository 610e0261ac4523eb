package android.aidl.oblafen.voicemail;

import oblafen.voicemail.TransferListener;

/**
 * Remote progress listener made for one transfer; it passes the progress to the caller's
 * TransferListener.
 */
class IVoicemailServiceImpl$IProgressListenerImpl extends IProgressListener$Stub {
    final IVoicemailServiceImpl owner;
    private final TransferListener listener;

    IVoicemailServiceImpl$IProgressListenerImpl(final IVoicemailServiceImpl owner, final TransferListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onTransferProgress(final long transferredBytes, final long totalBytes) {
        if (this.listener != null) {
            this.listener.onTransferProgress(transferredBytes, totalBytes);
        }
    }

    @Override
    public void onTransferComplete(final String localFile) {
        if (this.listener != null) {
            this.listener.onTransferComplete(localFile);
        }
    }
}
