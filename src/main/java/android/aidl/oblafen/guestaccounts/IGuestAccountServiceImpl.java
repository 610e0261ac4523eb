/*
 * Exposes the binder-based IGuestAccountService through the GuestAccountService interface. Each
 * refer call wraps the caller's ReferListener in a stub adapter so results can come back over
 * binder, then forwards the call. A RemoteException is printed and rethrown as an unchecked
 * RuntimeException.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.RemoteException;

import oblafen.guest.GuestAccountService;
import oblafen.guest.ReferListener;

public class IGuestAccountServiceImpl implements GuestAccountService {

    /**
     * Set to null by terminate; the refer methods use it without a check, so they must only be
     * called before terminate.
     */
    private IGuestAccountService iService;

    public IGuestAccountServiceImpl(IGuestAccountService iService) {
        this.iService = iService;
    }


    public String getName() {
        return "guestaccounts";
    }

    public int getState() {
        return 4;
    }

    @Override
    public void terminate() {
        iService = null;
    }

    @Override
    public void referToEmail(String email, String handle, ReferListener listener) {
        try {
            // A new adapter for each call, so each request reports back to its own listener.
            IGuestAccountServiceImpl$IGuestAccountTransactionListenerImpl adapter = new IGuestAccountServiceImpl$IGuestAccountTransactionListenerImpl(listener);
            iService.referToEmail(email, handle, adapter);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Callers see the remote failure as an unchecked exception that wraps the
            // RemoteException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void referToSms(String phoneNumber, String message, ReferListener referListener) {
        try {
            IGuestAccountServiceImpl$IGuestAccountTransactionListenerImpl adapter = new IGuestAccountServiceImpl$IGuestAccountTransactionListenerImpl(referListener);
            iService.referToSms(phoneNumber, message, adapter);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
