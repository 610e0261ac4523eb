/*
 * Client-side proxy that turns each IBroadworksSca call into a Binder transaction on the remote
 * object. Every method obtains a data and a reply parcel, writes the interface token and then the
 * arguments, and sends them with the matching transaction code from IBroadworksSca$Stub. It then
 * rethrows any exception the remote side recorded, via readException, before decoding the result.
 * The finally blocks recycle both parcels even when the transaction throws. Argument order here
 * must match the reads in IBroadworksSca$Stub.onTransact.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSession$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IBroadworksSca$Stub$Proxy implements IBroadworksSca {
   private IBinder mRemote;
   
   IBroadworksSca$Stub$Proxy(IBinder remote) {
       this.mRemote = remote;
   }
   
   public IBinder asBinder() {
       return this.mRemote;
   }
   
   public void addScaListener(IBroadworksScaListener listener)
           throws RemoteException {
       Parcel data = Parcel.obtain();
       Parcel reply = Parcel.obtain();
       try {
           // The token lets the stub's enforceInterface reject a parcel meant for another
           // interface.
           data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksSca");
           // A null listener is sent as a null binder, which the stub passes through
           // IBroadworksScaListener$Stub.asInterface and gets back as null.
           if (listener != null){
               data.writeStrongBinder(listener.asBinder());
           }else
               data.writeStrongBinder(null);

           // Flags 0 makes the call synchronous, so reply is filled before transact returns.
           this.mRemote.transact(IBroadworksSca$Stub.TRANSACTION_addScaListener, data, reply, 0);
           reply.readException();
       } finally {
           reply.recycle();
           data.recycle();
       }
   }
   
   public IMMTelSession bargeOrRetrieveCall(String uri, int lineIndex)
           throws RemoteException {
       Parcel data = Parcel.obtain();
       Parcel reply = Parcel.obtain();
       try {
           data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksSca");
           data.writeString(uri);
           data.writeInt(lineIndex);
           this.mRemote.transact(IBroadworksSca$Stub.TRANSACTION_bargeOrRetrieveCall, data, reply, 0);
           reply.readException();
           // The session comes back as a binder and is wrapped through
           // IMMTelSession$Stub.asInterface.
           return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
       } finally {
           reply.recycle();
           data.recycle();
       }
   }
   
   public String getInterfaceDescriptor() {
       return "android.aidl.oblafen.telephony.IBroadworksSca";
   }
   
   public ISharedCallAppearance getCurrentAppearance()
           throws RemoteException {
       Parcel data = Parcel.obtain();
       Parcel reply = Parcel.obtain();
    
       try {
           data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksSca");
           this.mRemote.transact(IBroadworksSca$Stub.TRANSACTION_getCurrentAppearance, data, reply, 0);
           reply.readException();
           ISharedCallAppearance appearance = null;
           // A leading int flag says whether a parcelable follows: 0 means the service returned
           // null, and any other value means an ISharedCallAppearance was written right after it.
           if (reply.readInt() != 0)
               appearance = ISharedCallAppearance.CREATOR.createFromParcel(reply);
           return appearance;
       } finally {
           reply.recycle();
           data.recycle();
       }
   }
   
   public int getScaLineIndex(String uri)
           throws RemoteException {
       Parcel data = Parcel.obtain();
       Parcel reply = Parcel.obtain();
    
       try {
           data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksSca");
           data.writeString(uri);
           this.mRemote.transact(IBroadworksSca$Stub.TRANSACTION_getScaLineIndex, data, reply, 0);
           reply.readException();
           // The index is the int the service wrote after the no-exception marker.
           return reply.readInt();
       } finally {
           reply.recycle();
           data.recycle();
       }
   }
   
   public void removeListener(IBroadworksScaListener listener)
           throws RemoteException {
       Parcel data = Parcel.obtain();
       Parcel reply = Parcel.obtain();
    
       try {
           data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksSca");
           if (listener != null)
               data.writeStrongBinder(listener.asBinder());
        else
               data.writeStrongBinder(null);

           this.mRemote.transact(IBroadworksSca$Stub.TRANSACTION_removeListener, data, reply, 0);
           reply.readException();
       } finally {
           reply.recycle();
           data.recycle();
       }
   }
}
