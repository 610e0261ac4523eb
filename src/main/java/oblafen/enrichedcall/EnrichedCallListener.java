package oblafen.enrichedcall;

import android.os.Bundle;

/**
 * Enriched calling listener
 */
public interface EnrichedCallListener {

	/**
	 * Reports the outcome of an earlier request; reason and operation are integer codes.
	 */
	public void onEnrichedCallResponse(String sessionId, int reason, int operation);
	
	public void onTextNoteReceived(String sessionId, String text);
	public void onVoiceNoteReceived(String sessionId, String path);
	public void onCallInfoReceived(String sessionId, Bundle callInfo);
	/**
	 * The fileId given here is the key later used by the file state and progress callbacks.
	 */
	public void onLiveMediaFileIncoming(String mediaType, String path, String sessionId, String fileId);
	public void onMediaFileStateChanged(String fileId, String sessionId, int reason, int eventId);
	public void onMediaFileProgress(String fileId, int progress);

	public void onCallComposerSessionChanged(String sessionId, int status);
	public void onLiveCommandReceived(String sessionId, String commandId, String params);
	

}
