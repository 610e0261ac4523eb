/*
 * Wraps one native telephony session and keeps a Java-side view of its state, hold flags, media,
 * call health and forwarding details, so that listeners can follow the call. Callbacks such as
 * onSessionEstablished, onVideoOffered or onSessionEnded update fields and then pass through
 * setStateAndNotify, which records the new state and notifies a snapshot of the listeners. Video
 * offers go out through TelephonyServiceImpl; outgoingOfferedMedia holds the offered bits until
 * onVideoStateUpdated compares them with the negotiated direction. Entering state 2 ends the
 * session: listeners are told, then cleanUp drops them and the video references. initSession must
 * run before anything that uses telephonyService.
 */
package com.meldevo.oblafen.mmtel;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.TextUtils;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;
import com.meldevo.media.WaveOut;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.telephony.TelephonyServiceImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;

public class MMtelSessionImpl
implements MMtelSession
{
	/**
	 * Compared against responseAltType in getResponseStatusCode; with this value and status 380
	 * the reported code becomes 1*1000+380 = 1380.
	 */
	public static final int ALT_EMERGENCY = 1;
	
	/**
	 * Hold the VideoIn and VideoOut objects taken from the caller's handles; they are set to null
	 * when video is removed, rejected or the session ends.
	 */
	Object videoIn = null;
	Object videoOut = null;

	private TelephonyServiceImpl telephonyService;
	private BuddyListServiceImpl buddyListService;
	
	/**
	 * -1 means no code has been recorded yet; onSessionEnded relies on this to keep a code stored
	 * earlier by onSessionFailed.
	 */
	private int failureStatusCode = -1;
	private int endReason = -1;
	private boolean incoming = true;
	private boolean hadAudio = false;
	/**
	 * -1 until a connection type is read in onSessionEstablished, or in onSessionEnded when the
	 * call never got that far.
	 */
	private int callConnectionType = -1;
	private String localUri;
	private Uri forcedRemoteUri;
	private String forcedDisplayName;
	private String[] properties;
	private long historyEntryRowId = 0;
	
	private final ArrayList<MMtelSessionListener> listeners = new ArrayList<MMtelSessionListener>(4);
	/**
	 * -1 means not active; it is reset to -1 on every failure, end or cancel path, and
	 * onSessionEstablished only fills it in if it is still zero or below.
	 */
	private long activeTimestamp = -1;
	/**
	 * Values used by the code: 0 initial, 1 established, 2 ended, 3 early media, 10 outgoing video
	 * offer pending, 11 incoming video offer pending.
	 */
	private int state = 0;
	/**
	 * Bit mask built in offerVideo (1 = video input, 2 = video output), later compared in
	 * onVideoStateUpdated with the negotiated direction.
	 */
	private int outgoingOfferedMedia;
	
	private long peer;

	private long callEstablishmentTs;
	
	/**
	 * 1 means no loss, 2 means video packet loss was seen, 3 means audio in/out loss was reported;
	 * listeners are only told when the value changes.
	 */
	private int callHealth = 1;
	private ToneGenerator toneGenerator;
	/**
	 * Stored by onMarkCallAlt and folded into the response status code when the failure code is
	 * 380.
	 */
	private int responseAltType = 0;

	private boolean hasBeenActived;

	private boolean hasBeenAcceptedAsCsCall;

	private boolean hasBeenForwarded;

	private String forwardedToFromUri;


	private boolean isInitiatedAsVideoCall;
	
	private String audioPacketLossRation;
	
	private long startCallTime = -1;

	private boolean isOnHold;
	private boolean isRemoteOnHold;
	private boolean isHoldPending;
	
	public static native boolean nativeInit();

	private MMtelSessionImpl()
	{
	}

	/**
	 * telephonyService must be assigned before getVideoMediaType runs, because that call queries
	 * it by session id; a session with no id yet reports type 0 and is not marked as a video call.
	 */
	public void initSession(boolean isIncoming, BuddyListServiceImpl buddyListService, TelephonyServiceImpl telephonyService)
	{
		Log.debug("MMtelSessionImpl: initSession");

		incoming = isIncoming;
		this.buddyListService = buddyListService;
		this.telephonyService = telephonyService;
		startCallTime = System.currentTimeMillis();
		
		if(getVideoMediaType() != 0){
			this.isInitiatedAsVideoCall = true;
		}
		
	}

	/**
	 * Releases the native side of the session when the object is collected.
	 */
	@Override
	protected void finalize()
	{
		nativeDelete();
	}

	public boolean isInitiatedAsVideoCall(){
		return this.isInitiatedAsVideoCall;
	}
	
	public void initProperties(String [] properties){
		this.properties = properties;
	}

	/**
	 * Linear scan with exact string equality; a null property or a null list gives false.
	 */
	public boolean hasProperty(String property){
		if((this.properties != null)&&(property != null)){
			for(String str : properties){
				if(property.equals(str)){
					return true;
				}
			}
		}
		
		return false;
	}

	public void setHistoryRowId(long rowId){
		this.historyEntryRowId = rowId;
	}
	
	public void setAcceptedAsCsCall(){
		this.hasBeenAcceptedAsCsCall = true;
	}
	
	public boolean isAcceptedAsCsCall(){
		return this.hasBeenAcceptedAsCsCall;
	}
	
	public long getHistoryRowId(){
		return this.historyEntryRowId;
	}
	
	/**
	 * Copies the listeners under the lock so that callbacks can add or remove listeners while the
	 * copy is iterated without disturbing the loop.
	 */
	private synchronized MMtelSessionListener[] getListenersArray()
	{
		return listeners.toArray(new MMtelSessionListener[0]);
	}

	public String getSessionId()
	{
		return nativeGetSessionId();
	}

	public void setForcedRemoteUri(Uri uri)
	{
		Log.debug("MMtelSessionImpl: setForcedRemoteUri: ", uri);
		forcedRemoteUri = uri;
	}

	public void setForcedDisplayName(String displayName)
	{
		Log.debug("MMtelSessionImpl: forcedDisplayName: ", displayName);
		forcedDisplayName = displayName;
	}

	/**
	 * The field update runs under the object lock, but listeners are called outside it. A listener
	 * that throws is logged and the next one still runs. cleanUp runs last, so listeners still
	 * observe state 2 before they are cleared.
	 */
	private void setStateAndNotify(int estate)
	{
		synchronized (this)
		{
			// Leaving the "video offered" state clears the pending offer
			if ((state == 10) && (this.state != estate))
			{
				outgoingOfferedMedia = 0;
			}
			state = estate;
			Log.info("MMtelSessionImpl: setStateAndNotify: state=", state);
			if(estate == 2){
				// Once the session ends, the video input reference is dropped before listeners run.
				// cleanUp handles the detaching and dropping of the output.
				this.videoIn = null;
				
			}
		}

		MMtelSessionListener[] listeners = getListenersArray();
		int listenerCount= listeners.length;
		for (int i = 0; i < listenerCount; ++i)
		{
			MMtelSessionListener listener = listeners[i];
			try
			{
				listener.onSessionStateChanged(this, estate);
			}
			catch (Throwable e)
			{
				Log.logException(e, "MMtelSessionImpl: EXCEPTION IN LISTENER");
			}
		}

		if (estate == 2)
			cleanUp();
	}

	public boolean hasBeenActive()
	{
		return hasBeenActived;
	}

	public void setHasBeenActived(boolean b)
	{
		hasBeenActived = b;
	}

	public long getActiveTimestamp()
	{
		return activeTimestamp;
	}

	/**
	 * Negative timestamps are ignored. A valid value also resets startCallTime, so
	 * getStartCallTimestamp follows the activation time rather than the time initSession ran.
	 */
	public void setActiveTimestamp(long timestamp){
		if(timestamp >= 0){
			this.activeTimestamp = timestamp;
			startCallTime = timestamp;
		}
	}
	
	public long getStartCallTimestamp()
	{
		return startCallTime;
	}

	public int getState()
	{
		return state;
	}

	public int getCallConnectionType()
	{
		return callConnectionType;
	}
	
	public boolean isIncoming()
	{
		return incoming;
	}

	/**
	 * Duplicate registrations are ignored, so each listener gets one callback per event.
	 */
	public synchronized void addListener(MMtelSessionListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	public synchronized void removeListener(MMtelSessionListener listener)
	{
		listeners.remove(listener);
	}
	/**
	 * A forced URI overrides whatever the native session reports.
	 */
	public String getRemoteURI()
	{
		if (forcedRemoteUri != null)
			return forcedRemoteUri.getUriString();
		else
			return nativeGetRemoteURI();
	}
	/**
	 * The native value is cached after its first non-null read; a null result is fetched again on
	 * the next call.
	 */
	public String getLocalURI()
	{
		if (localUri == null)
			localUri = nativeGetLocalURI();
		Log.debug("MMtelSessionImpl: localUri=", localUri);
		return localUri;
	}
	
	/**
	 * Precedence is forcedRemoteUri first, even when its displayName is null, then
	 * forcedDisplayName, then the native name.
	 */
	public String getRemoteDisplayName()
	{
		if (forcedRemoteUri != null)
			return forcedRemoteUri.displayName;
		if(forcedDisplayName != null)
			return forcedDisplayName;
		return nativeGetRemoteDisplayName();
	}

	/**
	 * Builds the offered mask from whichever handles resolve. For example, input only gives 1 and
	 * both give 3. If neither handle resolves, the call returns without any change. The mask is
	 * stored before the offer is sent and before the state moves to 10, so that
	 * onVideoStateUpdated can compare against it.
	 */
	public void offerVideo(VideoInHandle videoInHandle, VideoOut2 videoOutHandle)
	{
		Log.debug("MMtelSessionImpl: offerVideo");
		VideoIn videoIn = VideoWrapper.getVideoIn(videoInHandle);
		VideoOut videoOut = VideoWrapper.getVideoOut(videoOutHandle);
		if((videoIn == null) && (videoOut== null))
		{
			return;
		}
		
		int offeredMedia = 0;
		if (videoIn != null)
		{
			offeredMedia |= 1;
		}
		if (videoOut != null)
		{
			offeredMedia |= 2;
		}
		this.videoIn = videoIn;

		outgoingOfferedMedia = offeredMedia;
		telephonyService.offerVideo(getSessionId(),offeredMedia);
		if (videoOut != null){
			setVideoOut(videoOutHandle);
		}
		setStateAndNotify(10);
	}

	/**
	 * If audio has direction 0, dropping video would leave no media, so the whole call is hung up
	 * instead. Otherwise the action depends on the state: state 10 cancels our own offer, state 11
	 * rejects the peer's offer, and any other state removes video. In state 11, rejectVideoOffer
	 * already moves to state 1, so listeners see state 1 twice on that path.
	 */
	public void removeVideo()
	{
		int audioMedia = nativeGetMediaDirection("audio");
		int videoMedia = nativeGetMediaDirection("video");
		Log.debug("MMtelSessionImpl: removeVideo: audioMedia=",
				audioMedia, ", videoMedia=", videoMedia);
		if (audioMedia == 0)
		{
			telephonyService.hangUpCallWithId(getSessionId());
		}
		else
		{
			this.videoIn = null;
			
			switch (state)
			{
				case 10:
					telephonyService.cancelOutgoingOffer(getSessionId());
					break;
					
				case 11:
					rejectVideoOffer();
					break;
					
				default:
					telephonyService.removeVideo(getSessionId());
					break;
			}
			setStateAndNotify(1);
		}
	}

	/**
	 * Video references are attached before answering. In state 0 the call is not yet established,
	 * so it is answered rather than upgraded. A refused upgrade throws OblafenException(-1) and
	 * leaves the state unchanged, though the output is already set.
	 */
	public void acceptVideoOffer(VideoInHandle videoInHandle, VideoOut2 videoOutHandle, boolean isIncomingCall) throws OblafenException
	{
		Log.debug("MMtelSessionImpl: acceptVideoOffer: state=", getState());
		this.videoIn = VideoWrapper.getVideoIn(videoInHandle);
		setVideoOut(videoOutHandle);
		
		if (getState() == 0){
			telephonyService.answerCall(isIncomingCall,false);
		}else{
			if (!telephonyService.acceptVideoOffer(getSessionId()))
			{
				throw new OblafenException(-1);
			}
		}
		
		setStateAndNotify(1);
	}

	/**
	 * Only an incoming offer pending in state 11 returns the session to state 1; in any other
	 * state the rejection is sent but the state stays.
	 */
	public void rejectVideoOffer()
	{
		Log.debug("MMtelSessionImpl: rejectVideoOffer");
		telephonyService.rejectVideoOffer(getSessionId());
		if (state == 11){
			setStateAndNotify(1);
		}
	}

	/**
	 * Example: failure 380 with alt type 1 returns 1380; with alt type 0, or any other failure
	 * code, the raw code is returned, including -1 when nothing has been recorded.
	 */
	public int getResponseStatusCode()
	{
		if ( failureStatusCode == 380
				&& responseAltType > 0 )
		{
			return responseAltType * 1000 + failureStatusCode;
		}
		else
			return failureStatusCode;		
	}

	public int getEndReason()
	{
		return endReason;
	}

	public boolean isSpeakerOn()
	{
		return WaveOut.isSpeakerOn();
	}
	public void setSpeaker(boolean isEnabled)
	{
		Log.debug("MMtelSessionImpl: setSpeaker: isEnabled=", isEnabled);
		nativeSetSpeakerMode(isEnabled);
	}

	/**
	 * An empty or null session id skips the service query and reports 0, meaning no video.
	 */
	public int getVideoMediaType()
	{
		int videoMediaType = 0;
		
		if(!TextUtils.isEmpty(getSessionId())){
			videoMediaType = telephonyService.getVideoDirectionById(getSessionId());
		}
		
		Log.debug("MMtelSessionImpl: getVideoMediaType: Video Media Type = ", videoMediaType);
		return videoMediaType;
	}

	public int getAudioMediaType()
	{
		return nativeGetMediaDirection("audio");
	}
	
	public boolean isVideoActive(){
		return (getVideoMediaType() != 0);
	}

	/**
	 * Compares by reference, so passing the same VideoOut again sends nothing; null is forwarded
	 * with a null class to detach output.
	 */
	public void setVideoOut(VideoOut2 videoOutHandle)
	{
		VideoOut videoOut = VideoWrapper.getVideoOut(videoOutHandle);
		Log.debug("MMtelSessionImpl: setVideoOut: videoOut=", videoOut);
		if (this.videoOut == videoOut)
		{
			Log.debug("MMtelSessionImpl: setVideoOut: ignored");
			return;
		}
		this.videoOut = videoOut;
		telephonyService.setVideoOut(getSessionId(),videoOut, videoOut != null ? videoOut.getClass() : null);
	}

	/**
	 * Runs only after the end-state listeners have been called; clearing the list here stops later
	 * callbacks from reaching them.
	 */
	private void cleanUp()
	{
		listeners.clear();
		videoIn = null;
		cleanUpVideoOut();
	}
	/**
	 * A failure while detaching the surface is printed and the reference is still dropped.
	 */
	private void cleanUpVideoOut()
	{
		if (videoOut != null)
		{
			if(videoOut instanceof VideoOut){
				try {
					((VideoOut)videoOut).detachSurface();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			videoOut = null;
		}
	}

	public boolean isMuteEnabled()
	{
		boolean result = nativeGetMute();
		Log.debug("MMtelSessionImpl: isMuteEnabled: ", result);
		return result;
	}

	public boolean isOnHold()
	{
		return isOnHold;
	}

	public boolean isRemoteOnHold()
	{
		Log.debug("MMtelSessionImpl: isRemoteOnHold: ", isRemoteOnHold);
		return isRemoteOnHold;
	}
	
	public void setMuteEnabled(boolean flag)
	{
		Log.debug("MMtelSessionImpl: setMuteEnabled: isEnabled=", flag);
		nativeSetMute(flag);
	}
	
	public int getCallHealth(){
		return callHealth;
	}
	
	public String getAudioCodec(boolean isOutgoing){
		return getCodec(isOutgoing, "audio");
	}
	
	public String getVideoCodec(boolean isOutgoing){
		return getCodec(isOutgoing, "video");
	}
	
	private String getCodec(boolean isOutgoing, String media) {
		String codecName = nativeGetCodec(isOutgoing, media);
		Log.debug("MMtelSessionImpl: getCodec: type=", media,
				", isOutgoing=", isOutgoing, ", codec=", codecName);
		return codecName;
	}

	/**
	 * DTMF is only allowed on a live session; state 0 or 2 raises OblafenException(5) before any
	 * native call.
	 */
	public void startDTMF(int key) throws OblafenException
	{
		if((state == 0) || (state == 2))
		{
			throw new OblafenException(5);			
		}
		Log.debug("MMtelSessionImpl: startDTMF: dtmf=", key);
		nativeStartDTMF(key);
	}
	
	public void endDTMF() throws OblafenException
	{
		if((state == 0) || (state == 2))
		{
			throw new OblafenException(5);			
		}
		Log.debug("MMtelSessionImpl: endDTMF");
		nativeEndDTMF();
	}

	/**
	 * Runs only if the call had or has audio; failures from the buddy list service are printed and
	 * do not affect the call.
	 */
	private void triggerServiceDiscovery(boolean hasVideo, boolean triggeredByCallback)
	{
		if (hadAudio || getAudioMediaType() != 0)
		{
			try
			{
				if (buddyListService != null)
				{
			        String remoteUri = getRemoteURI();
			        buddyListService.discoverServiceCapsForMMTelCall(remoteUri);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public String[] getOfferedCodecs(boolean isOutgoing, String type) {
		return nativeGetOfferedCodecs(isOutgoing, type);
	}

	public void addParticipant(String uri){
		Log.debug("MMtelSessionImpl: addParticipant: remoteUri=", uri);
		nativeAddParticipant(uri);
	}
	
	public void removeParticipant(String uri){
		Log.debug("MMtelSessionImpl: addParticipant: remoteUri=", uri);
		nativeRemoveParticipant(uri);
	}
	
	public List<Uri> getParticipants(){
		return null;
	}
	
	public int getCallPrivacy(){
		return nativeGetCallPrivacy();
	}
	
	public boolean isInitiator()
	{
		return false;
	}
	
	// native
	private native String[] nativeGetOfferedCodecs(boolean isOutgoing, String type);
	private native String nativeGetSessionId();
	private native String nativeGetRemoteURI();
	private native String nativeGetRemoteDisplayName();
	private native String nativeGetLocalURI();
	private native void nativeSetSpeakerMode(boolean isSpeaker);
	private native void nativeStartDTMF(int key);
	private native void nativeEndDTMF();
	private native boolean nativeGetMute();
	private native void nativeSetMute(boolean flag);
	private native String nativeGetDebugStats();
	private native int nativeGetMediaDirection(String mediaType);
	private native String nativeGetCodec(boolean isOutgoing, String media);
	private native void nativeDelete();
	private native void nativeAddParticipant(String uri);
	private native void nativeRemoveParticipant(String uri);
	private native int nativeGetCallPrivacy();
	
	private native String nativeGetCallSubject();

	// Callbacks
	public void onSessionEstablished(Context context, int audioMediaType, int videoMediaType)
	{
		Log.debug("MMtelSessionImpl: onSessionEstablished: videoMediaType=", videoMediaType, " localUri =", getLocalURI());
		
		hasBeenActived = true;
		
		if(activeTimestamp <=0) activeTimestamp = System.currentTimeMillis();
		callEstablishmentTs = System.currentTimeMillis();
		startCallTime = activeTimestamp;
		
		this.hadAudio = audioMediaType != 0;
		callConnectionType = NetworkAccessHelper.getConnectionType(context);
		triggerServiceDiscovery(false, false);
		setStateAndNotify(1);
	}

	/**
	 * Unlike onSessionEnded, this always overwrites the stored code and reason.
	 */
	public void onSessionFailed(int failureStatusCode, int endReason)
	{
		Log.debug("MMtelSessionImpl: onSessionFailed: endReason=", endReason, ", statusCode="+failureStatusCode);
		this.failureStatusCode = failureStatusCode;
		this.endReason = endReason;
		activeTimestamp = -1;
		setStateAndNotify(2);
	}

	/**
	 * The first recorded code and reason are kept: if onSessionFailed stored them, a later end
	 * callback with different values does not replace them.
	 */
	public void onSessionEnded(Context context, int failureStatusCode, int endReason)
	{
		Log.debug("MMtelSessionImpl: onSessionEnded: endReason=", endReason, ", statusCode=", failureStatusCode);
		if(this.failureStatusCode == -1){
			this.failureStatusCode  = failureStatusCode;
		}
		if(this.endReason == -1){
			this.endReason = endReason;
		}
		activeTimestamp = -1;
		if(callConnectionType == -1){
			callConnectionType = NetworkAccessHelper.getConnectionType(context);
		}
		
		setStateAndNotify(2);
	}

	public void onSessionHasEarlyMedia()
	{
		Log.debug("MMtelSessionImpl: onSessionHasEarlyMedia");
		setStateAndNotify(3);
	}
	
	private void onSessionCanceled() {
		Log.debug("MMtelSessionImpl: onSessionCanceled");
		activeTimestamp = -1;
		setStateAndNotify(2);
	}
	
	/**
	 * The state change goes to listeners first, then the separate accepted event.
	 */
	public void onVideoAccepted()
	{
		Log.debug("MMtelSessionImpl: onVideoAccepted");
		setStateAndNotify(1);
		MMtelSessionListener[] listeners = getListenersArray();
		for (MMtelSessionListener listen : listeners)
		{
			try
			{
				listen.onVideoAccepted(this);
			}
			catch(Throwable t){
				Log.debug("MMtelSessionImpl: onVideoAccepted: EXCEPTION IN LISTENER", t);
			}
		}
	}

	/**
	 * In state 10, an exact match between the negotiated direction and the offered mask counts as
	 * accepted. For example, offered 3 and negotiated 3 is accepted, while offered 3 and
	 * negotiated 1 is rejected. In state 11 the session simply returns to 1.
	 */
	public void onVideoStateUpdated(){

		if( state == 10){
			if(getVideoMediaType() == outgoingOfferedMedia){
				onVideoAccepted();
			}else{
				onVideoRejected();
			}
		}else if(state == 11){
			setStateAndNotify(1);
		}else{
			Log.info("MMtelSessionImpl: onVideoDirectionUpdated: unexpected state ",state);
		}
	}
	
	/**
	 * Only stored; it takes effect when getResponseStatusCode is read.
	 */
	public void onMarkCallAlt(int altType){
		responseAltType = altType;
	}
	
	/**
	 * Drops the input reference before notifying, so listeners never see a stale input for a
	 * rejected offer.
	 */
	public void onVideoRejected()
	{
		Log.debug("MMtelSessionImpl: onVideoRejected");
		videoIn = null;
		setStateAndNotify(1);
		MMtelSessionListener[] listeners = getListenersArray();
		for (MMtelSessionListener listen : listeners)
		{
			try
			{
				listen.onVideoRejected(this);
			}
			catch(Throwable t){
				Log.debug("MMtelSessionImpl: onVideoRejected: EXCEPTION IN LISTENER", t);
			}
		}
	}

	public void onVideoOffered(int direction)
	{
		Log.debug("MMtelSessionImpl: onVideoOffered: direction=" + direction);
		setStateAndNotify(11);
		MMtelSessionListener[] listeners = getListenersArray();
		for (MMtelSessionListener listen : listeners)
		{
			try
			{
				listen.onVideoOffered(this, direction);
			}catch(Throwable t){
				Log.debug("MMtelSessionImpl: onVideoOffered: EXCEPTION IN LISTENER", t);
			}

		}
	}

	/**
	 * The output reference is dropped here, but the state only changes when an offer was pending
	 * (10 or 11); an established call stays in its current state.
	 */
	public void onVideoRemoved(int videoDirection)
	{
		Log.debug("MMtelSessionImpl: onVideoRemoved: videoDirection=", videoDirection);
		videoOut = null;
		if ((state == 11)
				||(state == 10))
		{
			setStateAndNotify(1);
		}
		MMtelSessionListener[] listeners = getListenersArray();
		for (MMtelSessionListener listen : listeners)
		{
	        try
	        {
		        listen.onVideoRemoved(this, videoDirection);
			}
	        catch(Throwable t){
	        	Log.debug("MMtelSessionImpl: onVideoRemoved: EXCEPTION IN LISTENER", t);
	        }
		}
	}
	
	/**
	 * A combined in/out loss of 0 sets health 1 and any positive loss sets 3; the packetLoss
	 * argument is not used.
	 */
	private void onCallHealth(String callId, int inLoss,
			int outLoss, int packetLoss)
	{
		try
		{
			int totalLoss = inLoss + outLoss;

			if (totalLoss == 0)
				setCallHealth(1);
			else if (totalLoss > 0)
				setCallHealth(3);				
		}
		catch(Throwable t){ t.printStackTrace(); }
	}
	
	
	/**
	 * Unchanged values return early, so repeated reports of the same health do not flood
	 * listeners.
	 */
	private void setCallHealth(int callHealth){
		if(callHealth == this.callHealth){
			return;
		}
		this.callHealth = callHealth;
		Log.debug("MMtelSession: setCallHealth: callHealth=", this.callHealth);
		MMtelSessionListener[] listeners = getListenersArray();
		for (MMtelSessionListener l : listeners)
		{
			try
			{
				l.onCallHealthChanged(this, this.callHealth);
			}catch(Throwable e){
				e.printStackTrace();
			}

		}
	}
	
	
	/**
	 * Only moves health from 1 to 2, so an existing level of 3 is never lowered by a video loss
	 * report.
	 */
	private void onVideoPacketLoss() {
		try
		{
			if(this.getCallHealth() == 1){
				setCallHealth(Math.max(getCallHealth(),2));
			}
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * For local hold, listeners are notified only when the flag actually flips, and any pending
	 * hold request is cleared. The flags change under the lock, but notification happens outside
	 * it.
	 */
	public void onCallHold(boolean isOnHold, boolean isRemote)
	{
		try
		{
			// Remote hold updates always notify listeners
			boolean changed = true;
			Log.debug("MMtelSessionImpl: onCallHold: isOnHold=",isOnHold,", isRemote=",isRemote);
			synchronized (this)
			{
				if (isRemote)
				{
					isRemoteOnHold = isOnHold;
				}else{
					changed = isOnHold != this.isOnHold;
					this.isOnHold = isOnHold;
					isHoldPending = false;
				}
			}
			if (changed)
				fireCallPropertiesChangedEvent();
		}
		catch(Throwable t){ t.printStackTrace(); }
	}
	
	
	public String getDebugStats()
	{
		return nativeGetDebugStats();
	}
	
	

	public void fireCallPropertiesChangedEvent()
	{
		MMtelSessionListener[] listeners = getListenersArray();
		for (MMtelSessionListener listen : listeners)
		{
			try
			{
				listen.onCallPropertiesChanged();
			}
			catch(Throwable t){
				t.printStackTrace();
			}
		}
	}
	
	private void onMediaTimeout(String type)
	{
		Log.debug("MMtelSessionImpl: onMediaTimeout: mediaType=",type);
	}

	
	/**
	 * The tone generator is created on first use on the DTMF stream at volume 50 and reused
	 * afterwards. The float duration is truncated to whole milliseconds, and codes with no tone
	 * mapping are ignored.
	 */
	private void onDTMFReceived(int dtmf, boolean end, int volume, float duration)
	{
		try{
			Log.debug("MMtelSessionImpl: onDTMFReceived: dtmf=", dtmf, ", duration=", duration);
			if(toneGenerator == null)
			{
				toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
			}
			int tone = getToneType(dtmf);
			if ( tone > -1 )
			{
				toneGenerator.startTone(tone, (int)duration);
			}
		}
		 catch(Throwable t) {
			t.printStackTrace();
		 }
		 
	}
	
	private void onParticipantStateChanged(String uri, String displayName,int participant){
		try{
			Log.debug("MMtelSessionImpl: onParticipantStateChanged: uri=",uri , 
					", displayName=", displayName, ", event=",participant);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	public String getSubject()
	{
		String subject = nativeGetCallSubject();
		Log.debug("MMtelSessionImpl: getSubject: subject=", subject);
		return subject;
	}

	/**
	 * Whole seconds since establishment, rounded down. For example, 125900 ms elapsed gives 125.
	 * Before establishment the result is 0.
	 */
	public long getDuration()
	{
		long duration = 0;

		if(this.callEstablishmentTs > 0){
			duration = (System.currentTimeMillis() - this.callEstablishmentTs)/1000;
		}
		Log.debug("MMtelSessionImpl: getDuration: duration=", duration);
		return duration;
	}

	/**
	 * The audio loss ratio uses the locally held value when one is present; every other name, or a
	 * missing local value, goes to the telephony service.
	 */
	public String getCallStatistic(String name)
	{
		if ("A_PacketLossRatio".equals(name))
		{
			if (audioPacketLossRation == null)
				return telephonyService.getCallStatistic(getSessionId(), name);
			return audioPacketLossRation;
		}
		return telephonyService.getCallStatistic(getSessionId(), name);
	}
	
	public boolean isCallForwarded()
	{
		Log.debug("MMtelSessionImpl: onCallForwarded: isCallForwarded=",hasBeenForwarded);
		return this.hasBeenForwarded;
	}

	public String getCallForwardedByFromUri()
	{
		Log.debug("MMtelSessionImpl: onCallForwarded: forwardedToFromUri=",forwardedToFromUri);
		return this.forwardedToFromUri;
	}

	public void setCallForwarded(boolean isCallForwarded){
		this.hasBeenForwarded = isCallForwarded;
	}
	
	public void setCallForwardedByFromUri(String forwardedToFromUri){
		this.forwardedToFromUri = forwardedToFromUri;
	}
	
	/**
	 * Forwarding data is stored before listeners are called, so isCallForwarded and
	 * getCallForwardedByFromUri already return the new values inside their callbacks.
	 */
	public void onCallForwarded(String callId, String forwardedToFromUri)
	{
		Log.debug("MMtelSessionImpl: onCallForwarded: callId=",  callId, 
				", forwardedToFromUri=", forwardedToFromUri );
		this.hasBeenForwarded = true;
		this.forwardedToFromUri = forwardedToFromUri;
		MMtelSessionListener[] listeners = getListenersArray();
		Log.debug("MMtelSessionImpl: onCallForwarded: array.length=", listeners.length);
		for (MMtelSessionListener listen : listeners)
		{
			try
			{
				Log.debug("MMtelSessionImpl: onCallForwarded: listener=", listen.toString());
				listen.onCallForwarded(callId,forwardedToFromUri);
			}
			catch(Throwable t){
				Log.debug("MMtelSessionImpl: onCallForwarded: EXCEPTION IN LISTENER", t);
			}
		}

	}

	/**
	 * Digits 0 to 9 map to their tones, 10 maps to star and 11 to pound; any other code gives -1,
	 * which onDTMFReceived treats as no tone.
	 */
	private int getToneType(int dtmf)
	{
		int res = -1;
		switch(dtmf)
		{
		case 0:
			res = ToneGenerator.TONE_DTMF_0;
			break;
		case 1:
			res = ToneGenerator.TONE_DTMF_1;
			break;
		case 2:
			res = ToneGenerator.TONE_DTMF_2;
			break;
		case 3:
			res = ToneGenerator.TONE_DTMF_3;
			break;
		case 4:
			res = ToneGenerator.TONE_DTMF_4;
			break;
		case 5:
			res = ToneGenerator.TONE_DTMF_5;
			break;
		case 6:
			res = ToneGenerator.TONE_DTMF_6;
			break;
		case 7:
			res = ToneGenerator.TONE_DTMF_7;
			break;
		case 8:
			res = ToneGenerator.TONE_DTMF_8;
			break;
		case 9:
			res = ToneGenerator.TONE_DTMF_9;
			break;
		case 10:
			res = ToneGenerator.TONE_DTMF_S;
			break;
		case 11:
			res = ToneGenerator.TONE_DTMF_P;
			break;
		default:
			res = -1;
		}
		
		return res; 
	}

	// Raw statistics callback from native code; not evaluated
	private void onCallHealthRaw(String callId, int rxPackets, float jitter,
			int txPackets, boolean isVideo) {
	}
	
}
