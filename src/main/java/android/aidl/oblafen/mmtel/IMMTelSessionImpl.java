/*
 * Client-side MMtelSession that turns each call into a call on a remote IMMTelSession. In most
 * methods, a RemoteException from the transport becomes an unchecked RuntimeException, while an
 * IOblafenException returned by the service is rethrown as the checked OblafenException. Video
 * handles are not sent; only whether each one is null crosses the binder. On construction a
 * MMTelSessionListener stub is registered with the remote session, and each event it receives is
 * replayed to the local MMtelSessionListener objects, with this proxy passed as the session.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.oblafen.IOblafenException;
import android.os.RemoteException;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;

public class IMMTelSessionImpl implements MMtelSession
{
	
	
	/**
	 * Remote session proxy that every method calls; its listener registration happens once, in the
	 * constructor.
	 */
	private final IMMTelSession iSession;

	/**
	 * Field initializers run before this body, so listeners already exists by the time the remote
	 * can call back. A RemoteException during registration aborts construction with a
	 * RuntimeException, so no instance exists without its event stub registered.
	 */
	public IMMTelSessionImpl(IMMTelSession iSession)
	{
		this.iSession = iSession;
		try {
			iSession.addListener(new MMTelSessionListener());
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}
	
	/**
	 * Local listeners, guarded by this object's lock through addListener, removeListener and
	 * getListenersArray.
	 */
	private final ArrayList<MMtelSessionListener> listeners = new ArrayList<MMtelSessionListener>(4);
	@Override
	public synchronized void addListener(MMtelSessionListener listener) 
	{
		// Uses equals, so equal listeners are stored once and each receives an event once.
		if (listeners.contains(listener))
			return;
		listeners.add(listener);
	}

	@Override
	public synchronized void removeListener(MMtelSessionListener listener) 
	{
		// Removes the first equal entry; removing a listener that was never added does nothing.
		listeners.remove(listener);
	}


	@Override
	public void acceptVideoOffer(VideoInHandle videoIn,VideoOut2 videoOut,boolean unsafeMode) throws OblafenException
	{
		// Only presence crosses the binder, and the service substitutes its own current VideoIn or
		// VideoOut. For example, a non-null videoIn with a null videoOut sends true, false.
		boolean hasVideoIn = videoIn != null;
		boolean hasVideoOut = videoOut != null;
		try {
			IOblafenException oblafenException = iSession.acceptVideoOffer(hasVideoIn, hasVideoOut, unsafeMode);
			// A non-null result carries a service-side OblafenException, and this call rethrows it
			// here as a OblafenException.
			if (oblafenException != null)
				oblafenException.throwOblafenException();
		} catch (RemoteException e) {
			// A transport failure is not an OblafenException here, so it escapes as unchecked, and
			// a caller catching only OblafenException will not see it.
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}


	/**
	 * This getter and most of the calls below follow one pattern: call the remote, and turn a
	 * RemoteException into a RuntimeException so the MMtelSession signatures need no throws
	 * clause.
	 */
	@Override
	public long getActiveTimestamp() {
		try {
			return iSession.getActiveTimestamp();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public String getRemoteURI() {
		try {
			return iSession.getRemoteURI();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public String getLocalURI() {
		try {
			return iSession.getLocalURI();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public int getResponseStatusCode() {
		try {
			return iSession.getResponseStatusCode();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public int getState() {
		try {
			return iSession.getState();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public int getVideoMediaType() {
		try {
			return iSession.getVideoMediaType();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public int getCallHealth() {
		try {
			return iSession.getCallHealth();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public boolean isIncoming() {
		try {
			return iSession.isIncoming();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public boolean isSpeakerOn() {
		try {
			return iSession.isSpeakerOn();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public boolean isVideoActive() {
		try {
			return iSession.isVideoActive();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public void offerVideo(VideoInHandle videoIn, VideoOut2 videoOut) throws OblafenException {
		// Uses the same presence-only encoding as acceptVideoOffer.
		boolean hasVideoIn = videoIn != null;
		boolean hasVideoOut = videoOut != null;
		try {
			IOblafenException oblafenException = iSession.offerVideo(hasVideoIn, hasVideoOut);
			if (oblafenException != null)
				oblafenException.throwOblafenException();
		} catch (RemoteException e) {
			e.printStackTrace();
			// Unlike the other calls, a remote failure here surfaces as a checked OblafenException
			// with code 5, so callers of offerVideo must handle transport loss through that path.
			throw new OblafenException(5);
		}
	}

	@Override
	public void rejectVideoOffer() {
		try {
			iSession.rejectVideoOffer();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public void removeVideo() {
		try {
			iSession.removeVideo();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	@Override
	public void setSpeaker(boolean on) {
		try {
			iSession.setSpeaker(on);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	/**
	 * Sends no handle; the service side wraps its own current VideoOut.
	 */
	@Override
	public void setVideoOut(VideoOut2 videoOut) {
		try {
			iSession.setVideoOut();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}


	/**
	 * Callback stub handed to the remote session. Each event is replayed to a snapshot of the
	 * local listeners with this proxy as the session argument, so local code gets an MMtelSession
	 * it can call back into.
	 */
	class MMTelSessionListener extends IMMTelSessionListener$Stub
	{
		@Override
		public void onSessionStateChanged(int state)
		{
			// Exceptions from a local listener are not caught here, so a listener that throws
			// stops delivery to those after it in the array.
			for (MMtelSessionListener listener : getListenersArray())
				listener.onSessionStateChanged(IMMTelSessionImpl.this, state);
		}

		@Override
		public void onVideoAccepted() {
			for (MMtelSessionListener listener : getListenersArray())
				listener.onVideoAccepted(IMMTelSessionImpl.this);

		}

		@Override
		public void onVideoOffered(int direction) 
		{
			for (MMtelSessionListener listener : getListenersArray())
				listener.onVideoOffered(IMMTelSessionImpl.this, direction);
		}

		@Override
		public void onVideoRejected() {
			for (MMtelSessionListener listener : getListenersArray())
				listener.onVideoRejected(IMMTelSessionImpl.this);
		}

		@Override
		public void onVideoRemoved(int direction) 
		{
			for (MMtelSessionListener listener : getListenersArray())
				listener.onVideoRemoved(IMMTelSessionImpl.this, direction);
		}
		/**
		 * The remote name onCallHealth maps to the local onCallHealthChanged.
		 */
		@Override
		public void onCallHealth(int health) 
		{
			for (MMtelSessionListener listener : getListenersArray())
				listener.onCallHealthChanged(IMMTelSessionImpl.this, health);
		}

		@Override
		public void onCallPropertiesChanged() {
			for (MMtelSessionListener listener : getListenersArray())
				listener.onCallPropertiesChanged();
			
		}
	}
	/**
	 * The snapshot is taken under the lock so callbacks run without holding it, and listeners may
	 * add or remove themselves during dispatch.
	 */
	final synchronized MMtelSessionListener[] getListenersArray()
	{
		return listeners.toArray(new MMtelSessionListener[0]);
	}



	@Override
	public boolean isRemoteOnHold() {
		try {
			return iSession.isRemoteOnHold();
		} catch (RemoteException e) {
			e.printStackTrace();
			// The RemoteException is kept as the cause, so it appears in the stack trace of the
			// thrown RuntimeException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isMuteEnabled() {
		try {
			return iSession.isMuteEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setMuteEnabled(boolean mute) {
		try {
			iSession.setMuteEnabled(mute);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getVideoCodec(boolean outgoing) {
		try {
			return iSession.getVideoCodec(outgoing);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void startDTMF(int code) throws OblafenException
	{
		try {
			// A returned IOblafenException is rethrown as the checked OblafenException, while a
			// transport failure stays unchecked; endDTMF works the same way.
			IOblafenException oblafenException = iSession.startDTMF(code);
			if (oblafenException != null)
				oblafenException.throwOblafenException();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void endDTMF() throws OblafenException
	{
		try {
			IOblafenException oblafenException = iSession.endDTMF();
			if (oblafenException != null)
				oblafenException.throwOblafenException();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getAudioMediaType() {
		try {
			return iSession.getAudioMediaType();
		} catch (RemoteException e) {
			e.printStackTrace();
			// This RuntimeException carries neither message nor cause, so the RemoteException
			// shows only in the stack trace printed above; the same holds for the methods below.
			throw new RuntimeException();
		}
	}

	@Override
	public String getRemoteDisplayName() {
		try {
			return iSession.getRemoteDisplayName();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}

	}

	@Override
	public String getSessionId() {
		try {
			return iSession.getSessionId();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public int getCallPrivacy() {
		try {
			return iSession.getCallPrivacy();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String[] getOfferedCodecs(boolean video, String platformId) {
		try {
			return iSession.getOfferedCodecs(video, platformId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String getAudioCodec(boolean outgoing) {
		try {
			return iSession.getAudioCodec(outgoing);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public boolean hasBeenActive() {
		try {
			return iSession.hasBeenActive();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String getDebugStats() {
		try {
			return iSession.getDebugStats();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String getSubject() {
		try {
			return iSession.getSubject();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public long getDuration() 
	{
		try 
		{
			return iSession.getDuration();
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public int getEndReason() {
		try
		{
			return iSession.getEndReason();
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public int getCallConnectionType() {
		try
		{
			return iSession.getCallConnectionType();
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String getCallStatistic(String attr) {
		try
		{
			return iSession.getCallStatistic(attr);
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public boolean isCallForwarded() {
		try
		{
			return iSession.isCallForwarded();
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String getCallForwardedByFromUri() {
		try
		{
			return iSession.getCallForwardedByFromUri();
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Pushes the forwarding flag to the service's session, which also sets the flag itself when
	 * that session reports a forwarded call.
	 */
	@Override
	public void setCallForwarded(boolean val) {
		try
		{
			iSession.setCallForwarded(val);
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
		
	}

	@Override
	public void setCallForwardedByFromUri(String val) {
		try
		{
			iSession.setCallForwardedByFromUri(val);
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
		
	}
}
