package oblafen.buddylist;

import java.util.Map;

import oblafen.BuddyService;
import oblafen.Uri;

/**
 * This interface specifies a way to access and manage the buddy list.
 * It notifies the listeners via the BuddyListListener interface.
**/
public interface BuddyListManager extends BuddyService {

	/**
	 * Interface fields are implicitly public, static and final, so this is always null.
	 */
	public static String defaultValue = null;

	/**
	 * Method to indicate the application user is now idle ('active' is false) or
	 * present ('active' is true).
	 *
	 *	@param active the state to be set
	 *	@param idleSince the idle time in seconds (unused if active)
	 */
	abstract public void setUserIdle(boolean active, long idleSince);

	/**
	 * This method is called to start an hyper availability session
	 */
	abstract public void startHyperAvailability();

	/**
	 * this retrieves the cached info from the Buddy List Pool, if there is. It works synchronous.
	 * @param uidOrUri If it is a valid URI, i.e, if it contains '@', it returns buddy info based on
	 * 					the URI
	 * 				   Otherwise, it returns the buddy info based on the contact UID.
	 * @return a Buddy instance, if it has been previously cached,
	 *         null otherwise
	 */
	abstract public Buddy getBuddyInfo(String uidOrUri);

	/**
	 * Retrieves own Contacts's presence information.
	 *
	 *	@return own contact
	 */
	abstract public Buddy getMyself();

	/**
	 * Retrieves multi-identifier information for a given contact
	 *
	 * @param contact the (native) contact to query
	 * @return the Map of all the (IMS or non-IMS) identifiers bound to the contact
	 */
	abstract public Map getSocialNetworkIdentities(String contact);

	/**
	 * Get own-contacts's URI
	 *
	 *@return Uri
	 *@see Uri
	 */

	abstract public Uri getMyselfUri();

	/**
	 * Retrieves social networking information for the given contacts
	 *
	 *	@return the social networking contact list
	 */
	abstract public BuddyList getSnasList();

	/**
	 * Retrieves the list of contacts.
	 *
	 *	@return a contact interface list
	 */
	abstract public BuddyList getBuddyList();

	/**
	 * This is called to subscribe to the list of interested contacts (and self)
	 *
	 * @param explicitly indicates if contact list shall be subscribed explicitly or if settings apply
	 */
	abstract public void subscribeToContacts(boolean explicitly);

	/**
	 * Subscribes to the poll list.
	 *
	 * {@hide}
	 */
	abstract public void subscribeToPollList();

	/**
	 * This returns whether there is a buddy list available.
	 */
	abstract public boolean isBuddyListAvailable();

	/**
	 * Add a listener for buddy list events.
	 * A reference is kept by the caller to facilitate removing this listener.
	 */
	abstract public void addBuddyListListener(BuddyListListener listener);

	/**
	 * Removes a listener for buddy list events.
	 */
	abstract public void removeBuddyListListener(final BuddyListListener listener);

	/**
	 * Get information of the list of watchers
	 *
	 * @return watcher A list of watchers in the destination device
	 */
	abstract public Watcher[] getWatcherList();

	/**
	 * Returns a unique ID which can be used to track an XDMS request
	 */
	abstract public int getNewXdmsRequestId();

	/**
	 * Specifies a way to add a buddy.
	 *
	 * @param status status of the user
	 * @param tagLine tagline of the user
	 * @param uri the URI of the user
	 * @param serviceCaps capabilities of the user
	 * @return the added buddy
	 */
	@Deprecated
	abstract public Buddy addBuddy(int status, String tagLine, String uri, int serviceCaps);

	/**
	 * Specifies a way to remove a buddy
	 *
	 * @param buddy the buddy to remove
	 */
	@Deprecated
	abstract public void removeBuddy(Buddy buddy);

	/**
	 * Resets the cached buddies.
	 */
	abstract public void resetBuddies();

	/**
	 * This subscribes to explicitly a Contact using the UID
	 * @param uid the UID to subscribe
	 */
	abstract public void subscribeExplicitly(String uid);

	/**
	 * This request service caps discovery for the specified user.
	 * @param uri the URI of the contact
	 */
	abstract void discoverServiceCaps(Uri uri);

	/**
	 * This request service caps discovery for the specified user.
	 * @param uri the URI of the contact
	 * @param method the discovery method to use
	 */
	abstract void discoverServiceCaps(Uri uri, String method);

	/**
	 * This request service caps discovery for the specified user.
	 * @param uri the URI of the contact
	 * @param uid the UID of the contact
	 */
	abstract public void discoverServiceCapsWithUid(Uri uri, String uid);

	/**
	 * This request service caps discovery for the specified user.
	 * @param uri the URI of the contact
	 * @param method the discovery method to use
	 */
	public void discoverServiceCapsWithMethod(Uri uri, String method);

	/**
	 * Loads the service caps for the given URI.
	 */
	abstract public void loadServiceCaps(Uri uri);

	/**
	 * This retrieves the cached Uri for the corresponding UID (if any)
	 * @param uid the UID of interest
	 */
	abstract public Uri getCachedUri(String uid);

	/**
	 * Clears the cached service capabilities for the given URI.
	 * It should only be called in very particular scenarios.
	 */
	abstract public void clearBuddyCaps(String uri);

