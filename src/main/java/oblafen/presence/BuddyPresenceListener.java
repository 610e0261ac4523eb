/*
 * Callbacks for address book sync requests, contact polling state and avatar updates.
 */
package oblafen.presence;

public interface BuddyPresenceListener {

	public void onPerformAddressBookSync();
	public void onPollingContactsStatusChanged(int running);
	public void onAvatarUpdated(String uri);
}
