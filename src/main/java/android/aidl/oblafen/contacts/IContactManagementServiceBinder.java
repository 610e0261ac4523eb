/*
 * Adapts a local BuddyPresenceService to the remote service interface, so that another process can
 * drive it through binder calls. Each incoming call goes straight to the wrapped service. Calls
 * that can fail turn the failure into a return value, because an exception thrown here would not
 * reach the caller's own handling. The constructor hooks one presence listener onto the service,
 * and that listener passes each event on to the remote listeners registered through addListener.
 * The remote listener list is only read or changed inside the synchronized addListener,
 * removeListener and getListeners, which all lock this instance.
 */
package android.aidl.oblafen.contacts;

import android.aidl.oblafen.BinderListeners;
import android.aidl.oblafen.IOblafenException;
import android.aidl.oblafen.buddylist.IBuddy;
import android.os.DeadObjectException;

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
 * Server-side AIDL adapter that exposes a local BuddyPresenceService to remote callers and relays
 * its events to registered remote listeners. A OblafenException never crosses the binder: it is
 * returned as an IOblafenException, and null means success.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class IContactManagementServiceBinder extends IContactManagementService$Stub {
	
	private final BuddyPresenceService service;
	// Holds the remote callback proxies, one for each registered binder, in registration order. It
	// is only accessed under this instance's lock.
	private final ArrayList<IContactManagementServiceListener> listeners = new ArrayList<IContactManagementServiceListener>(3);
	
	public IContactManagementServiceBinder(BuddyPresenceService service) {
		this.service = service;
		
		//add listener
		service.addListener(new BuddyPresenceListener() {
			public void onAvatarUpdated(String uuid) {
				// Iterates over a snapshot, so removeListener can change the live list during the
				// loop without disturbing the iteration, and no lock is held during the remote
				// call. A DeadObjectException means the listener's process is gone, so that
				// listener is dropped. Any other failure is only logged, and the listener stays
				// registered.
				for(IContactManagementServiceListener l: getListeners())
					try {
						l.onAvatarUpdated(uuid);
					} catch (DeadObjectException e) {
						e.printStackTrace();
						removeListener(l);
					} catch (Throwable e) {
						e.printStackTrace();
					}
			}
			
			public void onPerformAddressBookSync() {
				for(IContactManagementServiceListener l: getListeners())
					try {
						l.onPerformAddressBookSync();
					} catch (DeadObjectException e) {
						e.printStackTrace();
						removeListener(l);
					} catch (Throwable e) {
						e.printStackTrace();
					}
			}
			
			public void onPollingContactsStatusChanged(int status) {
				for(IContactManagementServiceListener l: getListeners())
					try {
						l.onPollingContactsStatusChanged(status);
					} catch (DeadObjectException e) {
						e.printStackTrace();
						removeListener(l);
					} catch (Throwable e) {
						e.printStackTrace();
					}
			}			
		});
	}

	@Override
	public IOblafenException sharePresence(int type, String myOblafenUri,
			String invitedUri, String invitationToken,
			int invitationTtlInSeconds) {
		try {
			service.sharePresence(type, myOblafenUri, invitedUri, invitationToken, invitationTtlInSeconds);
			return null;
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
	}

	@Override
	public IOblafenException acceptPresenceInvitation(int type,
			String myOblafenUri, Watcher watcher, String status) {
		try {
			service.acceptPresenceInvitation(type, myOblafenUri, watcher, status);
			return null;
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
	}

	@Override
	public IOblafenException rejectPresenceInvitation(Watcher watcher) {
		try {
			service.rejectPresenceInvitation(watcher);
			return null;
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
	}

	@Override
	public void updateAvatar(String mimeType, byte[] data, String oblafenUri) {
	}

	@Override
	public String getMyVCard() {
		try {
			// The VCard crosses the binder as text. An IOException becomes null, which the
			// client-side getMyVCard turns back into an IOException.
			return service.getMyVCard().toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean updateMyVCard(String vCard) {
		try {
			// A parse failure and an update failure both surface as IOException, so the caller
			// sees false in either case and cannot tell them apart.
			service.updateMyVCard(VCard.parse(vCard));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	@SuppressWarnings({"deprecation"})
	public IBuddy getPresenceInfoByUID(String buddyUID) {
		Buddy b = service.getPresenceInfoByUID(buddyUID);
		// Converts the Buddy into its parcelable form. A missing buddy stays null instead of being
		// wrapped.
		return b == null ? null : IBuddy.newIBuddy(b);
	}

	@Override
	public String getContactUID(String uri) {
		return service.getContactUID(uri);
	}

	@Override
	public IOblafenException removePresence(String oblafenUri, String group) {
		try {
			service.removePresence(oblafenUri, group);
			return null;
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
	}

	@Override
	public synchronized void addListener(IContactManagementServiceListener listener) {
		// A duplicate registration is ignored, going by the listener's binder.
		if(BinderListeners.indexOf(listeners, listener) < 0)
			listeners.add(listener);
		
	}

	@Override
	public synchronized void removeListener(IContactManagementServiceListener listener) {
		// Uses the same lookup as addListener. Removing a listener that was never registered
		// changes nothing.
		int index = BinderListeners.indexOf(listeners, listener);
		if (index >= 0)
			listeners.remove(index);
	}
	
	// Returns a copy taken under the lock, so callers can iterate over it and make remote calls
	// without holding the lock.
	final synchronized IContactManagementServiceListener[] getListeners() {
		return listeners.toArray(new IContactManagementServiceListener[listeners.size()]);
	}

	@Override
	public IOblafenException convertImsBuddyToNative(String imsBuddyUri,
			String nativeBuddyUri) {
		try {
			service.convertImsBuddyToNative(imsBuddyUri, nativeBuddyUri);
			return null;
		} catch (OblafenException e) {
			e.printStackTrace();
			return new IOblafenException(e);
		}
	}

	@Override
	public int isPollingContacts() {
		return service.isPollingContacts();
	}

	@Override
	public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean autoRemoveRcsBuddiesIfAbsentFromAddressBook) {
		service.setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(autoRemoveRcsBuddiesIfAbsentFromAddressBook);
	}

	@Override
	public Map getUidToUriMap() {
		return service.getUidToUriMap();
	}

	@Override
	public long getLastContactDbUpdateTs() {
		return service.getLastContactDbUpdateTs();
	}

	@Override
	public void startPeriodicDiscovery() {
		service.startPeriodicDiscovery();
	}
}
