/*
 * Declares callbacks for enriched calling. They cover responses to earlier requests, received
 * notes, call info and live commands, call composer status, and the arrival, state and progress of
 * live media files. The media file callbacks share a fileId, and only that id ties
 * onMediaFileProgress to a particular file.
 */
package oblafen.enrichedcall;

import android.os.Bundle;

/**
 * Enriched calling listener
 */
public interface EnrichedCallListener {

	/**
	 * Reports the outcome of an earlier request; requestType and statusCode are integer codes.
	 */
	public void onEnrichedCallResponse(String sessionId, int requestType, int statusCode);
	
	public void onTextNoteReceived(String remoteUri, String text);
	public void onVoiceNoteReceived(String remoteUri, String path);
	public void onCallInfoReceived(String remoteUri, Bundle callInfo);
	public void onLiveMediaFileIncoming(String remoteUri, String fileId, String path, String mimeType);
	public void onMediaFileStateChanged(String remoteUri, String fileId, int status, int errorCode);
	public void onMediaFileProgress(String fileId, int progress);

	public void onCallComposerSessionChanged(String remoteUri, int status);
	public void onLiveCommandReceived(String remoteUri, String fileId, String command);
	

}
