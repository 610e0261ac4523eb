package android.aidl.oblafen.emergency;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionImpl;
import android.os.RemoteException;

import oblafen.emergency.EmergencyCallProvider;
import oblafen.emergency.EmergencyListener;
import oblafen.mmtel.MMtelSession;

/**
 * Client-side EmergencyCallProvider that calls the remote IEmergencyService; a RemoteException is
 * rethrown unchecked.
 */
public class IEmergencyServiceImpl implements EmergencyCallProvider {

    private final IEmergencyService iService;

    public IEmergencyServiceImpl(IEmergencyService iService) {
        this.iService = iService;
    }

    public String getName() {
        return "emergency";
    }

    public int getState() {
        return 4;
    }

    @Override
    public void terminate() {
    }

    @Override
    public void setListener(EmergencyListener listener) {
        try {
            this.iService.setListener(listener == null ? null : new IEmergencyListenerImpl(listener));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void prepare(String iface, String sdi, String subId, String isim, String simisim) {
        try {
            this.iService.prepare(iface, sdi, subId, isim, simisim);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when the service makes no session.
     */
    @Override
    public MMtelSession createEmergencyCall(String number) {
        try {
            IMMTelSession iSession = this.iService.createEmergencyCall(number);
            return iSession == null ? null : new IMMTelSessionImpl(iSession);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Remote listener that passes each event to the caller's EmergencyListener.
     */
    static class IEmergencyListenerImpl extends IEmergencyListener$Stub {
        private final EmergencyListener listener;

        IEmergencyListenerImpl(EmergencyListener listener) {
            this.listener = listener;
        }

        @Override
        public void onEmergencyService() {
            try {
                this.listener.onEmergencyService();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            try {
                this.listener.onError(msg);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
