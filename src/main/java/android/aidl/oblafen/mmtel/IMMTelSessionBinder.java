/*
 * Exposes one local MMtelSession to other processes through the IMMTelSession binder interface.
 * Most calls pass straight through to the session. The video calls receive only presence flags and
 * fill in this process's current VideoIn or VideoOut instances before calling the session. At
 * construction a MMTelSessionListenerImpl is registered on the session, and each event it receives
 * is fanned out to the remote IMMTelSessionListener objects held in sessionListeners. That list is
 * shared between the binder threads that add and remove listeners and the threads that deliver
 * events, so every access to it goes through this object's lock.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.oblafen.BinderListeners;
import android.aidl.oblafen.IOblafenException;
import android.os.DeadObjectException;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.mmtel.VideoWrapper;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;

/**
 * Service side of the IMMTelSession AIDL interface: forwards each remote call to one local
 * MMtelSession and relays that session's events to remote listeners. OblafenException never crosses
 * the binder as a throw; it is returned as an IOblafenException, and null means success.
 */
public class IMMTelSessionBinder extends IMMTelSession$Stub
{
	/**
	 * The session that every call is forwarded to; it is fixed for the life of this binder, which
	 * also registers itself as the session's listener in the constructor.
	 */
	final MMtelSession session;
	
	public IMMTelSessionBinder(MMtelSession session)
	{
		this.session = session;
		// Registered here and not removed anywhere in this class, so session events flow as soon
		// as the binder exists; until a remote addListener arrives they reach an empty list and
		// are dropped.
		session.addListener(new MMTelSessionListenerImpl());
	}
	
	/**
	 * Only flags arrive over the binder, so the video objects come from this process. For example,
	 * hasVideoIn=true with hasVideoOut=false gives the session a wrapper holding
	 * VideoIn.getCurrentInstance() and a null out wrapper, because a false flag yields null rather
	 * than an empty wrapper.
	 */
	@Override
	public IOblafenException acceptVideoOffer(boolean hasVideoIn, boolean hasVideoOut, boolean unsafeMode) 
	{
		VideoWrapper videoInWrapper = null;
		if (hasVideoIn)
		{
			videoInWrapper = new VideoWrapper();
			videoInWrapper.videoIn = VideoIn.getCurrentInstance();
		}
		VideoWrapper videoOutWrapper = null;
		if (hasVideoOut)
		{
			videoOutWrapper = new VideoWrapper();
			videoOutWrapper.videoOut = VideoOut.getCurrentInstance();
		}
		try {
			session.acceptVideoOffer(videoInWrapper, videoOutWrapper, unsafeMode);
		} catch (OblafenException e) {
			e.printStackTrace();
			// Returned rather than thrown so the client proxy can rethrow it as a OblafenException
			// on its side.
			return new IOblafenException(e);
		}
		return null;
	}

	/**
	 * This getter and the plain getters and setters below pass straight through to the session, so
	 * their values and side effects are the session's own.
	 */
	@Override
	public String getSessionId() 
	{
		return session.getSessionId();
	
	}

	@Override
	public long getActiveTimestamp() 
	{
		return session.getActiveTimestamp();
	}

	@Override
	public String getRemoteURI() 
	{
		return session.getRemoteURI();
	}

	@Override
	public String getLocalURI() 
	{
		return session.getLocalURI();
	}

	@Override
	public int getResponseStatusCode() 
	{
		return session.getResponseStatusCode();
	}

	@Override
	public int getCallHealth() 
	{
		return session.getCallHealth();
	}

	@Override
	public int getState() 
	{
		return session.getState();
	}

	@Override
	public int getVideoMediaType() 
	{
		return session.getVideoMediaType();
	}

	@Override
	public boolean isIncoming() 
	{
		return session.isIncoming();
	}

	@Override
	public boolean isSpeakerOn() 
	{
		return session.isSpeakerOn();
	}

	@Override
	public boolean isVideoActive() 
	{
		return session.isVideoActive();
	}