	/**
	 * This leads the stack to clear the whole cache of service capabilities table for the contacts using ACS Bulk Query.
	 * It should only be called in very particular scenarios.
	 */
	abstract public void clearACSBulkCache();

	/**
	 * Retrieves the buddy for the given URI.
	 *  {@hide}
	 */
	abstract public Buddy getBuddy(String uri, boolean getBuddyCaps, boolean subscribeToBuddyIfNotFound);

	/**
	 * Register an activity with the presence service.
	 * Calling this with a valid uri means that the calling activity has now come to top.
	 *
	 * @param uri Legacy uri associated with the party active on the current activity.
	 * @param activity One of the defined activities established above.
	 *
	 * @hide
	 */
	abstract public void notifyActivityStarted(int activity, String uri);

	/**
	 * Deregister an activity with the presence service.
	 * Calling this with a valid uri means that the calling activity is no longer the top-most on the app.
	 *
	 * @param uri Legacy uri associated with the party active on the current activity.
	 * @param activity One of the defined activities established above.
	 *
	 * @hide
	 */
	abstract public void notifyActivityStopped(int activity, String uri);

	/**
	 * Publishes my presence to PS
	 */
	abstract public void publishMyPresence();

	/**
	 * Publishes my presence to PS
	 *
	 * @param presenceStatus status of the user
	 * @param tagLine tagLine of the user to advertise
	 * @param serviceCaps service caps to advertise
	 */
	abstract public void publishMyPresence(int presenceStatus, String tagLine, int serviceCaps);

    /**
     * Sets the permissions of a specific URI
     *
     * @param uri the URI of the contact
     * @param permissions the permissions to set
     *
     * @see Buddy
     */
	abstract public void setBuddyPermissions(String uri, int permissions);

    /**
     * Query the permissions of a contact
     *
     * @param uri the URI of the contact
     */
	abstract public int getBuddyPermissions(String uri);

    /**
     * Retrieves a list of IMS URIs for the contacts with the given permissions
     *
     * @return a list of contacts
     */
	abstract public String[] getBuddiesWithPermissions(int permissions);

	/**
	 * Get the buddy list failure reason.
	 * After trying to get buddy list, if it fails, then we get the failure reason
	 */
	abstract public String getBuddyListFailureReason();

	/**
	 * Get capabilities for given Uri.
	 *
	 * @param uri given Uri
	 */
	abstract public Uri[] getCapabilities (Uri[] uri);

	/**
	 * Get all Uris that match the given service caps.
	 *
	 * @param caps given service caps
	 */
	abstract public Uri[] getCapableUris(int caps);

	/**
	 * Get all uids in the buddy list that support the service caps {@code caps}.
	 *
	 * @param caps  the service caps
	 */
	abstract public String[] getUidsWithCaps(int caps);

	/**
	 * Sets the presence display name.
	 */
	abstract public void setPresenceDisplayName(String displayName);

	/**
	 * Starts discovering the user's other available networks.
	 *
	 * @param uri user's address
	 */
	abstract public void discoverUserNetwork(Uri uri);

	/**
	 * Check if the user has other available network
	 *
	 * @return true if there are other available network, false if not
	 */
	abstract public boolean hasDiscoveryUserNetworkResult(Uri uri);

	/**
	 * This submits a POST request with the buddy list contained in file 'path'.
	 * The response will be sent with callback onSNCmdResponse
	 *
	 * @param command the action to be taken on the stack
	 * @param path the file containing the buddy list
	 * @return -1 if the stack detects an issue with the request
	 */
	abstract public int postSNFile(String command, String path);

	/**
	 * This submits a social networking command.
	 * The response will be sent with callback onSNCmdResponse
	 *
	 * @param command the action to be taken on the stack. Expected actions: +ADD, +DEL, +PROBE, +ADD_DEF_GROUP
	 * @return -1 if the stack detects an issue with the request
	 */
	abstract public int postSNCommand(String command);

	/**
	 * This requests the social network contact list.
	 */
	abstract void requestSNContactList();

	/**
	 * This submits the given social network contact list.
	 * The response will be sent with callback onSubmitSNContactList
	 *
	 * @param buddyList the modified buddy list to be submitted to XCAP Server
	 */
	abstract void submitSNContactList(BuddyList buddyList);

	/**
	 * A bit mask where RCS capabilities (from Buddy class) are set or cleared.
	 *
     * @param uri the URI of the contact
     * @param individualCaps the values to set the capabilities with
     * @param individualCapsMask a mask to indicate which capabilities among those set in caps to consider
	 */
	abstract void setIndividualCaps(String uri, int individualCaps, int individualCapsMask);

	/**
	 * get the mobile country code (MCC)
	 * @param uri the uri to determine the location
	 */
	abstract public String getMccForUri(Uri uri);

	/**
	 * This is called to set whether the current OP is VOLTE enabled or disabled.
	 *
	 * @param isEnabled one of "enabled" or "disabled" string values
	 */
	abstract void publishVolteSetting(String isEnabled);

	/**
	 * Returns own video capabilities.
	 */
	abstract public int getMyVideoCaps();

	/**
	 * Checks if the user and the specified uri exist in the same network, based on our network discover feature
	 *
	 * @param uri the second party in check
	 * @return true if in the same network, false otherwise
	 */
	abstract public boolean isSameNetwork(Uri uri);
}
