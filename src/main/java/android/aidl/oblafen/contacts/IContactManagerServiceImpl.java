/*
 * Gives local code a BuddyPresenceService whose work is done by a remote service over binder. Each
 * method forwards its call and then translates the result. A returned error object is rethrown as
 * OblafenException, a null or false result becomes IOException, and vCards and buddies are
 * converted at this boundary. The constructor registers one callback stub with the remote side,
 * which passes each event to a snapshot of the local listeners taken when the event arrives.
 */
package android.aidl.oblafen.contacts;

import android.aidl.oblafen.IOblafenException;
import android.aidl.oblafen.buddylist.IBuddy;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.presence.BuddyPresenceListener;
import oblafen.presence.BuddyPresenceService;
import oblafen.vcard.VCard;

/**
 * Client-side BuddyPresenceService backed by a remote IContactManagementService. Errors that the
 * remote side returns are rethrown as OblafenException, while binder failures mostly surface as an
 * unchecked RuntimeException.
 */
public class IContactManagerServiceImpl implements BuddyPresenceService {

	private final IContactManagementService iService;
	/**
	 * Local listeners, compared with equals. Nothing here synchronizes access to them.
	 */
	private final ArrayList<BuddyPresenceListener> listeners = new ArrayList<BuddyPresenceListener>(3);
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public IContactManagerServiceImpl(IContactManagementService iService) throws RemoteException {
		this.iService = iService;

		//add listener
		iService.addListener(new IContactManagementServiceListener$Stub() {
			public void onAvatarUpdated(String uuid) {
				for(BuddyPresenceListener l: getListeners())
					try {
						l.onAvatarUpdated(uuid);
					} catch (Throwable e) {
						e.printStackTrace();
					}
			}
			
			public void onPerformAddressBookSync() {
				for(BuddyPresenceListener l: getListeners())
					try {
						l.onPerformAddressBookSync();
					} catch (Throwable e) {
						e.printStackTrace();
					}
			}
			
			public void onPollingContactsStatusChanged(int status) {
				for(BuddyPresenceListener l: getListeners())
					try {
						l.onPollingContactsStatusChanged(status);
					} catch (Throwable e) {
						e.printStackTrace();
					}
			}
		});
	}
	
	@Override
	public void sharePresence(int type, String myOblafenUri, String invitedUri,
			String invitationToken, int invitationTtlInSeconds)
			throws OblafenException {
		try {
			IOblafenException exception = iService.sharePresence(type, myOblafenUri, invitedUri, invitationToken, invitationTtlInSeconds);
			// A null result is success; otherwise the remote OblafenException is rethrown here.
			if(exception != null)
				exception.throwOblafenException();
		} catch (RemoteException e) {
			e.printStackTrace();
			// A binder failure, such as the service process dying, becomes an unchecked exception.
			// Callers that only catch OblafenException will not see it as one.
			throw new RuntimeException();
		}
	}

	@Override
	public void removePresence(String oblafenUri, String group)
			throws OblafenException {
		try {
			IOblafenException exception = iService.removePresence(oblafenUri, group);
			if(exception != null)exception.throwOblafenException();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void acceptPresenceInvitation(int type, String myOblafenUri,
			Watcher watcher, String status) throws OblafenException {
		try {
			IOblafenException exception = iService.acceptPresenceInvitation(type, myOblafenUri, watcher, status);
			if(exception != null)exception.throwOblafenException();
		} catch (RemoteException e) {
			e.printStackTrace();
			// Unlike most methods here, accept and reject report a transport failure as a checked
			// OblafenException rather than a RuntimeException.
			throw new OblafenException(3, e);
		}
	}

	@Override
	public void rejectPresenceInvitation(Watcher watcher) throws OblafenException {
		try {
			IOblafenException exception = iService.rejectPresenceInvitation(watcher);
			if(exception != null)exception.throwOblafenException();
		} catch (RemoteException e) {
			throw new OblafenException(3, e);
		}
	}

	@Override
	public VCard getMyVCard() throws IOException {
		try {
			String rawVcard = iService.getMyVCard();
			// Null is what the server-side getMyVCard returns when reading the card failed, so it
			// is reported as an IOException here.
			if(rawVcard != null){
				return VCard.parse(rawVcard);
			}
			throw new IOException();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void updateMyVCard(VCard card) throws IOException {
		try {
			// False means that parsing or updating the card failed on the server side.
			if(!iService.updateMyVCard(card.toString()))
				throw new IOException();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		
	}

	@Override
	public Buddy getPresenceInfoByUID(String uid) {
		try {
			IBuddy iBuddy = iService.getPresenceInfoByUID(uid);
			// A missing buddy stays null; otherwise the parcelable form is converted back into a
			// Buddy.
			return iBuddy == null? null : IBuddy.newBuddy(iBuddy);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String getContactUID(String uri) {
		try {
			return iService.getContactUID(uri);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void convertImsBuddyToNative(String imsUri, String nativeUri)
			throws OblafenException {
		try {
			IOblafenException exception = iService.convertImsBuddyToNative(imsUri, nativeUri);
			if(exception != null)exception.throwOblafenException();
		} catch (RemoteException e) {
			e.printStackTrace();
			// Unlike the other forwarding methods, this one keeps the RemoteException as the
			// cause.
			throw new RuntimeException(e);
		}
		
	}
	
	@Override
	public void addListener(BuddyPresenceListener listener) {
		// Ignores duplicates by equals. Registering the same listener twice still delivers each
		// event to it only once.
		if(!listeners.contains(listener))
			listeners.add(listener);
		
	}

	public void removeListener(BuddyPresenceListener listener) {
		listeners.remove(listener);		
	}
	
	/**
	 * Returns a copy, so a listener that removes itself during a callback does not disturb the
	 * loop that is delivering the event.
	 */
	final BuddyPresenceListener[] getListeners() {
		return listeners.toArray(new BuddyPresenceListener[listeners.size()]);
	}

	public String getName() {
		return "ContactManagementService";
	}

	public int getState() {
		return 4;
	}

	/**
	 * The callback stub registered in the constructor stays registered with the remote service.
	 */
	@Override
	public void terminate() {
		//ignore
	}

	@Override
	public int isPollingContacts() {
		try {
			return iService.isPollingContacts();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(
			boolean autoRemoveRcsBuddiesIfAbsentFromAddressBook) {
		try {
			iService.setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(autoRemoveRcsBuddiesIfAbsentFromAddressBook);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public Map<String, String> getUidToUriMap() {
		try {
			return iService.getUidToUriMap();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public long getLastContactDbUpdateTs() {
		try {
			return iService.getLastContactDbUpdateTs();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void startPeriodicDiscovery() {
		try {
			iService.startPeriodicDiscovery();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

}
