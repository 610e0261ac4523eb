/*
 * Client side of the whiteboard session interface: each method turns a local call into a binder
 * transaction to another process and turns the reply back into a Java value. Every call follows
 * the same steps. It obtains a request and a reply Parcel, writes the interface token and then any
 * arguments, and transacts with a fixed code. It then reads the exception header and then the
 * result, and recycles both parcels in a finally block. The codes, argument order and encodings
 * must match what IWhiteboardSession$Stub.onTransact reads and writes, or the remote side will
 * misread the data.
 */
package android.aidl.oblafen.whiteboard;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

class IWhiteboardSession$Stub$Proxy implements IWhiteboardSession {
   /**
    * Binder of the remote session object; every method transacts on it, and asBinder hands it out
    * unchanged.
    */
   private IBinder mRemote;

   IWhiteboardSession$Stub$Proxy(IBinder remote) {
      this.mRemote = remote;
   }

   public IBinder asBinder() {
      return this.mRemote;
   }

   /**
    * This descriptor must equal the string the Stub passes to enforceInterface, since every token
    * written below uses it; a mismatch makes the receiving side reject the call.
    */
   public String getInterfaceDescriptor() {
      return "android.aidl.oblafen.whiteboard.IWhiteboardSession";
   }

   public String getRemoteUri() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      String result;
      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         // Code 1 must equal TRANSACTION_getRemoteUri in the Stub; flags 0 makes this a blocking
         // call that returns only after the remote side has filled the reply.
         this.mRemote.transact(1, data, reply, 0);
         // The Stub writes an exception header before the result, so this must be read first; an
         // exception raised remotely is rethrown here instead of the string being read.
         reply.readException();
         result = reply.readString();
      } finally {
         // Runs even when transact or readException throws, so the pooled parcels are always
         // returned; the result has already been copied out of the reply by this point.
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   public String getRemoteDisplayName() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      String result;
      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.mRemote.transact(2, data, reply, 0);
         reply.readException();
         result = reply.readString();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   public String getSessionId() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      String result;
      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.mRemote.transact(3, data, reply, 0);
         reply.readException();
         result = reply.readString();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   public boolean isIncoming() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      boolean result;
      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.mRemote.transact(4, data, reply, 0);
         reply.readException();
         // Booleans travel as ints; the Stub writes 1 or 0, and any nonzero value reads as true.
         result = reply.readInt() != 0;
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   public int getState() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      int result;
      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.mRemote.transact(5, data, reply, 0);
         reply.readException();
         // The state comes back as a raw int and is passed through unchanged.
         result = reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   public void accept() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         // Even with no return value the call waits for a reply, so failures on the remote side
         // still surface to the caller through readException.
         this.mRemote.transact(6, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   public void terminate() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.mRemote.transact(7, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   public WhiteboardBrush getLocalBrush() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      WhiteboardBrush result;
      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.mRemote.transact(8, data, reply, 0);
         reply.readException();
         WhiteboardBrush brush;
         // A leading int marks whether a brush follows: 0 means the remote side returned null, and
         // nonzero means a brush was written and is rebuilt through its CREATOR.
         if (reply.readInt() != 0) {
            brush = WhiteboardBrush.CREATOR.createFromParcel(reply);
         } else {
            brush = null;
         }

         result = brush;
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   public WhiteboardBrush getRemoteBrush() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      WhiteboardBrush result;
      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.mRemote.transact(9, data, reply, 0);
         reply.readException();
         WhiteboardBrush brush;
         if (reply.readInt() != 0) {
            brush = WhiteboardBrush.CREATOR.createFromParcel(reply);
         } else {
            brush = null;
         }

         result = brush;
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   public void updateBrush(WhiteboardBrush brush) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         // Same presence marker on the way out, which Stub case 10 reads first; for a null brush
         // the request holds only the token and a 0.
         if (brush != null) {
            data.writeInt(1);
            brush.writeToParcel(data, 0);
         } else {
            data.writeInt(0);
         }

         this.mRemote.transact(10, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   public void clear() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.mRemote.transact(11, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   public void clearBackground() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.mRemote.transact(12, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   public void moveCursorTo(float x, float y) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         // x must be written before y because the Stub reads the two floats in that order.
         data.writeFloat(x);
         data.writeFloat(y);
         this.mRemote.transact(13, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   public float[] getRemoteCursorPosition() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      float[] result;
      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.mRemote.transact(14, data, reply, 0);
         reply.readException();
         // createFloatArray reads the length prefix and then the elements, and a null array sent
         // by the Stub comes back as null; nothing here checks how many values the array holds.
         result = reply.createFloatArray();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   public void addPointToSegment(float x, float y, boolean flag) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         data.writeFloat(x);
         data.writeFloat(y);
         // The flag is sent as an int of 1 or 0; the Stub treats any nonzero value as true.
         byte flagValue;
         if (flag) {
            flagValue = 1;
         } else {
            flagValue = 0;
         }

         data.writeInt(flagValue);
         this.mRemote.transact(15, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   public void setListener(IWhiteboardSessionListener listener) throws RemoteException {
      IBinder binder = null;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         if (listener != null) {
            // A null listener is sent as a null binder, which the Stub turns back into a null
            // listener; otherwise the listener's binder is sent so that the remote side can call
            // back into it.
            binder = listener.asBinder();
         }

         data.writeStrongBinder(binder);
         this.mRemote.transact(16, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   public void setBackground(String background) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         // writeString also accepts null, and the Stub reads the value back with readString.
         data.writeString(background);
         this.mRemote.transact(17, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }
}