	/**
	 * Builds its wrappers the same way as acceptVideoOffer, so a false flag leaves that direction
	 * null, and session failure comes back as the returned IOblafenException.
	 */
	@Override
	public IOblafenException offerVideo(boolean hasVideoIn, boolean hasVideoOut) 
	{
		VideoWrapper videoInWrapper = null;
		if (hasVideoIn)
		{
			videoInWrapper = new VideoWrapper();
			videoInWrapper.videoIn = VideoIn.getCurrentInstance();
		}
		VideoWrapper videoOutWrapper = null;
		if (hasVideoOut)
		{
			videoOutWrapper = new VideoWrapper();
			videoOutWrapper.videoOut = VideoOut.getCurrentInstance();
		}
		try {
			session.offerVideo(videoInWrapper, videoOutWrapper);
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
		return null;
	}

	@Override
	public void rejectVideoOffer() 
	{
		session.rejectVideoOffer();
	}
	

	@Override
	public void removeVideo() 
	{
		session.removeVideo();
	}

	/**
	 * Remote listeners to notify, guarded by this object's lock, which addListener, removeListener
	 * and getListeners all take.
	 */
	private final ArrayList<IMMTelSessionListener> sessionListeners = new ArrayList<IMMTelSessionListener>(3);
	/**
	 * Copies the list under the lock so dispatch can iterate without holding it and can call
	 * removeListener mid-loop without a ConcurrentModificationException; an empty list gives a
	 * zero-length array.
	 */
	final synchronized IMMTelSessionListener[] getListeners()
	{
		return sessionListeners.toArray(new IMMTelSessionListener[sessionListeners.size()]);
	}
	@Override
	public synchronized void addListener(IMMTelSessionListener listener) 
	{
		// Membership is decided by BinderListeners.indexOf, so adding a listener it already
		// matches does nothing instead of creating a duplicate that would get each event twice.
		if (BinderListeners.indexOf(sessionListeners, listener) < 0)
			sessionListeners.add(listener);
	}

	@Override
	public synchronized void removeListener(IMMTelSessionListener listener) 
	{
		// An unknown listener is ignored; removing only the first match is enough because
		// addListener keeps out entries that indexOf would match.
		int index = BinderListeners.indexOf(sessionListeners, listener);
		if (index >= 0)
			sessionListeners.remove(index);
	}

	@Override
	public void setSpeaker(boolean on) 
	{
		session.setSpeaker(on);
	}

	/**
	 * Takes no argument: the session receives a wrapper around VideoOut.getCurrentInstance() every
	 * time.
	 */
	@Override
	public void setVideoOut() {
		
		VideoOut videoOut = VideoOut.getCurrentInstance();
		VideoWrapper videoOutWrapper = new VideoWrapper();
		videoOutWrapper.videoOut = videoOut;
		session.setVideoOut(videoOutWrapper);
	}

	@Override
	public boolean isMuteEnabled() 
	{
		return session.isMuteEnabled();
	}

	@Override
	public void setMuteEnabled(boolean mute) 
	{
		session.setMuteEnabled(mute);
	}

	@Override
	public String getVideoCodec(boolean outgoing) 
	{
		return session.getVideoCodec(outgoing);
	}

	/**
	 * Session failures come back as a returned IOblafenException, the same convention the video
	 * calls use; endDTMF follows it too.
	 */
	@Override
	public IOblafenException startDTMF(int code) 
	{
		try {
			session.startDTMF(code);
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
		return null;
	}

	@Override
	public IOblafenException endDTMF() 
	{
		try {
			session.endDTMF();
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
		return null;
	}
	@Override
	public int getAudioMediaType() {
		return session.getAudioMediaType() ;
	}

	@Override
	public String getRemoteDisplayName() {
		return session.getRemoteDisplayName();
	}

	@Override
	public int getCallPrivacy() {
		return session.getCallPrivacy();
	}

	@Override
	public String[] getOfferedCodecs(boolean video, String platformId) {
		return session.getOfferedCodecs(video, platformId);
	}

	@Override
	public boolean isRemoteOnHold() {
		return session.isRemoteOnHold();
	}

	@Override
	public String getAudioCodec(boolean outgoing) {
		return session.getAudioCodec(outgoing);
	}

	@Override
	public boolean hasBeenActive() {
		return session.hasBeenActive();
	}

	@Override
	public String getDebugStats() {
		return session.getDebugStats();
	}

	@Override
	public String getSubject() {
		return session.getSubject();
	}

	@Override
	public long getDuration() {
		return session.getDuration();
	}

	@Override
	public int getEndReason() {
		return session.getEndReason();
	}

	@Override
	public int getCallConnectionType() {
		 return session.getCallConnectionType();

	}

	@Override
	public String getCallStatistic(String attr) {
		 return session.getCallStatistic(attr);

	}

	@Override
	public boolean isCallForwarded() {
		return session.isCallForwarded();
	}

	@Override
	public String getCallForwardedByFromUri() {
		return session.getCallForwardedByFromUri();
	}

	@Override
	public void setCallForwarded(boolean val) {
		session.setCallForwarded(val);

	}

	@Override
	public void setCallForwardedByFromUri(String val) {
		session.setCallForwardedByFromUri(val);

	}

	/**
	 * Receives events from the wrapped session and relays each one to the remote listeners in a
	 * snapshot taken at the start of that event.
	 */
	class MMTelSessionListenerImpl implements MMtelSessionListener
	{

		@Override
		public void onCallHealthChanged(MMtelSession session, int health) 
		{
			// A DeadObjectException means the listener's process is gone, so the listener is
			// unregistered and later events stop trying it. Any other exception is only logged and
			// the listener stays registered. The remaining listeners in the snapshot are still
			// notified in either case.
			for (IMMTelSessionListener listener : getListeners())
			{
				try {
					listener.onCallHealth(health);
				} catch (DeadObjectException e) {
					e.printStackTrace();
					IMMTelSessionBinder.this.removeListener(listener);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onSessionStateChanged(MMtelSession session, int state) 
		{
			for (IMMTelSessionListener listener : getListeners())
			{
				try {
					listener.onSessionStateChanged(state);
				} catch (DeadObjectException e) {
					e.printStackTrace();
					IMMTelSessionBinder.this.removeListener(listener);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onVideoAccepted(MMtelSession session) 
		{
			for (IMMTelSessionListener listener : getListeners())
			{
				try {
					listener.onVideoAccepted();
				} catch (DeadObjectException e) {
					e.printStackTrace();
					IMMTelSessionBinder.this.removeListener(listener);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onVideoOffered(MMtelSession session, int direction) 
		{
			for (IMMTelSessionListener listener : getListeners())
			{
				try {
					listener.onVideoOffered(direction);
				} catch (DeadObjectException e) {
					e.printStackTrace();
					IMMTelSessionBinder.this.removeListener(listener);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onVideoRejected(MMtelSession session) 
		{
			for (IMMTelSessionListener listener : getListeners())
			{
				try {
					listener.onVideoRejected();
				} catch (DeadObjectException e) {
					e.printStackTrace();
					IMMTelSessionBinder.this.removeListener(listener);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onVideoRemoved(MMtelSession session, int videoRemoved) 
		{
			for (IMMTelSessionListener listener : getListeners())
			{
				try {
					listener.onVideoRemoved(videoRemoved);
				} catch (DeadObjectException e) {
					e.printStackTrace();
					IMMTelSessionBinder.this.removeListener(listener);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCallPropertiesChanged() {
			for (IMMTelSessionListener listener : getListeners())
			{
				try {
					listener.onCallPropertiesChanged();
				} catch (DeadObjectException e) {
					e.printStackTrace();
					IMMTelSessionBinder.this.removeListener(listener);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
		}
		
		/**
		 * This callback has no session parameter, so session here is the outer field. The
		 * forwarding state is stored on the session rather than relayed to remote listeners, who
		 * can read it through isCallForwarded and getCallForwardedByFromUri.
		 */
		@Override
		public void onCallForwarded(String callId, String forwardedToFromUri) {
			Log.log("IMMTelSessionBinder: onCallForwarded: callId=", callId, ", forwardedToFromUri=", forwardedToFromUri);
			session.setCallForwarded(true);
			session.setCallForwardedByFromUri(forwardedToFromUri);
		}
		
	}

	

}
