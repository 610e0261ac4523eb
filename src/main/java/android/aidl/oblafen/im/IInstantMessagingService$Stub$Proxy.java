/*
 * Client-side proxy for the instant messaging service that turns each interface call into one
 * binder transaction on the remote object. Every method follows the same order: obtain a request
 * and a reply Parcel, write the interface token, write the arguments, call transact with that
 * method's numbered code, let readException rethrow any remote failure, then read the result. The
 * only state is the remote binder, and both parcels are recycled on every path. Argument order and
 * codes must match what IInstantMessagingService$Stub.onTransact reads for the same code.
 */
package android.aidl.oblafen.im;

import android.aidl.oblafen.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

 class IInstantMessagingService$Stub$Proxy implements IInstantMessagingService {
  /**
   * The binder every transaction goes to; asBinder returns it, so the proxy can itself be written
   * into another Parcel.
   */
  private IBinder mRemote;
  
  IInstantMessagingService$Stub$Proxy(IBinder remote) {
    this.mRemote = remote;
  }
  
  @Override
  public IBinder asBinder() {
    return this.mRemote;
  }
  
  @Override
  public String sendMessage(String destination, String text, boolean flag) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      int flagValue;
      // The token must come first, because the Stub's enforceInterface checks it before reading
      // any argument and rejects the call if it differs.
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      data.writeString(destination);
      data.writeString(text);
      // Parcels carry the boolean as an int: true becomes 1 and false becomes 0, and the Stub
      // turns any non-zero value back into true.
      if (flag) {
        flagValue = 1;
      } else {
        flagValue = 0;
      } 
      data.writeInt(flagValue);
      // Code 1 must match the Stub's case 1; the flags value 0 makes this a two-way call that
      // blocks until the reply is filled.
      this.mRemote.transact(1, data, reply, 0);
      // If the remote side wrote an exception instead of the no-exception header, it is rethrown
      // here, so the result string is only read on success.
      reply.readException();
      return reply.readString();
    } finally {
      // Both parcels go back to the pool even when transact or readException throws; they must not
      // be touched after this point.
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public String sendMessageWithHeaders(String destination, byte[] content, String mimeType, Map headers, boolean flag) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      int flagValue;
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      data.writeString(destination);
      // The write order here (destination, byte array, MIME type, map, flag int) is the exact read
      // order of the Stub's case 2.
      data.writeByteArray(content);
      data.writeString(mimeType);
      // The Stub reads the map back with readHashMap and its own class loader, so every value must
      // be a type the Parcel can write.
      data.writeMap(headers);
      if (flag) {
        flagValue = 1;
      } else {
        flagValue = 0;
      } 
      data.writeInt(flagValue);
      this.mRemote.transact(2, data, reply, 0);
      reply.readException();
      return reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public String sendSmsOverIp(String destination, String text) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      data.writeString(destination);
      data.writeString(text);
      this.mRemote.transact(3, data, reply, 0);
      reply.readException();
      return reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public void setInstantMessageListener(IInstantMessageListener listener) throws RemoteException {
    IBinder binder = null;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      // With a null listener a null binder is written, so no listener object is passed to the
      // remote side.
      if (listener != null)
        binder = listener.asBinder(); 
      data.writeStrongBinder(binder);
      this.mRemote.transact(4, data, reply, 0);
      reply.readException();
      return;
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public void setSessionListener(IInstantMessageSessionListener listener) throws RemoteException {
    IBinder binder = null;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      if (listener != null)
        binder = listener.asBinder(); 
      data.writeStrongBinder(binder);
      this.mRemote.transact(5, data, reply, 0);
      reply.readException();
      return;
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public void setIsComposingListener(IIsComposingListener listener) throws RemoteException {
    IBinder binder = null;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      if (listener != null)
        binder = listener.asBinder(); 
      data.writeStrongBinder(binder);
      this.mRemote.transact(6, data, reply, 0);
      reply.readException();
      return;
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public IIMSession startGroupIMSession(String[] participants, String subject, String contributionId) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      data.writeStringArray(participants);
      data.writeString(subject);
      data.writeString(contributionId);
      // The Stub writes a null binder when no session was created, so the binder read below can be
      // null.
      this.mRemote.transact(7, data, reply, 0);
      reply.readException();
      return IIMSession$Stub.asInterface(reply.readStrongBinder());
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public IIMSession rejoinGroupIMSession(String sessionId, String contributionId) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      data.writeString(sessionId);
      data.writeString(contributionId);
      this.mRemote.transact(8, data, reply, 0);
      reply.readException();
      return IIMSession$Stub.asInterface(reply.readStrongBinder());
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public IIMSession getSessionWithId(String sessionId) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      data.writeString(sessionId);
      this.mRemote.transact(9, data, reply, 0);
      reply.readException();
      return IIMSession$Stub.asInterface(reply.readStrongBinder());
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public IIMSession getSessionForUser(String user) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      data.writeString(user);
      this.mRemote.transact(10, data, reply, 0);
      reply.readException();
      return IIMSession$Stub.asInterface(reply.readStrongBinder());
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public void leaveIMSessionWithContributionID(String contributionId) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      data.writeString(contributionId);
      this.mRemote.transact(11, data, reply, 0);
      reply.readException();
      return;
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public void leaveAllIMSession() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      this.mRemote.transact(12, data, reply, 0);
      reply.readException();
      return;
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public IOblafenException sendMessageInSession(String sessionId, String text) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      IOblafenException exception;
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      data.writeString(sessionId);
      data.writeString(text);
      this.mRemote.transact(13, data, reply, 0);
      reply.readException();
      // The reply carries a marker first: 0 means no error object, and non-zero means a parcelled
      // IOblafenException follows. A null return therefore means success.
      if (reply.readInt() != 0) {
        exception = IOblafenException.CREATOR.createFromParcel(reply);
      } else {
        exception = null;
      } 
      return exception;
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  @Override
  public IOblafenException addParticipantToSession(String sessionId, String participant) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      IOblafenException exception;
      data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessagingService");
      data.writeString(sessionId);
      data.writeString(participant);
      // Code 14 is the one request the Stub handles after its switch rather than inside it.
      this.mRemote.transact(14, data, reply, 0);
      reply.readException();
      // Same marker rule as sendMessageInSession: 1 followed by the parcelled exception means the
      // add failed, and 0 means success with a null return.
      if (reply.readInt() != 0) {
        exception = IOblafenException.CREATOR.createFromParcel(reply);
      } else {
        exception = null;
      } 
      return exception;
    } finally {
      reply.recycle();
      data.recycle();
    } 
  }
  
  /**
   * Returns the same descriptor string written as the token in each call above.
   */
  public String getInterfaceDescriptor() {
    return "android.aidl.oblafen.im.IInstantMessagingService";
  }
}
