/*
 * Callback that receives each incoming file transfer as its session object.
 */
package oblafen.filetransfer;

public interface FileTransferListener {
	void onIncomingFileTransfer(FileTransferSession session);

}
