/*
 * Adapts a binder IGuestAccountTransactionListener to the ReferListener interface by forwarding
 * each onReferSent call. A RemoteException from the remote side is printed, not passed on to the
 * caller.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.RemoteException;

import oblafen.guest.ReferListener;

class IGuestAccountServiceBinder$GuestAccountTransactionListenerImpl implements ReferListener {

    private final IGuestAccountTransactionListener iListener;

    IGuestAccountServiceBinder$GuestAccountTransactionListenerImpl(IGuestAccountTransactionListener iListener) {
        this.iListener = iListener;
    }

    @Override
    public void onReferSent(boolean success, String status) {
        try {
            iListener.onReferSent(success, status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
