package android.aidl.oblafen.location;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILocationService extends IInterface {

    Location getLastLocation() throws RemoteException;
}
