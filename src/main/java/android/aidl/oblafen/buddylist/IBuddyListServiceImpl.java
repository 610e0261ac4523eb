/*
 * Implements BuddyListManager on top of a remote IBuddyListService and converts between its IBuddy
 * records and local Buddy objects through IBuddy.newBuddy, updateBuddy and newIBuddy. The
 * constructor registers an inner callback object with the remote service. That object keeps two
 * cached lists current and fans events out to the listeners added here. The IMS and SNAS lists are
 * created on first use and filled from the service. Lookups reuse and update cached Buddy
 * instances where they exist. Most other methods forward to the service. On a remote failure, some
 * print it and return null, -1 or false, and others throw an unchecked RuntimeException.
 */
package android.aidl.oblafen.buddylist;

import android.os.RemoteException;

import com.meldevo.oblafen.contacts.BuddyListImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Map;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyListManager;
import oblafen.buddylist.Watcher;

public class IBuddyListServiceImpl implements BuddyListManager {

	/**
	 * Remote service. It is package-private so the callback object can query it.
	 */
	final IBuddyListService iService;
	/**
	 * Listener registry. The copy returned by getListeners() is what the callback object iterates.
	 */
	private final ArrayList<BuddyListListener> buddyListListeners = new ArrayList<BuddyListListener>(3);

	public IBuddyListServiceImpl(IBuddyListService iService) {

		// connect with iService and get buddy list update
		this.iService = iService;

		// If registration fails, the object is still built but never receives remote callbacks, so
		// the cached lists change only through explicit refreshes.
		try {
			iService.addBuddyListListener(new IBuddyListServiceImpl$IBuddyListListenerImpl(this));
			Log.logToSinks("SERVICE-CLIENT: setBuddyListListener done");
		} catch (RemoteException e) {
			Log.logToSinks("SERVICE-CLIENT: failed to set listener");
			e.printStackTrace();
		}
	}

	/**
	 * Null until getBuddyList() or an IMS buddy-change callback creates it.
	 */
	BuddyListImpl imsBuddyList;
	/**
	 * Null until getSnasList() or an SNAS contact-list callback creates it.
	 */
	BuddyListImpl snBuddyList;

