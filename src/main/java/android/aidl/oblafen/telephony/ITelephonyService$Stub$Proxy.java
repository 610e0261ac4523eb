/*
 * Client side of a Binder interface: each method packs its arguments into a Parcel, sends it
 * through the remote IBinder under a fixed transaction code, and unpacks the reply into the return
 * value. Every call follows the same sequence. It obtains two pooled Parcels, writes the interface
 * token, writes the arguments in a fixed order, transacts synchronously, rethrows any remote
 * exception through readException, reads the result, and recycles both Parcels in finally. The
 * codes and the write order must match the reads in ITelephonyService$Stub.onTransact exactly,
 * because a Parcel carries only positions, not field names. The only state is the wrapped IBinder,
 * set once when the proxy is built.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSession$Stub;
import android.aidl.oblafen.mmtel.ITasXdms;
import android.aidl.oblafen.mmtel.ITasXdms$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Built by ITelephonyService$Stub.asInterface when the binder is not a local object of this
 * interface in the calling process. The constructor is package-private, so callers outside the
 * package reach it only through that factory.
 */
class ITelephonyService$Stub$Proxy implements ITelephonyService {
    /**
     * The remote endpoint every method transacts on; it is never reassigned after construction.
     */
    private IBinder mRemote;

    /**
     * Stores the binder without checking it; asInterface only builds a proxy after it has ruled
     * out a null binder.
     */
    ITelephonyService$Stub$Proxy(IBinder $remote) {
        this.mRemote = $remote;
    }

