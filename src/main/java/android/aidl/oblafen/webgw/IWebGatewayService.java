package android.aidl.oblafen.webgw;

import android.os.IInterface;
import android.os.RemoteException;

public interface IWebGatewayService extends IInterface {
}
