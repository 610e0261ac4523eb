package android.aidl.oblafen.emergency;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEmergencyService extends IInterface {

    void setListener(IEmergencyListener listener) throws RemoteException;

    void prepare(String iface, String sdi, String subId, String isim, String simisim) throws RemoteException;

    IMMTelSession createEmergencyCall(String number) throws RemoteException;
}
