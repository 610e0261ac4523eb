package oblafen.filetransfer;

/**
 * One legacy file transfer, incoming or outgoing.
 */
public interface FileTransferSession {

	void accept();

	void setDestinationFile(String path);

	String getFilename();

	String getFilepath();

	long getFilesize();

	String getId();

	String getRemoteUri();

	String getRemoteDisplayName();

	int getState();

	long getTransferredSize();

	boolean isIncoming();

	boolean isSuccessful();

	boolean isImageShare();

	void leave();

	void reject();

	void setFileTransferListener(FileTransferSessionListener listener);
}
