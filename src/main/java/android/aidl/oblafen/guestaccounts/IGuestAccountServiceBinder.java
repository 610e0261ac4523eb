package android.aidl.oblafen.guestaccounts;

import oblafen.guest.GuestAccountService;

/**
 * Service-side binder over the local GuestAccountService. Each request gets its own adapter, so
 * the result reaches the remote listener passed with that request.
 */
public class IGuestAccountServiceBinder extends IGuestAccountService$Stub {

    private final GuestAccountService service;

    public IGuestAccountServiceBinder(GuestAccountService service) {
        this.service = service;
    }

    @Override
    public void referToEmail(String email, String phoneNumber, IGuestAccountTransactionListener listener) {
        service.referToEmail(email, phoneNumber, new IGuestAccountServiceBinder$GuestAccountTransactionListenerImpl(listener));
    }

    @Override
    public void referToSms(String phoneNumber, String message, IGuestAccountTransactionListener listener) {
        service.referToSms(phoneNumber, message, new IGuestAccountServiceBinder$GuestAccountTransactionListenerImpl(listener));
    }
}
