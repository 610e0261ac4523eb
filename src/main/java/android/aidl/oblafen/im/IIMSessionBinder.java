/*
 * Exposes an IMSession to other processes as the service side of the IIMSession Binder interface.
 * Each incoming call is forwarded unchanged to the wrapped session. The two calls that can fail,
 * addParticipant and sendMessage, report an OblafenException as a returned IOblafenException
 * value. IIMSessionImpl on the client side turns that value back into a thrown OblafenException.
 */
package android.aidl.oblafen.im;

import android.aidl.oblafen.IOblafenException;

import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.im.IMParticipant;
import oblafen.im.IMSession;

public class IIMSessionBinder extends IIMSession$Stub {

	/**
	 * The one session that every call delegates to. It is set once in the constructor and never
	 * replaced.
	 */
	private final IMSession session;

	public IIMSessionBinder(IMSession session) {
		this.session = session;
	}
	
	/**
	 * OblafenException is returned as an IOblafenException value rather than thrown, so the failure
	 * reaches the remote caller. A null return means the call succeeded.
	 */
	@Override
	public IOblafenException addParticipant(String uri) {
		try {
			session.addParticipant(uri);
		} catch (OblafenException e) {
			// The trace is printed locally before wrapping, because the caller only gets the
			// IOblafenException built from e.
			e.printStackTrace();
			return new IOblafenException(e);
		}
		return null;
	}

	@Override
	public List<IMParticipant> getParticipants() {
		return session.getParticipants();
	}

	@Override
	public String getRemoteDisplayName() {
		return session.getRemoteDisplayName();
	}

	@Override
	public String getRemoteUri() {
		return session.getRemoteUri();
	}

	@Override
	public String getSessionId() {
		return session.getSessionId();
	}

	@Override
	public int getState() {
		return session.getState();
	}

	@Override
	public List<Uri> getWhoIsComposing() {
		return session.getWhoIsComposing();
	}

	@Override
	public boolean isGroupChat() {
		return session.isGroupChat();
	}

	@Override
	public void notifyIsComposing(boolean composing) {
		session.notifyIsComposing(composing);
	}

	/**
	 * Uses the same convention as addParticipant: null on success, the wrapped OblafenException on
	 * failure.
	 */
	@Override
	public IOblafenException sendMessage(String message) {
		try {
			session.sendMessage(message);
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
		return null;
	}

	/**
	 * Unlike addParticipant and sendMessage, this method returns no failure value. Any unchecked
	 * exception from the session propagates out of this method instead.
	 */
	@Override
	public void terminate() {
		session.terminate();
	}

	@Override
	public Uri getInitiatorUri() {
		return session.getInitiatorUri();
	}

	@Override
	public void initGroupChat() {
		session.initGroupChat();
	}

	@Override
	public void accept() {
		session.accept();
	}

	@Override
	public String getSubject() {
		return session.getSubject();
	}

	@Override
	public boolean isIncoming() {
		return session.isIncoming();
	}

	@Override
	public String getContributionId() {
		return session.getContributionId();
	}

	@Override
	public boolean isMostRecent() {
		return session.isMostRecent();
	}
	
}
