package oblafen.filetransfer;

import oblafen.BuddyService;
import oblafen.OblafenException;

public interface FileTransferService extends BuddyService {
	void addListener(FileTransferListener listener);
	/**
	 * Sends the file at filePath to uri and returns its session; failures throw OblafenException.
	 */
	FileTransferSession sendFile(String uri, String filePath,boolean oom) throws OblafenException;
	FileTransferSession getFileTransferSession(String contributionId);
	FileTransferSession[] getOngoingFileTransferSessions();
}
