package oblafen.voicemail;

/**
 * Progress of a voicemail video up- or download.
 */
public interface TransferListener {

	void onTransferProgress(long transferredBytes, long totalBytes);

	void onTransferComplete(String localFile);
}
