/*
 * Callbacks for transfer progress, completion, failure, state changes and incoming transfers,
 * keyed by ftId, plus incoming location shares and pulls.
 */
package oblafen.ft2;

public interface FileTransferListener {
	void onFileTransferProgress(String ftId, double filePercent);

	void onFileTransferComplete(String ftId, boolean successful, int errorCode);

	void onFileTransferStateChanged(String ftId);

	void onIncomingFileTransfer(String ftId);

	void onLocationShareReceived(LocationShareInfo locationShareInfo);

	void onLocationPullReceived(String remoteUri, String correlationId);
	
	public void onFileTransferFailed(String ftId);
}
