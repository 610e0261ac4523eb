/*
 * Declares the five Binder calls of the service: adding and removing an IBroadworksScaListener,
 * reading the current ISharedCallAppearance, getScaLineIndex for a URI, and bargeOrRetrieveCall,
 * which returns an IMMTelSession for a URI and line index. Each may throw RemoteException when the
 * far process fails.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IBroadworksSca extends IInterface {
    public abstract void addScaListener(IBroadworksScaListener listener)
            throws RemoteException;

    public abstract IMMTelSession bargeOrRetrieveCall(String uri, int lineIndex)
            throws RemoteException;

    public abstract ISharedCallAppearance getCurrentAppearance()
            throws RemoteException;

    public abstract int getScaLineIndex(String uri)
            throws RemoteException;

    public abstract void removeListener(IBroadworksScaListener listener)
            throws RemoteException;
}
