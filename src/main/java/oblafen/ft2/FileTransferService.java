package oblafen.ft2;

import oblafen.OblafenException;
import oblafen.BuddyService;

/**
 * Transfer service; methods take and return the ftId string that identifies each transfer.
 */
public interface FileTransferService extends BuddyService {
	String addFile(String remoteUri, String filepath, boolean isImageShare);

	void addListener(FileTransferListener listener);

	public void addMultiple(String[] remoteUris, String[] filepaths, String groupId);

	void sendShareLocationToGroup(String remoteUri, String correlationId, double lat, double lng);
	
	void resumeFileTransfer(String ftId);
	
	String addFileToGroupChat(String chatId, String filepath);
	
	String[] getOngoingFileTransferList();
	
	/**
	 * Checks free space for the file of transfer ftId at filepath; without space the transfer fails.
	 */
	boolean checkDiskSpace(String ftId, String filepath);

	/**
	 * These location methods return an id for the sent item and throw OblafenException when sending
	 * fails.
	 */
	String sendLocationShare(String remoteUri, String place, double lat, double lng) throws OblafenException;

	String sendLocationShareToChat(String remoteUri, String subject, double lat, double lng) throws OblafenException;

	void acceptLocationPull(String remoteUri, String correlationId, double lat, double lng);

	void rejectLocationPull(String remoteUri);

	String sendLocationPull(String remoteUri) throws OblafenException;

	void acceptIncoming(String ftId, String filepath);

	void rejectIncoming(String ftId);

	void cancel(String ftId);

	FileTransferInfo getFileTransferInfo(String ftId);

	boolean isFtHttpAvailable();

	void removeListener(FileTransferListener listener);
}
