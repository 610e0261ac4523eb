/*
 * Server side of the whiteboard session interface: a Binder subclass whose onTransact decodes
 * incoming transactions and calls the abstract session methods that a concrete subclass supplies.
 * asInterface is the entry point for callers. It returns the object directly when it lives in the
 * same process, and otherwise wraps the binder in IWhiteboardSession$Stub$Proxy, which encodes
 * each call with the codes listed here. Each case reads arguments in exactly the order the proxy
 * writes them, then writes an exception header followed by any result.
 */
package android.aidl.oblafen.whiteboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

public abstract class IWhiteboardSession$Stub extends Binder implements IWhiteboardSession {
   /**
    * Same name as the literal used for every interface token and check in this file.
    */
   private static final String DESCRIPTOR = "android.aidl.oblafen.whiteboard.IWhiteboardSession";
   /**
    * Transaction codes 1 to 17, one per method. These must stay equal to the literals used by the
    * proxy and in the switch below, and changing one side alone misroutes calls.
    */
   static final int TRANSACTION_accept = 6;
   static final int TRANSACTION_addPointToSegment = 15;
   static final int TRANSACTION_clear = 11;
   static final int TRANSACTION_clearBackground = 12;
   static final int TRANSACTION_getLocalBrush = 8;
   static final int TRANSACTION_getRemoteBrush = 9;
   static final int TRANSACTION_getRemoteCursorPosition = 14;
   static final int TRANSACTION_getRemoteDisplayName = 2;
   static final int TRANSACTION_getRemoteUri = 1;
   static final int TRANSACTION_getSessionId = 3;
   static final int TRANSACTION_getState = 5;
   static final int TRANSACTION_isIncoming = 4;
   static final int TRANSACTION_moveCursorTo = 13;
   static final int TRANSACTION_setBackground = 17;
   static final int TRANSACTION_setListener = 16;
   static final int TRANSACTION_terminate = 7;
   static final int TRANSACTION_updateBrush = 10;

   public IWhiteboardSession$Stub() {
      // Registers this object under the descriptor so that queryLocalInterface in the same process
      // returns it, which is what lets asInterface skip the proxy.
      this.attachInterface(this, "android.aidl.oblafen.whiteboard.IWhiteboardSession");
   }

   /**
    * Maps a binder to a session: null gives null, a binder owned by this process gives the local
    * object with no parcel copying, and any other binder is wrapped in a new proxy.
    */
   public static IWhiteboardSession asInterface(IBinder binder) {
      IWhiteboardSession session;
      if (binder == null) {
         session = null;
      } else {
         IInterface localInterface = binder.queryLocalInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         // The instanceof check means an object registered under this descriptor but of another
         // type is not cast; such a binder falls back to the proxy.
         if (localInterface != null && localInterface instanceof IWhiteboardSession) {
            session = (IWhiteboardSession)localInterface;
         } else {
            session = new IWhiteboardSession$Stub$Proxy(binder);
         }
      }

      return session;
   }

   public IBinder asBinder() {
      return this;
   }

   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean result = true;
      WhiteboardBrush brush;
      switch(code) {
      case 1:
         // Each case first checks the interface token, so a request written for another interface
         // is rejected before any arguments are read.
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         String remoteUri = this.getRemoteUri();
         reply.writeNoException();
         reply.writeString(remoteUri);
         break;
      case 2:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         String remoteDisplayName = this.getRemoteDisplayName();
         reply.writeNoException();
         reply.writeString(remoteDisplayName);
         break;
      case 3:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         String sessionId = this.getSessionId();
         reply.writeNoException();
         reply.writeString(sessionId);
         break;
      case 4:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         boolean incoming = this.isIncoming();
         reply.writeNoException();
         // Encodes the boolean as 1 or 0, which the proxy reads as nonzero or zero.
         reply.writeInt(incoming?1:0);
         break;
      case 5:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         int state = this.getState();
         reply.writeNoException();
         reply.writeInt(state);
         break;
      case 6:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.accept();
         reply.writeNoException();
         break;
      case 7:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.terminate();
         reply.writeNoException();
         break;
      case 8:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         brush = this.getLocalBrush();
         reply.writeNoException();
         if(brush != null) {
            reply.writeInt(1);
            // The presence int written just above lets the proxy tell a null brush from a real
            // one; the flag marks the parcel as a return value.
            brush.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
         } else {
            reply.writeInt(0);
         }
         break;
      case 9:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         brush = this.getRemoteBrush();
         reply.writeNoException();
         if(brush != null) {
            reply.writeInt(1);
            brush.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
         } else {
            reply.writeInt(0);
         }
         break;
      case 10:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         WhiteboardBrush updatedBrush;
         // Mirrors the proxy's updateBrush encoding: a 0 means null was sent, and anything else
         // means a brush follows.
         if(data.readInt() != 0) {
            updatedBrush = WhiteboardBrush.CREATOR.createFromParcel(data);
         } else {
            updatedBrush = null;
         }

         this.updateBrush(updatedBrush);
         reply.writeNoException();
         break;
      case 11:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.clear();
         reply.writeNoException();
         break;
      case 12:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.clearBackground();
         reply.writeNoException();
         break;
      case 13:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         // Java evaluates arguments left to right, so the first readFloat supplies x and the
         // second supplies y, matching the proxy's write order.
         this.moveCursorTo(data.readFloat(), data.readFloat());
         reply.writeNoException();
         break;
      case 14:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         float[] remoteCursorPosition = this.getRemoteCursorPosition();
         reply.writeNoException();
         // A null array is written with a negative length, which the proxy's createFloatArray
         // reads back as null.
         reply.writeFloatArray(remoteCursorPosition);
         break;
      case 15:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         float x = data.readFloat();
         float y = data.readFloat();
         boolean flag = true;
         // Only 0 gives false; any other int, not just 1, is taken as true.
         if(data.readInt() == 0) {
            flag = false;
         }

         this.addPointToSegment(x, y, flag);
         reply.writeNoException();
         break;
      case 16:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         // The listener's asInterface turns a null binder into null, a same-process binder into
         // the direct object, and any other binder into a proxy for calling back.
         this.setListener(IWhiteboardSessionListener$Stub.asInterface(data.readStrongBinder()));
         reply.writeNoException();
         break;
      case 17:
         data.enforceInterface("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         this.setBackground(data.readString());
         reply.writeNoException();
         break;
      // Binder's standard descriptor query is answered with the interface name and, unlike the
      // other cases, with no token check.
      case INTERFACE_TRANSACTION:
         // interface descriptor query
         reply.writeString("android.aidl.oblafen.whiteboard.IWhiteboardSession");
         break;
      default:
         // Codes not handled here are passed to Binder's own handling, whose boolean becomes the
         // result.
         result = super.onTransact(code, data, reply, flags);
      }

      return result;
   }
}
