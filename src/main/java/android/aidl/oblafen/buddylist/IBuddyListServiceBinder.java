/*
 * Serves a BuddyListManager to binder clients. Queries are forwarded and their Buddy results
 * converted to IBuddy; submitted IBuddy lists are converted back into a BuddyListImpl. Each
 * registered client listener is wrapped in a BuddyListListenerImpl, and the wrapper is what the
 * manager sees. Client listeners and wrappers sit in two index-aligned lists shared with the
 * wrapper class. Those lists change when a client registers or unregisters, and when a wrapper
 * sees its client die.
 */
package android.aidl.oblafen.buddylist;

import android.aidl.oblafen.BinderListeners;
import android.os.RemoteException;

import com.meldevo.oblafen.contacts.BuddyListImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListManager;
import oblafen.buddylist.Watcher;

/**
 * Exposes a BuddyListManager over binder. Every method forwards to the service; calls that throw
 * OblafenException are rethrown as a bare RemoteException, so the cause reaches only the local stack
 * trace and never the client.
 */
public class IBuddyListServiceBinder extends IBuddyListService$Stub {
    /**
     * The manager every call is forwarded to. Package-private so listener wrappers can unregister
     * themselves from it.
     */
    final BuddyListManager service;
    /**
     * Client listeners in registration order; entry i belongs with entry i of listeners. The
     * capacity of 5 only presizes the list, which still grows.
     */
    final ArrayList<IBuddyListListener> iListeners = new ArrayList(5);
    /**
     * The wrappers actually registered with the manager, one per entry in iListeners.
     */
    final ArrayList<IBuddyListServiceBinder$BuddyListListenerImpl> listeners = new ArrayList(5);

    public IBuddyListServiceBinder(BuddyListManager service) {
        this.service = service;
    }

