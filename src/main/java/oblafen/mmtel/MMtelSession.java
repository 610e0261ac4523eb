/*
 * Contract for a multimedia telephony call. It covers state and end-reason queries, mute and
 * speaker control, DTMF tones and call-forwarding flags. It also covers video offers, acceptance,
 * rejection and removal, along with codec queries, timing and statistics. Listeners are added or
 * removed to follow changes, and the integer constants below give the named values for states,
 * reasons, keys, media directions and health.
 */
package oblafen.mmtel;

import oblafen.OblafenException;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;

public interface MMtelSession {

	int STATE_INITIALIZING = 0;
	int STATE_ACTIVE = 1;

	int STATE_TERMINATED = 2;
	int STATE_EARLY_MEDIA = 3;

	int REASON_ENDED_MEDIA_TRANSPORT_NOT_AVAILABLE = -10;
	int REASON_ENDED_MEDIA_TIMEOUT = 10001;
	int REASON_ENDED_LINE_BUSY = 486;
	/**
	 * The offer states take the values 10 and 11, outside the 0 to 3 range of the basic states, so
	 * the two sets never collide.
	 */
	int STATE_ACTIVE_OFFER_SENT = 10;
	int STATE_ACTIVE_OFFER_RECEIVED = 11;

	/**
	 * Digits 0 to 9 map to their own values, and two non-digit keys follow at 10 and 11.
	 */
	int DTMF_KEY0 = 0;
	int DTMF_KEY1 = 1;
	int DTMF_KEY2 = 2;
	int DTMF_KEY3 = 3;
	int DTMF_KEY4 = 4;
	int DTMF_KEY5 = 5;
	int DTMF_KEY6 = 6;
	int DTMF_KEY7 = 7;
	int DTMF_KEY8 = 8;
	int DTMF_KEY9 = 9;
	int DTMF_KEY_S = 10;
	int DTMF_KEY_P = 11;

	/**
	 * Media directions read as two bits, where 1 is send and 2 is receive, so 3, send-receive, is
	 * both bits together.
	 */
	int MEDIA_NONE = 0;
	int MEDIA_SEND_ONLY = 1;
	int MEDIA_RECEIVE_ONLY = 2;
	int MEDIA_SEND_RECEIVE = 3;

	String CODEC_VP8 = "VP8/90000";
	String CODEC_H264 = "H264/90000";
	String CODEC_H263 = "H263/90000";

	String STAT_AUDIO_PACKET_LOSS_RATIO = "A_PacketLossRatio";
	/**
	 * Health values grow as quality worsens: 1 is fine, 2 is medium and 3 is poor.
	 */
	int CALL_HEALTH_FINE = 1;
	int CALL_HEALTH_MEDIUM = 2;
	int CALL_HEALTH_POOR = 3;

	String getSessionId();

	int getCallConnectionType();

	boolean isIncoming();

	boolean isMuteEnabled();

	void setMuteEnabled(boolean enableMute);

	boolean isSpeakerOn();

	void setSpeaker(boolean enableSpeaker);

	boolean isRemoteOnHold();

	String getRemoteURI();

	String getLocalURI();

	String getRemoteDisplayName();

	int getResponseStatusCode();

	void startDTMF(int digitId) throws OblafenException;

	void endDTMF() throws OblafenException;

	void addListener(MMtelSessionListener listener);

	void removeListener(MMtelSessionListener listener);

	int getState();

	int getEndReason();

	// Call Forwarded
	boolean isCallForwarded();

	void setCallForwarded(boolean forwarded);

	String getCallForwardedByFromUri();

	void setCallForwardedByFromUri(String from);

	void rejectVideoOffer();

	void acceptVideoOffer(VideoInHandle videoIn, VideoOut2 videoOut,
			boolean stereo) throws OblafenException;

	void offerVideo(VideoInHandle videoIn, VideoOut2 videoOut)
			throws OblafenException;

	void removeVideo();

	boolean isVideoActive();

	String[] getOfferedCodecs(boolean sdpRemote, String type);

	String getVideoCodec(boolean sdpRemote);

	String getAudioCodec(boolean sdpRemote);

	String getSubject();

	long getActiveTimestamp();
	
	long getDuration();

	boolean hasBeenActive();

	int getAudioMediaType();

	int getVideoMediaType();

	int getCallPrivacy();

	void setVideoOut(VideoOut2 videoOut);

	String getDebugStats();

	String getCallStatistic(String statname);

	int getCallHealth();
	
}
