/*
 * Forwards each event from the backing TelephonyService to every remote listener registered on the
 * owning ITelephonyServiceBinder. Each callback takes a snapshot array from getListeners, so the
 * loop runs without holding the binder's lock, and a listener can be removed in the middle of a
 * dispatch without disturbing the loop. A DeadObjectException means the remote process is gone, so
 * that listener is unregistered. Any other RemoteException is only logged, and the listener stays
 * registered for later events.
 */
package android.aidl.oblafen.telephony;

import android.os.DeadObjectException;
import android.os.RemoteException;

import oblafen.telephony.TelephonyServiceListener;

class ITelephonyServiceBinder$TelephonyServiceListenerImpl implements TelephonyServiceListener {

    /**
     * The owning binder, which supplies the listener snapshot and is the place where dead
     * listeners are removed.
     */
    final ITelephonyServiceBinder binder;

    ITelephonyServiceBinder$TelephonyServiceListenerImpl(ITelephonyServiceBinder pBinder) {
        binder = pBinder;
    }

    @Override
    public void onTelephonyStateChanged(int state) {
        // Iterates a copied array, so calling removeTelephonyServiceListener inside the loop
        // cannot cause a ConcurrentModificationException.
        for (ITelephonyServiceListener l : binder.getListeners()) {
            try {
                l.onTelephonyStateChanged(state);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                // Dropping the dead listener here keeps later events from retrying a process that
                // no longer exists.
                binder.removeTelephonyServiceListener(l);
            } catch (RemoteException e) {
                // A listener that fails for any other reason is kept and will be called again on
                // the next event.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallDiverted(String pName, String pNumber, String pCallId) {
        for (ITelephonyServiceListener l : binder.getListeners()) {
            try {
                l.onCallDiverted(pName, pNumber, pCallId);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeTelephonyServiceListener(l);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRemoteCallStateChanged() {
        for (ITelephonyServiceListener l : binder.getListeners()) {
            try {
                l.onRemoteCallStateChanged();
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeTelephonyServiceListener(l);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallReplaced() {
        for (ITelephonyServiceListener l : binder.getListeners()) {
            try {
                l.onCallReplaced();
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeTelephonyServiceListener(l);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onSpeakerStateChanged(boolean pSpeakerOn, boolean pExternalSpeaker) {
        for (ITelephonyServiceListener l : binder.getListeners()) {
            try {
                l.onSpeakerStateChanged(pSpeakerOn, pExternalSpeaker);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeTelephonyServiceListener(l);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
