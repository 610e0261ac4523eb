/*
 * Local copy of the hidden telephony binder interface (com.android.internal.telephony.ITelephony,
 * not in the public SDK), reduced to endCall, in the form the AIDL tool generates. It speaks to
 * the "phone" service under the platform's descriptor; where that service no longer offers
 * endCall the call throws, and PhoneStateListenerImpl falls back to reflection.
 */
package com.meldevo.beam.app;

public interface ITelephony extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.meldevo.beam.app.ITelephony
  {
    private static final java.lang.String DESCRIPTOR = "com.android.internal.telephony.ITelephony";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an ITelephony interface, generating a proxy if needed.
     */
    public static com.meldevo.beam.app.ITelephony asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.meldevo.beam.app.ITelephony))) {
        return ((com.meldevo.beam.app.ITelephony)iin);
      }
      return new com.meldevo.beam.app.ITelephony.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_endCall:
        {
          data.enforceInterface(DESCRIPTOR);
          boolean _result = this.endCall();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.meldevo.beam.app.ITelephony
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      /** End call if there is a call in progress, otherwise does nothing. */
      @Override public boolean endCall() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_endCall, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    // endCall is the fifth method of the platform interface (after dial, call, showCallScreen,
    // showCallScreenWithDialpad).
    static final int TRANSACTION_endCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
  }
  /** End call if there is a call in progress, otherwise does nothing. */
  public boolean endCall() throws android.os.RemoteException;
}
