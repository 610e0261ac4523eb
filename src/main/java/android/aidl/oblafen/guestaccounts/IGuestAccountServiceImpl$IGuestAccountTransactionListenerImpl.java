/*
 * Binder listener stub that, when the service calls back, hands onReferSent to a local
 * ReferListener. Any Throwable from that listener is caught and printed, so it never escapes to
 * the binder dispatch.
 */
package android.aidl.oblafen.guestaccounts;

import oblafen.guest.ReferListener;

class IGuestAccountServiceImpl$IGuestAccountTransactionListenerImpl extends IGuestAccountTransactionListener$Stub {

    private final ReferListener listener;

    IGuestAccountServiceImpl$IGuestAccountTransactionListenerImpl(ReferListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReferSent(boolean success, String status) {
        try {
            listener.onReferSent(success, status);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
