/*
 * Relays manager callbacks to one remote client listener. Each callback skips a null client,
 * converts Buddy arrays into IBuddy lists where needed, and makes the remote call. A
 * DeadObjectException, which means the client's process is gone, unregisters this wrapper. The
 * wrapper works on the creating binder's two parallel lists and its manager, and relies on those
 * lists staying index-aligned so that removing entry i from both drops one whole registration.
 */
package android.aidl.oblafen.buddylist;

import android.os.DeadObjectException;
import android.os.RemoteException;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;

class IBuddyListServiceBinder$BuddyListListenerImpl implements BuddyListListener {
    /**
     * Package-private so this wrapper can reach the binder's listener lists and manager when it
     * removes itself.
     */
    final IBuddyListServiceBinder binder;
    /**
     * Null when the client registered a null listener; every callback then does nothing.
     */
    private final IBuddyListListener listener;

    IBuddyListServiceBinder$BuddyListListenerImpl(IBuddyListServiceBinder binder, IBuddyListListener listener) {
        this.binder = binder;
        this.listener = listener;
    }

    @Override
    public void onBuddiesChanged(Buddy[] buddies) {
        if (this.listener != null) {
            try {
                // Presized to the array length and filled in array order, so an empty array sends
                // an empty list.
                ArrayList<IBuddy> iBuddies = new ArrayList(buddies.length);
                for (Buddy buddy : buddies) {
                    iBuddies.add(IBuddy.newIBuddy(buddy));
                }
                this.listener.onBuddiesChanged(iBuddies);
            } catch (RemoteException e) {
                handleException(e);
            }
        }
    }

    @Override
    public void onBuddyListUpdated() {
        if (this.listener != null) {
            try {
                this.listener.onIBuddyListUpdated();
            } catch (RemoteException e) {
                handleException(e);
            }
        }
    }

    @Override
    public void onGotPresenceFromHardstate() {
        if (this.listener != null) {
            try {
                this.listener.onGotPresenceFromHardstate();
            } catch (RemoteException e) {
                handleException(e);
            }
        }
    }

    @Override
    public void onRequestSNContactListFailed() {
        if (this.listener != null) {
            try {
                this.listener.onRequestSNContactListFailed();
            } catch (RemoteException e) {
                handleException(e);
            }
        }
    }

    @Override
    public void onSNCmdFailure(int requestId, String extra) {
        if (this.listener != null) {
            try {
                this.listener.onSNCmdFailure(requestId, extra);
            } catch (RemoteException e) {
                handleException(e);
            }
        }
    }

    @Override
    public void onSNCmdResponse(int requestId, String response, String extra) {
        if (this.listener != null) {
            try {
                this.listener.onSNCmdResponse(requestId, response, extra);
            } catch (RemoteException e) {
                handleException(e);
            }
        }
    }

    @Override
    public void onSNContactList(BuddyList blist) {
        if (this.listener != null) {
            try {
                // Unlike most callbacks this catches any Exception, so failures while reading or
                // converting the list are caught too. Only a DeadObjectException leads to removal;
                // anything else is just printed.
                Buddy[] buddies = blist.getBuddies();
                ArrayList<IBuddy> iBuddies = new ArrayList(buddies.length);
                for (Buddy buddy : buddies) {
                    iBuddies.add(IBuddy.newIBuddy(buddy));
                }
                this.listener.onSNContactList(iBuddies);
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void onSnsEvent(int event, int errorCode, String socialNetwork) {
        if (this.listener != null) {
            try {
                this.listener.onSnsEvent(event, errorCode, socialNetwork);
            } catch (RemoteException e) {
                handleException(e);
            }
        }
    }

    @Override
    public void onSubmitSNContactList(boolean success) {
        if (this.listener != null) {
            try {
                this.listener.onSubmitSNContactList(success);
            } catch (RemoteException e) {
                handleException(e);
            }
        }
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
        if (this.listener != null) {
            try {
                // Watchers are passed as they are, with no conversion.
                this.listener.onWatcherUpdate(watchers);
            } catch (RemoteException e) {
                handleException(e);
            }
        }
    }

    /**
     * Prints every exception, but only a DeadObjectException triggers cleanup. It locks on this
     * wrapper, not on the binder or its lists.
     */
    private synchronized void handleException(Exception e) {
        e.printStackTrace();
        if (e instanceof DeadObjectException) {
            // The wrapper does not override equals, so this matches by identity. Example: with
            // listeners [A, B, C] and this being B, index is 1; entry 1 is removed from both
            // lists, leaving [A, C] still paired.
            int index = this.binder.listeners.indexOf(this);
            // An index of -1, meaning already removed, leaves both lists untouched. The size check
            // keeps iListeners.remove in range.
            if (index > -1 && index < this.binder.iListeners.size()) {
                this.binder.iListeners.remove(index);
                // keep both lists index-aligned
                this.binder.listeners.remove(index);
            }
            // Runs even when the wrapper was not found in the lists, so the manager stops calling
            // it either way.
            this.binder.service.removeBuddyListListener(this);
        }
    }

    @Override
    public void onServiceCapsUpdated(boolean requestOk, Uri uri, int requestId) {
        if (this.listener != null) {
            try {
                this.listener.onServiceCapsUpdated(requestOk, uri, requestId);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                this.binder.removeBuddyListListener(this.listener);
            } catch (RemoteException e2) {
                handleException(e2);
            }
        }
    }

    @Override
    public void onDiscoverUserNetworkFinished(String uri, boolean success, boolean volte, String mcc) {
        if (this.listener != null) {
            try {
                this.listener.onDiscoverUserNetworkFinished(uri, success, volte, mcc);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                this.binder.removeBuddyListListener(this.listener);
            } catch (RemoteException e2) {
                handleException(e2);
            }
        }
    }

    @Override
    public void onConfigurationChanged() {
        if (this.listener != null) {
            try {
                this.listener.onConfigurationChanged();
            } catch (DeadObjectException e) {
                e.printStackTrace();
                this.binder.removeBuddyListListener(this.listener);
            } catch (RemoteException e2) {
                handleException(e2);
            }
        }
    }

    @Override
    public void onXdmsOperationResult(int resqID, boolean isPublishingEnabled) {
        if (this.listener != null) {
            try {
                this.listener.onXdmsOperationResult(resqID, isPublishingEnabled);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                this.binder.removeBuddyListListener(this.listener);
            } catch (RemoteException e2) {
                handleException(e2);
            }
        }
    }
}
