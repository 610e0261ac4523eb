/*
 * Declares the presence service. It reads and replaces the local user's VCard, shares or withdraws
 * presence for a call session, and accepts or rejects a Watcher's invitation. It also looks up
 * buddies and contact UIDs and controls contact polling and periodic discovery. VCard access
 * declares IOException, while the sharing, invitation and conversion methods declare
 * OblafenException.
 */
package oblafen.presence;

import java.io.IOException;
import java.util.Map;

import oblafen.BuddyService;
import oblafen.OblafenException;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.vcard.VCard;

public interface BuddyPresenceService extends BuddyService {

	public void updateMyVCard(VCard newVcard) throws IOException;
	
	/**
	 * Returns an int rather than a boolean, matching the int passed to
	 * BuddyPresenceListener.onPollingContactsStatusChanged.
	 */
	public int isPollingContacts();

	public long getLastContactDbUpdateTs();
	
	public VCard getMyVCard() throws IOException;

	public void sharePresence(int type, String callSessionUID, String uri, String vcard_etag, int conversationID) throws OblafenException;

	public void removePresence(String callSessionUID, String uri) throws OblafenException;
	
	public void acceptPresenceInvitation(int type, String callSessionUID, Watcher watcher, String vcardEtag) throws OblafenException;
	
	public void rejectPresenceInvitation(Watcher watcher) throws OblafenException;
			
	public void convertImsBuddyToNative(String originalUrl,	String displayName) throws OblafenException;

	public Buddy getPresenceInfoByUID(String uid);
	
	public void addListener(BuddyPresenceListener listener);
	
	public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(
			boolean autoRemoveRcsBuddiesIfAbsentFromAddressBook);
	public String getContactUID(String contact_uri);

	public Map<String, String> getUidToUriMap();

	public void startPeriodicDiscovery();
}
