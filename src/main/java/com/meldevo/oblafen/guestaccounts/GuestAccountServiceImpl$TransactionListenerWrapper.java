package com.meldevo.oblafen.guestaccounts;

import com.meldevo.utils.Log;

import oblafen.guest.ReferListener;

/**
* Wraps a listener so that anything it throws (Error inclusive) is caught and printed.
*/
class GuestAccountServiceImpl$TransactionListenerWrapper  implements ReferListener
{

    private final ReferListener listener;

    GuestAccountServiceImpl$TransactionListenerWrapper(ReferListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReferSent(boolean areFriends, String displayName) {
        // Catching Throwable also stops Errors from reaching native code. The listener must be
        // non-null, or the resulting NullPointerException is only printed and the callback is
        // lost.
        try {
            Log.logToSinks("GuestAccountServiceImpl: onReferSent");
            listener.onReferSent(areFriends, displayName);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