    /**
     * Returns the remote binder rather than this proxy, so passing this interface on to another
     * process hands over the underlying service reference.
     */
    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * The same descriptor literal that every method writes as its token and that the stub checks
     * with enforceInterface; all copies must stay identical or calls are rejected.
     */
    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.telephony.ITelephonyService";
    }

    /**
     * Transaction 1 carries no arguments. The reply holds an exception header followed by one int,
     * which is returned as is with no mapping on this side.
     */
    @Override
    public int getCallState() throws RemoteException {
        int _result;
        // Parcels come from a shared pool, so each must be recycled exactly once; the finally
        // block does this even when transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The token goes first because the stub's enforceInterface reads it before any
            // argument and rejects a caller whose descriptor differs.
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            // Flags 0 makes this a blocking two-way call: the thread waits until the service has
            // filled _reply, so it should not run on a thread that must stay responsive.
            this.mRemote.transact(1, _data, _reply, 0);
            // Consumes the status header the stub wrote with writeNoException. If the service side
            // reported an exception, it is rethrown here and no result is read.
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 2 returns one binder, which is turned into a session through
     * IMMTelSession$Stub.asInterface. The stub writes a null binder when the service has no such
     * session.
     */
    @Override
    public IMMTelSession getForegroundCall() throws RemoteException {
        IMMTelSession _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
            _result = IMMTelSession$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 3 has the same reply layout as getForegroundCall: one session binder, null when
     * the service returned none.
     */
    @Override
    public IMMTelSession getBackgroundCall() throws RemoteException {
        IMMTelSession _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
            _result = IMMTelSession$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 4 has the same no-argument, one-binder layout as the other session getters.
     */
    @Override
    public IMMTelSession getRingingCall() throws RemoteException {
        IMMTelSession _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
            _result = IMMTelSession$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 5 writes callId as the only argument after the token. The stub reads it back
     * with a single readString, so a null id travels as null rather than failing here.
     */
    @Override
    public IMMTelSession getSessionWithId(String callId) throws RemoteException {
        IMMTelSession _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
            _result = IMMTelSession$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 6. createStringArray rebuilds the array from a length prefix and yields null
     * when the service returned null (sent as length -1), so callers must handle both null and an
     * empty array.
     */
    @Override
    public String[] getAllIds() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(6, _data, _reply, 0);
            _reply.readException();
            String[] _result = _reply.createStringArray();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 7. Booleans cross the wire as ints: the stub writes 1 or 0, and this side treats
     * any non-zero value as true.
     */
    @Override
    public boolean hasBackgroundCall() throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(7, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 8 is decoded the same way as hasBackgroundCall, with no arguments and a 0/1 int
     * reply.
     */
    @Override
    public boolean hasRingingCall() throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(8, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 9 uses the same no-argument, int-as-boolean layout as the other has* queries.
     */
    @Override
    public boolean hasForegroundCall() throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(9, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 10 sends dialledNumber and returns the service's int answer as a boolean; this
     * method only queries and places no call itself.
     */
    @Override
    public boolean canMakeCall(String dialledNumber) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(dialledNumber);
            this.mRemote.transact(10, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 11 sends callId and decodes the int reply as a boolean, with non-zero meaning
     * true.
     */
    @Override
    public boolean canUnholdCall(String callId) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(11, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 12 writes four values in the order the stub reads them: dialledNumber,
     * localNumber, the loudspeaker flag as an int, then rcsActiveTech. Swapping any two writes
     * would hand the service shifted arguments, with no error raised.
     */
    @Override
    public IMMTelSession makeCall(String dialledNumber, String localNumber, boolean isLoudspeaker, String rcsActiveTech) throws RemoteException {
        IMMTelSession _result;
        // Starts at 1 and is cleared to 0 only when isLoudspeaker is false, so true is sent as 1
        // and false as 0.
        int loudspeakerValue = 1;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(dialledNumber);
            _data.writeString(localNumber);
            if (!isLoudspeaker) {
                loudspeakerValue = 0;
            }
            _data.writeInt(loudspeakerValue);
            _data.writeString(rcsActiveTech);
            this.mRemote.transact(12, _data, _reply, 0);
            _reply.readException();
            // The session binder comes back in the reply; the stub writes null there when the
            // service returned no session.
            _result = IMMTelSession$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 13 uses makeCall's layout plus a trailing string array. The array is written
     * last with a length prefix (-1 for null) and must stay last, because the stub reads it after
     * rcsActiveTech.
     */
    @Override
    public IMMTelSession makeCallWithProps(String dialledNumber, String localNumber, boolean isLoudspeaker, String rcsActiveTech, String[] properties) throws RemoteException {
        IMMTelSession _result;
        int loudspeakerValue = 1;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(dialledNumber);
            _data.writeString(localNumber);
            if (!isLoudspeaker) {
                loudspeakerValue = 0;
            }
            _data.writeInt(loudspeakerValue);
            _data.writeString(rcsActiveTech);
            _data.writeStringArray(properties);
            this.mRemote.transact(13, _data, _reply, 0);
            _reply.readException();
            _result = IMMTelSession$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 14 has no arguments and no result, but it still reads the reply so that a remote
     * exception reaches the caller instead of being dropped.
     */
    @Override
    public void answerAsRegularCall() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(14, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 15 carries only two strings, with no loudspeaker flag or technology string,
     * unlike makeCall.
     */
    @Override
    public IMMTelSession makeVideoCall(String dialledNumber, String localNumber) throws RemoteException {
        IMMTelSession _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(dialledNumber);
            _data.writeString(localNumber);
            this.mRemote.transact(15, _data, _reply, 0);
            _reply.readException();
            _result = IMMTelSession$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 16 sends two ints in parameter order, asVideo first. For example,
     * answerCall(true, false) writes 1 then 0, and the stub reads them back in that order.
     */
    @Override
    public void answerCall(boolean asVideo, boolean withReceivedVideo) throws RemoteException {
        // Defaults to 1 and drops to 0 only when withReceivedVideo is false.
        int receivedVideoValue = 1;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            int videoValue;
            if (asVideo) {
                videoValue = 1;
            } else {
                videoValue = 0;
            }
            _data.writeInt(videoValue);
            if (!withReceivedVideo) {
                receivedVideoValue = 0;
            }
            _data.writeInt(receivedVideoValue);
            this.mRemote.transact(16, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 17 takes no arguments, so the call it acts on is chosen by the service, not
     * passed from here.
     */
    @Override
    public void rejectCall() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(17, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 18 sends responseCode as a raw int; neither side shown here checks its range.
     */
    @Override
    public void rejectCallWithResponseCode(int responseCode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeInt(responseCode);
            this.mRemote.transact(18, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 19 is void, so the reply carries only the exception header that readException
     * consumes.
     */
    @Override
    public void hangUpCallWithId(String callId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(19, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 20 sends callId and returns the service's int reply as a boolean, with 1 meaning
     * true.
     */
    @Override
    public boolean holdCallWithId(String callId) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(20, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 21 mirrors holdCallWithId: one string out, one int-as-boolean back.
     */
    @Override
    public boolean unholdCallWithId(String callId) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(21, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 22 has the same string-in, boolean-out layout as holdCallWithId under its own
     * code.
     */
    @Override
    public boolean holdVideoCallWithId(String callId) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(22, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 23 mirrors holdVideoCallWithId under its own code.
     */
    @Override
    public boolean unholdVideoCallWithId(String callId) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(23, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 24 writes callId and then the flag as 1 or 0; the stub's case 24 reads a string
     * and then an int in that order.
     */
    @Override
    public boolean isVideoOnHold(String callId, boolean withReceivedVideo) throws RemoteException {
        boolean _result;
        int receivedVideoValue = 1;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            if (!withReceivedVideo) {
                receivedVideoValue = 0;
            }
            _data.writeInt(receivedVideoValue);
            this.mRemote.transact(24, _data, _reply, 0);
            _reply.readException();
            // Assigns the result directly instead of through a temporary, but the decoding is the
            // same: any non-zero int is true.
            if (_reply.readInt() != 0) {
                _result = true;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 25 sends callId and decodes the int reply as a boolean.
     */
    @Override
    public boolean isCallOnHold(String callId) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(25, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 26 sends the listener's binder rather than the object itself, so the service
     * receives a reference it can call back across processes.
     */
    @Override
    public void addTelephonyServiceListener(ITelephonyServiceListener l) throws RemoteException {
        IBinder iBinder = null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            // Guards the asBinder call so that a null listener is written as a null binder instead
            // of throwing here.
            if (l != null) {
                iBinder = l.asBinder();
            }
            _data.writeStrongBinder(iBinder);
            this.mRemote.transact(26, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 27 mirrors the add call and writes the listener's binder the same way, including
     * a null binder for a null listener.
     */
    @Override
    public void removeTelephonyServiceListener(ITelephonyServiceListener l) throws RemoteException {
        IBinder iBinder = null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            if (l != null) {
                iBinder = l.asBinder();
            }
            _data.writeStrongBinder(iBinder);
            this.mRemote.transact(27, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 28 returns the privacy value as a raw int, with no mapping applied on this side.
     */
    @Override
    public int getCallPrivacy() throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(28, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 29 sends the mode as a raw int, the same encoding getCallPrivacy reads back.
     */
    @Override
    public void setCallPrivacy(int callPrivacyMode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeInt(callPrivacyMode);
            this.mRemote.transact(29, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 30 sends callId and returns the service's answer as a boolean.
     */
    @Override
    public boolean acceptVideoOffer(String callId) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(30, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 31 has the same one-string, boolean-reply layout as acceptVideoOffer.
     */
    @Override
    public boolean removeVideo(String callId) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(31, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 32 is void, so only a remote exception can come back from it.
     */
    @Override
    public void cancelOutgoingOffer(String callId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(32, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 33 is void and carries callId as its only argument.
     */
    @Override
    public void rejectVideoOffer(String callId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(33, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 34. stateValue starts at 0 and becomes 1 only for true, the opposite default
     * from makeCall but the same 1/0 encoding on the wire.
     */
    @Override
    public void setSpeakerMode(boolean state) throws RemoteException {
        int stateValue = 0;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            if (state) {
                stateValue = 1;
            }
            _data.writeInt(stateValue);
            this.mRemote.transact(34, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 35 takes no arguments and decodes the int reply as a boolean.
     */
    @Override
    public boolean canSetSpeakerMode() throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(35, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 36 writes callId before otherCallId; the stub reads them positionally in that
     * order.
     */
    @Override
    public boolean canMergeCall(String callId, String otherCallId) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            _data.writeString(otherCallId);
            this.mRemote.transact(36, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 37 writes holdCallId first and toMergeCallId second, and returns the resulting
     * session binder, which is null if the service returned none.
     */
    @Override
    public IMMTelSession mergeCall(String holdCallId, String toMergeCallId) throws RemoteException {
        IMMTelSession _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(holdCallId);
            _data.writeString(toMergeCallId);
            this.mRemote.transact(37, _data, _reply, 0);
            _reply.readException();
            _result = IMMTelSession$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 38 sends two ids in parameter order and decodes the int reply as a boolean.
     */
    @Override
    public boolean addToConferenceCall(String callId, String toAddCallId) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            _data.writeString(toAddCallId);
            this.mRemote.transact(38, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 39 returns a string array that, like getAllIds, may come back as null as well as
     * empty.
     */
    @Override
    public String[] getParticipants(String callId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(39, _data, _reply, 0);
            _reply.readException();
            String[] _result = _reply.createStringArray();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 40 sends callId and decodes the int reply as a boolean.
     */
    @Override
    public boolean isConferenceCall(String callId) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callId);
            this.mRemote.transact(40, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 41 returns a binder converted through ITasXdms$Stub.asInterface; the stub sends
     * null when the service has none.
     */
    @Override
    public ITasXdms getTasXdms() throws RemoteException {
        ITasXdms _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(41, _data, _reply, 0);
            _reply.readException();
            _result = ITasXdms$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 42 writes sessionId and then fwdTarget, and decodes the int reply as a boolean.
     */
    @Override
    public boolean forwardCall(String sessionId, String fwdTarget) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(sessionId);
            _data.writeString(fwdTarget);
            this.mRemote.transact(42, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 43. Only argument position crosses the wire, so the first string written here is
     * what the stub passes as the interface's first parameter, whatever name that parameter has.
     */
    @Override
    public boolean addLineToCallGroup(String phoneNumber, String label) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(phoneNumber);
            _data.writeString(label);
            this.mRemote.transact(43, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 44 sends one string and decodes the int reply as a boolean.
     */
    @Override
    public boolean removeLineFromCallGroup(String phoneNumber) throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(phoneNumber);
            this.mRemote.transact(44, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 45 returns a string array that may be null.
     */
    @Override
    public String[] getCallGroupLines() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(45, _data, _reply, 0);
            _reply.readException();
            String[] _result = _reply.createStringArray();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 46 is a separate round trip from getCallGroupLines, so the two arrays are read
     * at different moments.
     */
    @Override
    public String[] getCallGroupLabels() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(46, _data, _reply, 0);
            _reply.readException();
            String[] _result = _reply.createStringArray();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 47 returns a string array that may be null, like the other call-group getters.
     */
    @Override
    public String[] getCallGroupOngoingCalls() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(47, _data, _reply, 0);
            _reply.readException();
            String[] _result = _reply.createStringArray();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 48 sends one id string and returns a session binder, which is null if the
     * service returned none.
     */
    @Override
    public IMMTelSession pullCall(String callguid) throws RemoteException {
        IMMTelSession _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            _data.writeString(callguid);
            this.mRemote.transact(48, _data, _reply, 0);
            _reply.readException();
            _result = IMMTelSession$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 49 returns a binder converted through the matching Stub's asInterface; the stub
     * writes null when the service returned nothing.
     */
    @Override
    public IBroadworksSca getBroadworksSca() throws RemoteException {
        IBroadworksSca _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(49, _data, _reply, 0);
            _reply.readException();
            _result = IBroadworksSca$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Transaction 50 is the highest code. Any new method needs a new code above it here and a
     * matching case in onTransact.
     */
    @Override
    public boolean isCallHandoverInProgress() throws RemoteException {
        boolean _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean flag;
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyService");
            this.mRemote.transact(50, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                flag = true;
            } else {
                flag = false;
            }
            _result = flag;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