	@Override
	public Buddy addBuddy(int kind, String uri, String displayName, int groupIndex) {
		try {
			// The returned Buddy is newly built and is not added to imsBuddyList. It is null on
			// RemoteException.
			return IBuddy.newBuddy(iService.addBuddy(
							kind, uri, displayName, groupIndex));
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Buddy getBuddyInfo(String uri) {
		try {
			// Returns a freshly converted Buddy rather than a cached instance, or null on
			// RemoteException.
			return IBuddy.newBuddy(iService.getBuddyInfo(uri));
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

    /* Get IMS side buddy list.
     *
     * If imsBuddyList is null, create it and fill it from the remote service.
     */
	@Override
	public BuddyList getBuddyList() {
		if (imsBuddyList == null) {
			imsBuddyList = new BuddyListImpl("ims");
			// Assigned before the refresh because refreshBuddyList works on the field directly.
			refreshBuddyList();
		}
		return imsBuddyList;
	}

	/**  Refresh imsBuddyList from the remote IBuddy list.
	 *
	 */
	final void refreshBuddyList() {
		// Requires imsBuddyList to be non-null. If the remote call fails after release, the list
		// stays released and is not refilled.
		try {
			imsBuddyList.release();
			for (IBuddy buddy : iService.getIBuddyList()) {
				imsBuddyList.addBuddy(IBuddy.newBuddy(buddy));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

    /*  Refresh snBuddyList from the remote IBuddy list.
     *
     */
	final void refreshSnasList() {
		// Same as refreshBuddyList but for the SNAS list. It requires snBuddyList to be non-null.
		try {
			snBuddyList.release();
			for (IBuddy buddy : iService.getSnasList()) {
				snBuddyList.addBuddy(IBuddy.newBuddy(buddy));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getBuddyListFailureReason() {
		try {
			return iService.getBuddyListFailureReason();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Null on remote failure.
		return null;
	}

	@Override
	public int getBuddyPermissions(String uri) {
		try {
			return iService.getBuddyPermissions(uri);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// -1 on remote failure.
		return -1;
	}

	/**
	 * Only getMyself() assigns this. publishMyPresence() and startHyperAvailability() send
	 * whatever it holds, so getMyself() must have run for them to send a current record.
	 */
	private Buddy myself;
	@Override
	public Buddy getMyself() {
		// The first successful call creates the object and later calls update it in place, so
		// callers keep one instance. Any exception keeps the previous value, which is null before
		// the first success.
		try {
			IBuddy iBuddy = iService.getMyself();
			if (myself == null) {
				myself = IBuddy.newBuddy(iBuddy);
			} else {
				IBuddy.updateBuddy(iBuddy, myself);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return myself;
	}

	@Override
	public BuddyList getSnasList() {
		if (snBuddyList == null) {
			snBuddyList = new BuddyListImpl("snas");
			// Filled from the service only when created. Afterwards only refreshSnasList or
			// callbacks change it.
			refreshSnasList();
		}
		return snBuddyList;
	}

	@Override
	public String[] getBuddiesWithPermissions(int permissions) {
		try {
			return iService.getBuddiesWithPermissions(permissions);
		} catch (RemoteException e) {
			e.printStackTrace();
			// The failure is rethrown unchecked and the RemoteException is not attached as the
			// cause.
			throw new RuntimeException();
		}
	}

	@Override
	public Watcher[] getWatcherList() {
		try {
			return iService.getWatcherList();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public boolean isBuddyListAvailable() {
		try {
			return iService.isBuddyListAvailable();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int postSNCommand(String sidSource) {
		try {
			return iService.postSNCommand(sidSource);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Returns the service's value, or -1 on remote failure.
		return -1;
	}

	@Override
	public int postSNFile(String dir, String filename) {
		try {
			// The service's result is not kept, so -1 is returned whether or not the call
			// succeeds.
			iService.postSNFile(dir, filename);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public void publishMyPresence(int title,
						String message,
						int kind) {
		try {
			iService.publishMyPresence(title, message, kind);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void publishMyPresence() {
		try {
			// The local myself record is pushed first, so the publish that follows uses it.
			iService.updateMyself(IBuddy.newIBuddy(myself));
			iService.publishMyPresenceAsIs();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removeBuddy(Buddy buddy) {
		try {
			// The local copy is removed only after the remote call returns. It is skipped when the
			// IMS list has not been created yet.
			iService.removeBuddy(buddy.getUri());
			if (imsBuddyList != null) {
				imsBuddyList.removeBuddy(buddy);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestSNContactList() {
		try {
			iService.requestSNContactList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addBuddyListListener(BuddyListListener listener) {
		// Adding a listener that is already present, by equals, changes nothing.
		if (buddyListListeners.contains(listener) == false) {
			buddyListListeners.add(listener);
		}
	}

	@Override
	public void removeBuddyListListener(BuddyListListener listener) {
		buddyListListeners.remove(listener);
	}

	/**
	 * Returns a copy, so listeners added or removed during a dispatch do not affect the array
	 * being iterated.
	 */
	final synchronized BuddyListListener[] getListeners() {
		return buddyListListeners.toArray(new BuddyListListener[buddyListListeners.size()]);
	}

	@Override
	public void setBuddyPermissions(String uri, int permissions) {
		try {
			iService.setBuddyPermissions(uri, permissions);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserIdle(boolean idle, long sinceTime) {
		try {
			iService.setUserIdle(idle, sinceTime);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startHyperAvailability() {
		try {
			// Same push-then-act order as publishMyPresence(): the service gets the current myself
			// record first.
			iService.updateMyself(IBuddy.newIBuddy(myself));
			iService.startHyperAvailability();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void submitSNContactList(final BuddyList list) {
		// Converts each Buddy in list order. An empty list sends an empty list to the service.
		Buddy[] buddies = list.getBuddies();
		ArrayList<IBuddy> iBuddies = new ArrayList<IBuddy>(buddies.length);
		for (Buddy aBuddy : buddies) {
			iBuddies.add(IBuddy.newIBuddy(aBuddy));
		}
		try {
			iService.submitSNContactList(iBuddies);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void subscribeExplicitly(String uri) {
		try {
			iService.subscribeExplicitly(uri);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void subscribeToContacts(boolean refreshSubscriptions) {
		try {
			iService.subscribeToContacts(refreshSubscriptions);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Buddy getBuddy(String uri, boolean refresh, boolean doSubscribe) {
		try {
			// With neither flag set, only the local IMS list is read. It is created and filled on
			// first use, and no remote lookup happens, so an unknown uri gives null.
			if (!refresh && !doSubscribe) {
				BuddyList localList = getBuddyList(); // first from local imsBuddyList.
				return localList.getBuddy(uri);
			}

			IBuddy iBuddy = iService.getBuddy(uri, refresh, doSubscribe);
			if (iBuddy == null) {
				return null;
			}

			// A remote result is merged into a cached instance from the IMS list, then the SNAS
			// list. For example, with refresh true and the uri only in the SNAS list, that SNAS
			// Buddy is updated and returned. Otherwise a detached Buddy is returned.
			Buddy currentBuddy = getBuddyLocal(uri);
			if (null == currentBuddy) {
				return IBuddy.newBuddy(iBuddy);
			} else {
				IBuddy.updateBuddy(iBuddy, currentBuddy);
				return currentBuddy;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	private Buddy getBuddyLocal(String uri) {
		Buddy aBuddy = null;

		// Calling getBuddyList() and getSnasList() creates and fills either list if it is missing,
		// so this lookup can trigger remote calls.
		BuddyList localList = getBuddyList(); // first from local imsBuddyList.
		if (localList != null) {
			aBuddy = localList.getBuddy(uri);
			if (aBuddy != null) { return aBuddy; }
		}

		localList = getSnasList();
		if (localList != null) {
			aBuddy = localList.getBuddy(uri);
			if (aBuddy != null) { return aBuddy; }
		}
		return aBuddy;
	}

	@Override
	public void discoverServiceCaps(Uri uri) {
		try {
			iService.discoverServiceCaps(uri);
			return;
		} catch (RemoteException e) {
			e.printStackTrace();
			// From here on, failures are rethrown unchecked with the RemoteException attached as
			// the cause.
			throw new RuntimeException(e);
		}
	}

	@Override
	public Uri getCachedUri(String aUri) {
		try {
			return iService.getCachedUri(aUri);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void loadServiceCaps(Uri aUri) {
		try {
			iService.loadServiceCaps(aUri);
			return;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	@Override
	public void setIndividualCaps(String uri, int caps, int flags) {
		try {
			iService.setIndividualCaps(uri, caps, flags);
			return;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public Uri[] getCapableUris(int capToSearch) {
		try {
			return iService.getCapableUris(capToSearch);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public Uri getMyselfUri() {
		try {
			return iService.getMyselfUri();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void notifyActivityStarted(int anActivityId, String leg) {
		try {
			iService.notifyActivityStarted(anActivityId, leg);
			return;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	@Override
	public void notifyActivityStopped(int anActivityId, String leg) {
		try {
			iService.notifyActivityStopped(anActivityId, leg);
			return;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void publishVolteSetting(String volteSetting) {
		try {
			iService.publishVolteSetting(volteSetting);
			return;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	@Override
	public int getMyVideoCaps() {
		try {
			return iService.getMyVideoCaps();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public Uri[] getCapabilities(Uri[] uriList) {
		try {
			return iService.getCapabilities(uriList);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void discoverUserNetwork(Uri uri) {
		try {
			iService.discoverUserNetwork(uri);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public boolean hasDiscoveryUserNetworkResult(Uri uri) {
		try {
			return iService.hasDiscoveryUserNetworkResult(uri);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public boolean isSameNetwork(Uri uri) {
		try {
			return iService.isSameNetwork(uri);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String getMccForUri(Uri uri) {
		try {
			return iService.getMccForUri(uri);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void setPresenceDisplayName(String presenceDisplayName) {
		try {
			iService.setPresenceDisplayName(presenceDisplayName);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void resetBuddies() {
		try {
			iService.resetBuddies();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void discoverServiceCaps(Uri uri, String uid) {
		try {
			iService.discoverServiceCapsMethod(uri, uid);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void subscribeToPollList() {
		try {
			iService.subscribeToPollList();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public Map getSocialNetworkIdentities(String filter) {
		try {
			return iService.getSocialNetworkIdentities(filter);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public int getNewXdmsRequestId() {
		try {
			return iService.getNewXdmsRequestId();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String[] getUidsWithCaps(int capToQuery) {
		try {
			return iService.getUidsWithCaps(capToQuery);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void discoverServiceCapsWithUid(Uri uri, String uid) {
		try {
			iService.discoverServiceCapsWithUid(uri, uid);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void discoverServiceCapsWithMethod(Uri uri, String method) {
		try {
			iService.discoverServiceCapsWithMethod(uri, method);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void clearBuddyCaps(String uri) {
		try {
			iService.clearBuddyCaps(uri);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void clearACSBulkCache() {
		try {
			iService.clearACSBulkCache();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	public String getName() {
		// Fixed name, independent of the remote service.
		return "buddylist";
	}

	public int getState() {
		// Constant value that does not depend on the connection.
		return 4;
	}

	@Override
	public void terminate() {
	}
}
