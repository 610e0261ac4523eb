/*
 * Receives callbacks from the remote buddy-list service and passes each one on to the listeners
 * registered with the owning IBuddyListServiceImpl. Buddy change and contact-list events are first
 * merged into that service's local IMS or SNAS BuddyListImpl, so listeners see the updated
 * objects. Every other event is only forwarded. Each dispatch loop works on the array from
 * getListeners(), a copy taken at that moment. All callbacks except onBuddiesChanged catch
 * anything a listener throws and print it, so the remaining listeners are still called.
 */
package android.aidl.oblafen.buddylist;

import android.os.RemoteException;

import com.meldevo.oblafen.contacts.BuddyListImpl;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;

class IBuddyListServiceImpl$IBuddyListListenerImpl extends IBuddyListListener$Stub {
    /**
     * Owning service. The callbacks read its iService and listener copy, and they create and fill
     * its package-private imsBuddyList and snBuddyList fields.
     */
    final IBuddyListServiceImpl service;
    
    IBuddyListServiceImpl$IBuddyListListenerImpl(final IBuddyListServiceImpl aService) {
        super();
        this.service = aService;
    }
    
    /**
     * Builds one Buddy per incoming entry, in the same order, so the array passed to listeners has
     * the same length as the input. For example, three entries fill indexes 0 to 2. The remote
     * lookup and the listener calls are not wrapped, so a RemoteException or a listener exception
     * leaves the method and any later listeners are not called.
     */
    public void onBuddiesChanged(final List<IBuddy> iBuddies) throws RemoteException {
        final Buddy[] buddies = new Buddy[iBuddies.size()];
        int counter = 0;
        final Iterator<IBuddy> iterator = iBuddies.iterator();
        while (iterator.hasNext()) {
            Buddy buddy = null;
            final IBuddy iBuddy = iterator.next();
            final String uri = iBuddy.getUri();
            // Prefer the full record from the service over the partial update.
            final IBuddy remoteBuddy = this.service.iService.getBuddy(uri, false, false);
            IBuddy iCurrentBuddy;
            // A null lookup result means the service has no fuller record, so the partial update
            // is used as is.
            if (null != remoteBuddy) {
                iCurrentBuddy = remoteBuddy;
            } else {
                iCurrentBuddy = iBuddy;
            }
            // The kind comes from the chosen record, so the remote record decides which list an
            // entry goes into.
            if (iCurrentBuddy.kind == Buddy.KIND_SNAS) {
                if (this.service.snBuddyList == null) {
                    // No SNAS list exists yet, so this Buddy is only handed to listeners and is
                    // not stored anywhere.
                    buddy = IBuddy.newBuddy(iCurrentBuddy);
                }
                else {
                    buddy = this.service.snBuddyList.getBuddy(uri);
                    if (buddy == null) {
                        buddy = IBuddy.newBuddy(iCurrentBuddy);
                        this.service.snBuddyList.addBuddy(buddy);
                    }
                    else {
                        // Merges into the existing object rather than replacing it, so anyone
                        // holding a reference to it sees the change.
                        IBuddy.updateBuddy(iCurrentBuddy, buddy);
                    }
                }
            }
            else {
                if (this.service.imsBuddyList == null) {
                    // The field must be set before refreshBuddyList runs, because that method
                    // releases and refills imsBuddyList directly. After the refresh the uri may
                    // already be present, so the update branch below can apply.
                    this.service.imsBuddyList = new BuddyListImpl("ims");
                    this.service.refreshBuddyList();
                }
                buddy = this.service.imsBuddyList.getBuddy(uri);
                if (buddy == null) {
                    buddy = IBuddy.newBuddy(iCurrentBuddy);
                    this.service.imsBuddyList.addBuddy(buddy);
                }
                else {
                    IBuddy.updateBuddy(iCurrentBuddy, buddy);
                }
                // Only IMS-side updates are logged with their presence status.
                Log.logToSinks("IBuddyListServiceImpl: update buddy:", Integer.valueOf(buddy.presenceStatus));
            }
            buddies[counter++] = buddy;
        }
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            final BuddyListListener listener = listeners[i];
            listener.onBuddiesChanged(buddies);
        }
    }
    
    public void onGotPresenceFromHardstate() {
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            // Listener failures are caught one at a time, so one failing listener does not stop
            // the others.
            try {
                listeners[i].onGotPresenceFromHardstate();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Rebuilds only the lists that already exist. Lists nobody has asked for stay null and are
     * built later by getBuddyList or getSnasList. The rebuild happens before notifying, so
     * listeners read the rebuilt contents.
     */
    public void onIBuddyListUpdated() {
        if (this.service.imsBuddyList != null) {
            this.service.refreshBuddyList();
        }
        if (this.service.snBuddyList != null) {
            this.service.refreshSnasList();
        }
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                listeners[i].onBuddyListUpdated();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    public void onRequestSNContactListFailed() {
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                listeners[i].onRequestSNContactListFailed();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    public void onSNCmdFailure(final int requestId, final String reason) {
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                listeners[i].onSNCmdFailure(requestId, reason);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    public void onSNCmdResponse(final int requestId, final String responseId, final String data) {
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                listeners[i].onSNCmdResponse(requestId, responseId, data);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Creates the SNAS list on the first entry but does not call refreshSnasList, so only the
     * received entries are merged in. With an empty input and no existing list, listeners receive
     * null.
     */
    public void onSNContactList(final List<IBuddy> buddies) {
        for (final IBuddy iBuddy : buddies) {
            final String uri = iBuddy.getUri();
            if (this.service.snBuddyList == null) {
                this.service.snBuddyList = new BuddyListImpl("snas");
            }
            final Buddy buddy = this.service.snBuddyList.getBuddy(uri);
            if (buddy == null) {
                final Buddy newBuddy = IBuddy.newBuddy(iBuddy);
                this.service.snBuddyList.addBuddy(newBuddy);
            }
            else {
                IBuddy.updateBuddy(iBuddy, buddy);
            }
        }
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                // Listeners get the whole stored SNAS list, not only the entries that just
                // arrived.
                listeners[i].onSNContactList(this.service.snBuddyList);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    public void onSnsEvent(final int requestId, final int responseId, final String data) {
        // Refreshes the cached myself record from the service before notifying. The return value
        // is not used.
        this.service.getMyself();
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                listeners[i].onSnsEvent(requestId, responseId, data);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    public void onSubmitSNContactList(final boolean transmitted) {
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                listeners[i].onSubmitSNContactList(transmitted);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    public void onWatcherUpdate(final Watcher[] watchers) {
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                listeners[i].onWatcherUpdate(watchers);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Forwards the three values unchanged.
     */
    public void onServiceCapsUpdated(final boolean arg, final Uri aUri, final int aInt) throws RemoteException {
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                listeners[i].onServiceCapsUpdated(arg, aUri, aInt);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    public void onDiscoverUserNetworkFinished(final String uri, final boolean equal, final boolean result, final String mcc) throws RemoteException {
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                listeners[i].onDiscoverUserNetworkFinished(uri, equal, result, mcc);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    public void onConfigurationChanged() throws RemoteException {
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                listeners[i].onConfigurationChanged();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Forwards the request id and success flag unchanged, with the same per-listener catch as the
     * other events.
     */
    public void onXdmsOperationResult(final int requestId, final boolean success) {
        final BuddyListListener[] listeners = this.service.getListeners();
        for (int i = 0, len = listeners.length; i < len; ++i) {
            try {
                listeners[i].onXdmsOperationResult(requestId, success);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
