package android.aidl.oblafen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Connection of the Context constructor of IOblafenClientImpl. OblafenService answers the action
 * com.oblafen.service with its IOblafenImsSDK binder, so the client binder is fetched from it and
 * set as the owner's iOblafen.
 */
class IOblafenClientImpl$ServiceConnectionImpl implements ServiceConnection {
    final IOblafenClientImpl owner;

    IOblafenClientImpl$ServiceConnectionImpl(IOblafenClientImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            owner.iOblafen = IOblafenImsSDK$Stub.asInterface(service).getOblafenClient();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
