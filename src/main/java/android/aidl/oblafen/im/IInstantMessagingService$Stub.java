/*
 * Server-side base class that takes incoming binder transactions and dispatches them to the
 * abstract service methods, which a subclass such as IInstantMessagingServiceBinder implements.
 * The constructor registers the object under its descriptor so asInterface can hand a same-process
 * caller the object itself rather than a proxy. onTransact checks the token, reads arguments in
 * the order the proxy wrote them, calls the matching method, then writes the no-exception header
 * followed by the result. Sessions travel as binders, and the two methods returning
 * IOblafenException send a 1/0 marker before the optional exception.
 */
package android.aidl.oblafen.im;

import android.aidl.oblafen.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

public abstract class IInstantMessagingService$Stub extends Binder implements IInstantMessagingService {
  /**
   * The same descriptor string appears as a literal in each token check and in the proxy; all
   * copies must stay equal or every call fails enforceInterface.
   */
  private static final String DESCRIPTOR = "android.aidl.oblafen.im.IInstantMessagingService";
  
  /**
   * These codes must equal the numbers the proxy passes to transact and the case labels in
   * onTransact; neither refers to the constants, so renumbering means changing all three places.
   */
  static final int TRANSACTION_addParticipantToSession = 14;
  
  static final int TRANSACTION_getSessionForUser = 10;
  
  static final int TRANSACTION_getSessionWithId = 9;
  
  static final int TRANSACTION_leaveAllIMSession = 12;
  
  static final int TRANSACTION_leaveIMSessionWithContributionID = 11;
  
  static final int TRANSACTION_rejoinGroupIMSession = 8;
  
  static final int TRANSACTION_sendMessage = 1;
  
  static final int TRANSACTION_sendMessageInSession = 13;
  
  static final int TRANSACTION_sendMessageWithHeaders = 2;
  
  static final int TRANSACTION_sendSmsOverIp = 3;
  
  static final int TRANSACTION_setInstantMessageListener = 4;
  
  static final int TRANSACTION_setIsComposingListener = 6;
  
  static final int TRANSACTION_setSessionListener = 5;
  
  static final int TRANSACTION_startGroupIMSession = 7;
  
  public IInstantMessagingService$Stub() {
    // Records this object as the local implementation for the descriptor, which is what
    // queryLocalInterface finds in asInterface.
    attachInterface(this, "android.aidl.oblafen.im.IInstantMessagingService");
  }
  
  /**
   * A null binder gives null. A binder living in this process returns the implementation itself,
   * so calls skip parcelling entirely; any other binder gets wrapped in a new proxy that sends
   * every call as a transaction.
   */
  public static IInstantMessagingService asInterface(IBinder binder) {
    if (binder == null)
      return null; 
    IInterface iInterface = binder.queryLocalInterface("android.aidl.oblafen.im.IInstantMessagingService");
    if (iInterface != null && iInterface instanceof IInstantMessagingService)
      return (IInstantMessagingService)iInterface; 
    return new IInstantMessagingService$Stub$Proxy(binder);
  }
  
  @Override
  public IBinder asBinder() {
    return this;
  }
  
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    IIMSession session;
    IOblafenException exception;
    switch (code) {
      default:
        // Codes this interface does not define are left to Binder's own handling.
        return super.onTransact(code, data, reply, flags);
      // IBinder.INTERFACE_TRANSACTION
      case INTERFACE_TRANSACTION:
        reply.writeString("android.aidl.oblafen.im.IInstantMessagingService");
        return true;
      case 1: {
        // Parcel.enforceInterface throws SecurityException when the caller's token does not match
        // this descriptor, and in that case no argument is read.
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        String destination = data.readString();
        String text = data.readString();
        boolean flag;
        // Decodes the proxy's 1/0 int: any non-zero value is true.
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        } 
        String result = sendMessage(destination, text, flag);
        // The no-exception header must come before the result, since the proxy's readException
        // consumes it before readString.
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 2: {
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        String destination = data.readString();
        // createByteArray makes a new array from the data, matching the proxy's writeByteArray.
        byte[] content = data.createByteArray();
        String mimeType = data.readString();
        // The class loader is used to instantiate the map's values while reading the HashMap.
        ClassLoader classLoader = getClass().getClassLoader();
        HashMap headers = data.readHashMap(classLoader);
        boolean flag;
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        } 
        String result = sendMessageWithHeaders(destination, content, mimeType, headers, flag);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 3: {
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        String destination = data.readString();
        String text = data.readString();
        String result = sendSmsOverIp(destination, text);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 4:
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        setInstantMessageListener(IInstantMessageListener$Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        setSessionListener(IInstantMessageSessionListener$Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 6:
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        setIsComposingListener(IIsComposingListener$Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 7: {
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        String[] participants = data.createStringArray();
        String subject = data.readString();
        String contributionId = data.readString();
        session = startGroupIMSession(participants, subject, contributionId);
        reply.writeNoException();
        IBinder binder;
        // A missing session is sent as a null binder rather than an error, so the client sees an
        // empty result.
        if (session != null) {
          binder = session.asBinder();
        } else {
          binder = null;
        } 
        reply.writeStrongBinder(binder);
        return true;
      }
      case 8: {
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        String sessionId = data.readString();
        String contributionId = data.readString();
        session = rejoinGroupIMSession(sessionId, contributionId);
        reply.writeNoException();
        IBinder binder;
        if (session != null) {
          binder = session.asBinder();
        } else {
          binder = null;
        } 
        reply.writeStrongBinder(binder);
        return true;
      }
      case 9: {
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        session = getSessionWithId(data.readString());
        reply.writeNoException();
        IBinder binder = null;
        if (session != null)
          binder = session.asBinder(); 
        reply.writeStrongBinder(binder);
        return true;
      }
      case 10: {
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        session = getSessionForUser(data.readString());
        reply.writeNoException();
        IBinder binder = null;
        if (session != null)
          binder = session.asBinder(); 
        reply.writeStrongBinder(binder);
        return true;
      }
      case 11:
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        leaveIMSessionWithContributionID(data.readString());
        reply.writeNoException();
        return true;
      case 12:
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        leaveAllIMSession();
        reply.writeNoException();
        return true;
      case 13: {
        data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
        String sessionId = data.readString();
        String text = data.readString();
        exception = sendMessageInSession(sessionId, text);
        reply.writeNoException();
        if (exception != null) {
          reply.writeInt(1);
          // PARCELABLE_WRITE_RETURN_VALUE tells the exception object it is being written as a
          // method result.
          exception.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        } 
        reply.writeInt(0);
        return true;
      }
      case 14:
        // Only code 14 leaves the switch this way; every other case returns inside it, so only
        // code 14 reaches the statements that follow.
        break;
    } 
    // Handles addParticipantToSession with the same token check, argument order and 1/0 marker
    // reply as code 13.
    data.enforceInterface("android.aidl.oblafen.im.IInstantMessagingService");
    String sessionId = data.readString();
    String participant = data.readString();
    exception = addParticipantToSession(sessionId, participant);
    reply.writeNoException();
    if (exception != null) {
      reply.writeInt(1);
      exception.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      return true;
    } 
    reply.writeInt(0);
    return true;
  }
}
