/*
 * Callback interface for progress of message store sync and call history sync.
 */
package oblafen.chat;

public interface MessageStoreListener {

	public void onSyncStarted();
	public void onSyncCompleted();
	public void onSyncFailed(int errorCode, String errorMessage);
	
	public void onCallHistorySyncStarted();
	public void onCallHistorySyncFinished();
}
