/*
 * Sends guest-account referrals by email or SMS through native code as an internal service. The
 * constructor sets up the native side, and finalization tears it down. Each referral logs its
 * arguments, then passes the native call a wrapper around the caller's listener, so anything
 * thrown from onReferSent is caught and printed. The lifecycle callbacks and terminate do nothing.
 */
package com.meldevo.oblafen.guestaccounts;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.guest.GuestAccountService;
import oblafen.guest.ReferListener;

public class GuestAccountServiceImpl extends InternalService implements GuestAccountService {

    private long peer;

    public GuestAccountServiceImpl(OblafenClientImpl oblafenClient) {
        super(oblafenClient);
        nativeInitialize(oblafenClient);
    }

    protected void finalize() {
        nativeFinalize();
    }

    @Override
    public void referToEmail(final String email, final String displayName, final ReferListener listener) {
        Log.logToSinks("GuestAccountServiceImpl: referToEmail: email=", email, ", displayName=", displayName);
        // Each call builds a new wrapper, so the native side holds the wrapper and not the
        // caller's listener. A null listener is still wrapped, and the NullPointerException it
        // would raise on callback is caught and printed.
        nativeReferToEmail(email, displayName, new GuestAccountServiceImpl$TransactionListenerWrapper(listener));
    }

    @Override
    public void referToSms(final String sms, final String displayName, final ReferListener listener) {
        Log.logToSinks("GuestAccountServiceImpl: referToSms: smsNumber=", sms, ", displayName=",
                displayName);
        nativeReferToSms(sms, displayName, new GuestAccountServiceImpl$TransactionListenerWrapper(listener));
    }

    @Override
    public void terminate() {
    }

    @Override
    public String getName() {
        return "guestaccounts";
    }

    @Override
    public void onSignIn() {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onProvisioned() {
    }

    private native void nativeInitialize(OblafenClientImpl mOblafenClient);

    private native void nativeFinalize();

    private native void nativeReferToEmail(String email,  String displayName, ReferListener listener);

    private native void nativeReferToSms(String sms,  String displayName, ReferListener listener);

}
