package android.aidl.oblafen.emergency;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionBinder;
import android.os.RemoteException;

import oblafen.emergency.EmergencyCallProvider;
import oblafen.emergency.EmergencyListener;
import oblafen.mmtel.MMtelSession;

/**
 * Service-side binder over the local EmergencyCallProvider. The call session goes back as an
 * IMMTelSessionBinder; the remote listener is wrapped as an EmergencyListener.
 */
public class IEmergencyServiceBinder extends IEmergencyService$Stub {

    private final EmergencyCallProvider service;

    public IEmergencyServiceBinder(EmergencyCallProvider service) {
        this.service = service;
    }

    @Override
    public void setListener(IEmergencyListener listener) {
        this.service.setListener(listener == null ? null : new EmergencyListenerImpl(listener));
    }

    @Override
    public void prepare(String iface, String sdi, String subId, String isim, String simisim) {
        this.service.prepare(iface, sdi, subId, isim, simisim);
    }

    /**
     * Returns null when the provider makes no session.
     */
    @Override
    public IMMTelSession createEmergencyCall(String number) {
        MMtelSession session = this.service.createEmergencyCall(number);
        if (session == null) {
            return null;
        }
        return new IMMTelSessionBinder(session);
    }

    /**
     * Passes each event to the remote listener; a failed remote call is only logged.
     */
    static class EmergencyListenerImpl implements EmergencyListener {
        private final IEmergencyListener iListener;

        EmergencyListenerImpl(IEmergencyListener iListener) {
            this.iListener = iListener;
        }

        @Override
        public void onEmergencyService() {
            try {
                this.iListener.onEmergencyService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            try {
                this.iListener.onError(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
