package oblafen.videoshare;

import oblafen.BuddyService;
import oblafen.OblafenException;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;

/**
 * One-way video share beside a call, given out by getService("videoshare").
 */
public interface VideoShareService extends BuddyService {

	void addVideoShareListener(VideoShareListener listener);

	void removeVideoShareListener(VideoShareListener listener);

	void acceptIncoming(VideoOut2 videoOut) throws OblafenException;

	void rejectIncoming();

	void setVideoOut(VideoOut2 videoOut);

	int getIncomingState();

	int getOutgoingState();

	String getRemoteUri();

	void startOutgoing(String uri, VideoInHandle videoIn) throws OblafenException;

	int getCallHealth();

	String getVideoCodec(boolean isIncoming);

	void endCall();

	void stopOutgoing();

	int getEndReason(boolean isOutgoing);

	boolean startLocalRecording(String fileName);

	void stopLocalRecording();

	boolean isLocalRecording();

	boolean isRemoteRecording();

	void stopRemoteRecording();

	String getName();
}
