/*
 * Adapts a remote IIMSession Binder interface back to the local IMSession API, so client code can
 * use a session in another process as if it were local. Every method calls the same-named method
 * on iSession. addParticipant and sendMessage turn a returned IOblafenException back into a thrown
 * OblafenException, pairing with IIMSessionBinder, which produced that value. For the other
 * methods, a RemoteException is printed and replaced by a RuntimeException that carries no message
 * or cause.
 */
package android.aidl.oblafen.im;

import android.aidl.oblafen.IOblafenException;
import android.os.RemoteException;

import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.im.IMParticipant;
import oblafen.im.IMSession;

public class IIMSessionImpl implements IMSession {

	/**
	 * The remote interface that every call is forwarded to. It is fixed at construction.
	 */
	private final IIMSession iSession;
	
	public IIMSessionImpl(IIMSession iSession) {
		this.iSession = iSession;
	}

	/**
	 * A non-null IOblafenException from the remote side is rethrown through throwOblafenException. A
	 * failed Binder call becomes a OblafenException with code -1.
	 */
	@Override
	public void addParticipant(String uri) throws OblafenException {
		try {
			IOblafenException exception = iSession.addParticipant(uri);
			if (exception != null) {
				exception.throwOblafenException();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new OblafenException(-1);
		}
	}

	@Override
	public List<IMParticipant> getParticipants() {
		try {
			return iSession.getParticipants();
		} catch (RemoteException e) {
			e.printStackTrace();
			// These methods cannot declare OblafenException, so a Binder failure surfaces as an
			// unchecked RuntimeException. The exception alone does not say which call failed or
			// why.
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
	public String getRemoteUri() {
		try {
			return iSession.getRemoteUri();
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
	public int getState() {
		try {
			return iSession.getState();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public List<Uri> getWhoIsComposing() {
		try {
			return iSession.getWhoIsComposing();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public boolean isGroupChat() {
		try {
			return iSession.isGroupChat();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void notifyIsComposing(boolean composing) {
		try {
			iSession.notifyIsComposing(composing);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Mirrors addParticipant: null means success, a returned exception is rethrown, and a
	 * transport failure becomes OblafenException(-1).
	 */
	@Override
	public void sendMessage(String message) throws OblafenException {
		try {
			// A failure reported by the session and a transport failure both reach the caller as
			// OblafenException. They differ only in that the transport case always uses code -1.
			IOblafenException exception = iSession.sendMessage(message);
			if (exception != null) {
				exception.throwOblafenException();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new OblafenException(-1);
		}		
	}

	@Override
	public void terminate() {
		try {
			// If this call fails in transport, the caller cannot tell whether the remote session
			// was terminated; the RuntimeException is the only signal.
			iSession.terminate();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public Uri getInitiatorUri() {
		try {
			return iSession.getInitiatorUri();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void initGroupChat() {
		try {
			iSession.initGroupChat();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void accept() {
		try {
			iSession.accept();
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
	public boolean isIncoming() {
		try {
			return iSession.isIncoming();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String getContributionId() {
		try {
			return iSession.getContributionId();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public boolean isMostRecent() {
		try {
			return iSession.isMostRecent();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

}
