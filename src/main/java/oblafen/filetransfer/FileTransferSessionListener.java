package oblafen.filetransfer;

/**
 * Told about one file transfer: its state, its progress and how it ended.
 */
public interface FileTransferSessionListener {

	void onFileTransferStateChanged(int state);

	void onFileTransferProgress(long transferred, long total);

	void onFileTransferTerminated(boolean success, int errorCode, String reason);
}
