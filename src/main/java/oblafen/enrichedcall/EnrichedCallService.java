/*
 * Declares enriched calling operations keyed by a session id. These send notes, call info, live
 * media and live commands, accept or decline incoming live media, and open or close the call
 * composer. Results are reported to EnrichedCallListener objects added through addListener.
 */
package oblafen.enrichedcall;

import android.os.Bundle;

import oblafen.BuddyService;

public interface EnrichedCallService extends BuddyService {

	public String sendTextNote(String sessionId, String note);
	public String sendVoiceNote(String sessionId, String note);
	public void sendCallInfo(String session_id, Bundle callInfo);
	public String sendLiveMedia(String session_id, String mediaType, String fullPath);
	public void handleIncomingLiveMedia(String sessionId, boolean accept);
	
	public void addListener(EnrichedCallListener listener);
	
	public void removeListener(EnrichedCallListener listener);

	public void openCallComposer(String sessionId);

	public void closeCallComposer(String sessionId);

	public String sendLiveCommand(String sessionId, String cmdId, String params);
}