    @Override
    public IBuddy addBuddy(int type, String cid, String buddyName, int flags) throws RemoteException {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            // The manager's new Buddy goes back to the client as an IBuddy built by
            // IBuddy.newIBuddy.
            return IBuddy.newIBuddy(this.service.addBuddy(type, cid, buddyName, flags));
        } catch (OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public IBuddy getBuddyInfo(String msisdn) {
        // The manager's result is passed straight to IBuddy.newIBuddy with no null check here,
        // unlike getBuddy further down.
        return IBuddy.newIBuddy(this.service.getBuddyInfo(msisdn));
    }

    @Override
    public String getBuddyListFailureReason() {
        return this.service.getBuddyListFailureReason();
    }

    @Override
    public int getBuddyPermissions(String cid) {
        return this.service.getBuddyPermissions(cid);
    }

    @Override
    public List<IBuddy> getIBuddyList() {
        // IBuddy.getList converts the manager's whole buddy list in one call; getSnasList does the
        // same for the other list.
        return IBuddy.getList(this.service.getBuddyList());
    }

    @Override
    public IBuddy getMyself() {
        return IBuddy.newIBuddy(this.service.getMyself());
    }

    @Override
    public List<IBuddy> getSnasList() {
        return IBuddy.getList(this.service.getSnasList());
    }

    @Override
    public boolean isBuddyListAvailable() {
        return this.service.isBuddyListAvailable();
    }

    @Override
    public int postSNCommand(String cmd) {
        return this.service.postSNCommand(cmd);
    }

    @Override
    public int postSNFile(String command, String file) {
        return this.service.postSNFile(command, file);
    }

    @Override
    public void publishMyPresence(int status, String statusMessage, int importance) throws RemoteException {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            this.service.publishMyPresence(status, statusMessage, importance);
        } catch (OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public void publishMyPresenceAsIs() throws RemoteException {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            // Calls the manager's no-argument overload, so no status, message or importance comes
            // from the client.
            this.service.publishMyPresence();
        } catch (OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public void removeBuddy(String msisdn) throws RemoteException {
        try {
            // Looks up the Buddy in the current list by msisdn before removing it. The catch takes
            // any Exception, so a failure in the lookup as well as in the removal reaches the
            // client as a RemoteException.
            this.service.removeBuddy(this.service.getBuddyList().getBuddy(msisdn));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public void requestSNContactList() {
        this.service.requestSNContactList();
    }

    @Override
    public void addBuddyListListener(IBuddyListListener listener) {
        // There is no duplicate check, so registering the same client listener twice gives two
        // wrappers and each callback is delivered twice. A null listener is also stored; its
        // wrapper ignores every callback.
        IBuddyListServiceBinder$BuddyListListenerImpl impl = new IBuddyListServiceBinder$BuddyListListenerImpl(this, listener);
        // Both lists are appended together so the new registration gets the same index in each,
        // which both removal paths depend on.
        this.iListeners.add(listener);
        this.listeners.add(impl);
        // The manager gets the wrapper, not the client listener, so later removal must hand it the
        // same wrapper object.
        this.service.addBuddyListListener(impl);
    }

    @Override
    public void removeBuddyListListener(IBuddyListListener listener) {
        // Matched by binder, so only the first matching registration is removed. An unknown
        // listener is ignored.
        int index = BinderListeners.indexOf(this.iListeners, listener);
        // Both lists lose the same index. The wrapper returned by listeners.remove is the object
        // the manager knows, so that is what gets unregistered.
        if (index > -1) {
            this.iListeners.remove(index);
            this.service.removeBuddyListListener(this.listeners.remove(index));
        }
    }

    @Override
    public void setBuddyPermissions(String msisdn, int permission) {
        this.service.setBuddyPermissions(msisdn, permission);
    }

    @Override
    public void setUserIdle(boolean userIsIdle, long timeSinceActive) throws RemoteException {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            this.service.setUserIdle(userIsIdle, timeSinceActive);
        } catch (OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public void startHyperAvailability() throws RemoteException {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            this.service.startHyperAvailability();
        } catch (OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public void submitSNContactList(List<IBuddy> contacts) {
        // Each client IBuddy is converted back with IBuddy.newBuddy and added in iteration order.
        // An empty list still submits an empty BuddyListImpl.
        BuddyListImpl list = new BuddyListImpl("snas");
        Iterator<IBuddy> it = contacts.iterator();
        while (it.hasNext()) {
            list.addBuddy(IBuddy.newBuddy(it.next()));
        }
        this.service.submitSNContactList(list);
    }

    @Override
    public void subscribeExplicitly(String uri) throws RemoteException {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            this.service.subscribeExplicitly(uri);
        } catch (OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public void subscribeToContacts(boolean subscribe) throws RemoteException {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            this.service.subscribeToContacts(subscribe);
        } catch (OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public void updateMyself(IBuddy buddy) {
        // Passes the client's IBuddy together with the manager's current myself Buddy to
        // IBuddy.updateBuddy and returns nothing to the client.
        IBuddy.updateBuddy(buddy, this.service.getMyself());
    }

    @Override
    public IBuddy getBuddy(String contactId, boolean getBuddyCaps, boolean subscribeToBuddyIfNotFound) {
        Buddy buddy = this.service.getBuddy(contactId, getBuddyCaps, subscribeToBuddyIfNotFound);
        // A buddy the manager does not find comes back as null instead of being converted.
        return buddy == null ? null : IBuddy.newIBuddy(buddy);
    }

    @Override
    public String[] getBuddiesWithPermissions(int filter) {
        return this.service.getBuddiesWithPermissions(filter);
    }

    @Override
    public Watcher[] getWatcherList() {
        return this.service.getWatcherList();
    }

    @Override
    public void discoverServiceCaps(Uri uri) {
        this.service.discoverServiceCaps(uri);
    }

    @Override
    public Uri getCachedUri(String networkUri) {
        return this.service.getCachedUri(networkUri);
    }

    @Override
    public void setIndividualCaps(String uri, int caps, int reason) {
        this.service.setIndividualCaps(uri, caps, reason);
    }

    @Override
    public void loadServiceCaps(Uri mergedUri) {
        this.service.loadServiceCaps(mergedUri);
    }

    @Override
    public Uri[] getCapableUris(int feature) {
        return this.service.getCapableUris(feature);
    }

    @Override
    public Uri getMyselfUri() {
        return this.service.getMyselfUri();
    }

    @Override
    public void notifyActivityStarted(int feature, String remoteUri) {
        this.service.notifyActivityStarted(feature, remoteUri);
    }

    @Override
    public void notifyActivityStopped(int feature, String remoteUri) {
        this.service.notifyActivityStopped(feature, remoteUri);
    }

    @Override
    public void publishVolteSetting(String value) {
        this.service.publishVolteSetting(value);
    }

    @Override
    public int getMyVideoCaps() {
        return this.service.getMyVideoCaps();
    }

    @Override
    public Uri[] getCapabilities(Uri[] uris) {
        return this.service.getCapabilities(uris);
    }

    @Override
    public void discoverUserNetwork(Uri uri) {
        this.service.discoverUserNetwork(uri);
    }

    @Override
    public boolean hasDiscoveryUserNetworkResult(Uri uri) {
        return this.service.hasDiscoveryUserNetworkResult(uri);
    }

    @Override
    public boolean isSameNetwork(Uri uri) {
        return this.service.isSameNetwork(uri);
    }

    @Override
    public String getMccForUri(Uri uri) {
        return this.service.getMccForUri(uri);
    }

    @Override
    public void setPresenceDisplayName(String displayName) {
        this.service.setPresenceDisplayName(displayName);
    }

    @Override
    public void resetBuddies() {
        this.service.resetBuddies();
    }

    @Override
    public void discoverServiceCapsMethod(Uri uri, String method) {
        // Goes to the two-argument discoverServiceCaps overload. discoverServiceCapsWithMethod
        // below goes to a separately named manager method instead.
        this.service.discoverServiceCaps(uri, method);
    }

    @Override
    public void subscribeToPollList() {
        this.service.subscribeToPollList();
    }

    @Override
    public Map getSocialNetworkIdentities(String nickname) {
        return this.service.getSocialNetworkIdentities(nickname);
    }

    @Override
    public int getNewXdmsRequestId() {
        return this.service.getNewXdmsRequestId();
    }

    @Override
    public String[] getUidsWithCaps(int caps) {
        return this.service.getUidsWithCaps(caps);
    }

    @Override
    public void discoverServiceCapsWithUid(Uri uri, String uid) {
        this.service.discoverServiceCapsWithUid(uri, uid);
    }

    @Override
    public void clearBuddyCaps(String accountId) {
        this.service.clearBuddyCaps(accountId);
    }

    @Override
    public void clearACSBulkCache() {
        this.service.clearACSBulkCache();
    }

    @Override
    public void discoverServiceCapsWithMethod(Uri mergedUri, String method) {
        // Forwards to the manager's discoverServiceCapsWithMethod, not to the discoverServiceCaps
        // overload used by discoverServiceCapsMethod.
        this.service.discoverServiceCapsWithMethod(mergedUri, method);
    }
}
