package android.aidl.oblafen.voicemail;

import android.os.RemoteException;

import oblafen.voicemail.TransferListener;

/**
 * Adapts the remote progress listener to TransferListener for the white-box service. A failed
 * remote callback is only logged.
 */
class IVoicemailServiceBinder$ProgressListenerImpl implements TransferListener {
    private final IProgressListener iListener;

    IVoicemailServiceBinder$ProgressListenerImpl(final IProgressListener iListener) {
        this.iListener = iListener;
    }

    @Override
    public void onTransferProgress(final long transferredBytes, final long totalBytes) {
        if (this.iListener == null) {
            return;
        }
        try {
            this.iListener.onTransferProgress(transferredBytes, totalBytes);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTransferComplete(final String localFile) {
        if (this.iListener == null) {
            return;
        }
        try {
            this.iListener.onTransferComplete(localFile);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }
}
