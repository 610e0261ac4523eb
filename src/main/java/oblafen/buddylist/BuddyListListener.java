package oblafen.buddylist;

import oblafen.Uri;

/**
 * This interface provides methods to receive callbacks for events from
 * the list of contactable entities.
**/
public interface BuddyListListener {

	  /** 
	   * Called when the buddy list is asynchronously updated from the server in the
	   * case of the initial sync, after timeout or when service caps changed.
	  **/
	abstract public void onBuddyListUpdated();

    /**
     * The configuration has changed.
     */
	abstract public void onConfigurationChanged();
	
	 /**
	   * Watcher Status Notified by XDMC
	   * @param watchers A list of Watcher. null if this is an error notification.
	   */
	abstract public void onWatcherUpdate(Watcher[] watchers);
	
	  /**
	   * Cap changed for at least one UID found in the list.
	   */
	abstract public void onBuddiesChanged(Buddy[] buddies);

	/**
	 * {@hide}
	**/
	abstract public void onServiceCapsUpdated(boolean successful, Uri uri, int serviceCaps);

	/**
	 * {@hide}
	**/
	abstract public void onSnsEvent(int snsId, int eventCode, String pdn);

	/*SOCIAL NETWORKING PRESENCE */

	/**
	 * This callback is invoked when the requestSNContactList API was invoked
	 *
	 * @param buddyList the requested social contact list
	 **/
	abstract public void onSNContactList(BuddyList buddyList);

	/**
	 * This callback is invoked when the requestSNContactList() API has failed.
	 **/
	abstract public void onRequestSNContactListFailed();

	/**
	 * Specifies a callback when a social networking command has been sent (adding, removing, etc.)
	 *
	 * @param responseCode the corresponding HTTP response code
	 * @param cmd the command that was sent
	 * @param jsonStr JSON string of the response
	 *
	 * @hide
	 **/
	abstract public void onSNCmdResponse(int responseCode, String cmd, String jsonStr);

	/**
	 * This callback is invoked when the postSNCommand/postSNFile API has failed.
	 *
	 */
	abstract public void onSNCmdFailure(int errCode, String cmd);

	/**
	 * The callback is triggered when finished discovering user other available networks.
	 *
	 * @param uri the user which is discovered
	 * @param success whether the discovery succeeded
	 * @param isRcsUser whether the user is an RCS user
	 * @param rcsNetwork the name of the current network the user is in
	 */
	abstract public void onDiscoverUserNetworkFinished (String uri, boolean success, boolean isRcsUser, String rcsNetwork);

	/**
	 * This is the callback to indicate that we got the presence information from HS.
	 */
	abstract public void onGotPresenceFromHardstate();

	/**
	 * The callback is triggered when XDMS operation is done
	 *
	 * @param id the unique identifier for this operation
	 * @param success whether this operation was successful
	 */
	abstract public void onXdmsOperationResult(int id, boolean success);

	/**
	 * After notifying the buddy list that the contact list was submitted.
	 *
	 *	@param error indicates whether the operation has succeeded (false) or not (true)
	 **/
	abstract public void onSubmitSNContactList(boolean error);
}
