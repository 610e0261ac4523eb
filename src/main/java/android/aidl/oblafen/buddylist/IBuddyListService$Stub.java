/*
 * Service-side half of the buddy list binder interface: a service subclasses
 * IBuddyListService$Stub and implements the interface methods, and incoming transactions are
 * decoded here and dispatched to them. asInterface is the entry point for callers; it hands back
 * the service object directly when it lives in the caller's process and otherwise wraps the binder
 * in IBuddyListService$Stub$Proxy. onTransact checks the interface token, reads the arguments in
 * the order the proxy wrote them, calls the method, then writes the no-exception header followed
 * by any result. Transaction codes, argument order and the null-flag encoding for parcelables must
 * stay identical on both sides.
 */
package android.aidl.oblafen.buddylist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

import oblafen.Uri;
import oblafen.buddylist.Watcher;

/**
 * Abstract because it supplies only the binder plumbing; the concrete service provides every
 * IBuddyListService method, which onTransact calls.
 */
public abstract class IBuddyListService$Stub extends Binder implements IBuddyListService {
    /**
     * The same string the proxy writes as its interface token; enforceInterface compares against
     * it and asInterface looks the local object up by it.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.buddylist.IBuddyListService";
    /**
     * Each code must equal the literal the proxy passes to transact for the same method; if a
     * value here and in the proxy differ, a call reaches the wrong method or Binder's default
     * handling.
     */
    static final int TRANSACTION_addBuddy = 6;
    static final int TRANSACTION_addBuddyListListener = 17;
    static final int TRANSACTION_clearACSBulkCache = 52;
    static final int TRANSACTION_clearBuddyCaps = 51;
    static final int TRANSACTION_discoverServiceCaps = 28;
    static final int TRANSACTION_discoverServiceCapsMethod = 31;
    static final int TRANSACTION_discoverServiceCapsWithMethod = 29;
    static final int TRANSACTION_discoverServiceCapsWithUid = 30;
    static final int TRANSACTION_discoverUserNetwork = 41;
    static final int TRANSACTION_getBuddiesWithPermissions = 26;
    static final int TRANSACTION_getBuddy = 9;
    static final int TRANSACTION_getBuddyInfo = 16;
    static final int TRANSACTION_getBuddyListFailureReason = 5;
    static final int TRANSACTION_getBuddyPermissions = 23;
    static final int TRANSACTION_getCachedUri = 34;
    static final int TRANSACTION_getCapabilities = 40;
    static final int TRANSACTION_getCapableUris = 35;
    static final int TRANSACTION_getIBuddyList = 1;
    static final int TRANSACTION_getMccForUri = 43;
    static final int TRANSACTION_getMyVideoCaps = 39;
    static final int TRANSACTION_getMyself = 8;
    static final int TRANSACTION_getMyselfUri = 4;
    static final int TRANSACTION_getNewXdmsRequestId = 49;
    static final int TRANSACTION_getSnasList = 2;
    static final int TRANSACTION_getSocialNetworkIdentities = 48;
    static final int TRANSACTION_getUidsWithCaps = 50;
    static final int TRANSACTION_getWatcherList = 27;
    static final int TRANSACTION_hasDiscoveryUserNetworkResult = 42;
    static final int TRANSACTION_isBuddyListAvailable = 3;
    static final int TRANSACTION_isSameNetwork = 44;
    static final int TRANSACTION_loadServiceCaps = 33;
    static final int TRANSACTION_notifyActivityStarted = 36;
    static final int TRANSACTION_notifyActivityStopped = 37;
    static final int TRANSACTION_postSNCommand = 21;
    static final int TRANSACTION_postSNFile = 22;
    static final int TRANSACTION_publishMyPresence = 10;
    static final int TRANSACTION_publishMyPresenceAsIs = 11;
    static final int TRANSACTION_publishVolteSetting = 38;
    static final int TRANSACTION_removeBuddy = 7;
    static final int TRANSACTION_removeBuddyListListener = 18;
    static final int TRANSACTION_requestSNContactList = 19;
    static final int TRANSACTION_resetBuddies = 46;
    static final int TRANSACTION_setBuddyPermissions = 24;
    static final int TRANSACTION_setIndividualCaps = 32;
    static final int TRANSACTION_setPresenceDisplayName = 45;
    static final int TRANSACTION_setUserIdle = 12;
    static final int TRANSACTION_startHyperAvailability = 13;
    static final int TRANSACTION_submitSNContactList = 20;
    static final int TRANSACTION_subscribeExplicitly = 15;
    static final int TRANSACTION_subscribeToContacts = 14;
    static final int TRANSACTION_subscribeToPollList = 47;
    static final int TRANSACTION_updateMyself = 25;

    public IBuddyListService$Stub() {
        // Registers this object under DESCRIPTOR so queryLocalInterface on this binder returns it,
        // which lets asInterface skip the proxy for in-process callers.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder yields null; a binder owned by this process returns the service object itself,
     * so calls become plain method calls with no parceling; any other binder gets a new proxy on
     * each call.
     */
    public static IBuddyListService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        // The instanceof check means an object registered under this descriptor that does not
        // implement IBuddyListService is still reached through a proxy rather than cast.
        if (localInterface == null || !(localInterface instanceof IBuddyListService)) {
            return new IBuddyListService$Stub$Proxy(binder);
        }
        return (IBuddyListService) localInterface;
    }

    @Override
    public IBinder asBinder() {
        // The stub is itself the binder, so handing it to another process exposes this object.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Both locals start fresh on every call: i is the int sent for a boolean result and is
        // raised to 1 only when that result is true, and _arg0 stays null unless a Uri flag is
        // set.
        int i = 0;
        Uri _arg0 = null;
        IBuddy _result;
        List<IBuddy> _result3;
        // Codes 43, 52, the interface query and 1 to 3 are matched here; every other code drops
        // into the nested switch under default.
        switch (code) {
            case TRANSACTION_getMccForUri /*43*/:
                String _result4;
                // Reads the token the proxy wrote first and throws SecurityException if it is not
                // DESCRIPTOR, before any argument is touched.
                data.enforceInterface(DESCRIPTOR);
                // A nonzero flag means the proxy wrote a Uri next; a 0 flag leaves _arg0 null and
                // the method is called with null.
                if (data.readInt() != 0) {
                    _arg0 = Uri.CREATOR.createFromParcel(data);
                }
                _result4 = getMccForUri(_arg0);
                // The header must precede the result because the proxy's readException consumes it
                // before reading anything else.
                reply.writeNoException();
                reply.writeString(_result4);
                return true;
            case TRANSACTION_clearACSBulkCache /*52*/:
                data.enforceInterface(DESCRIPTOR);
                clearACSBulkCache();
                reply.writeNoException();
                return true;
            // Answers the framework's descriptor query; no token is sent with this code, so
            // enforceInterface is not called.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            // Holds the int result shared by the int-returning cases below.
            default:
                int _result5;
                switch (code) {
                    case TRANSACTION_getMyselfUri /*4*/:
                        Uri _result6;
                        data.enforceInterface(DESCRIPTOR);
                        _result6 = getMyselfUri();
                        reply.writeNoException();
                        if (_result6 != null) {
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is a
                            // return value; the proxy reads the 1 flag and then these fields.
                            _result6.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getBuddyListFailureReason /*5*/:
                        String _result7;
                        data.enforceInterface(DESCRIPTOR);
                        _result7 = getBuddyListFailureReason();
                        reply.writeNoException();
                        reply.writeString(_result7);
                        return true;
                    case TRANSACTION_addBuddy /*6*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the reads consume int,
                        // string, string, int in exactly the order the proxy wrote them.
                        _result = addBuddy(data.readInt(), data.readString(), data.readString(), data.readInt());
                        reply.writeNoException();
                        if (_result != null) {
                            reply.writeInt(1);
                            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_removeBuddy /*7*/:
                        data.enforceInterface(DESCRIPTOR);
                        removeBuddy(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getMyself /*8*/:
                        data.enforceInterface(DESCRIPTOR);
                        _result = getMyself();
                        reply.writeNoException();
                        if (_result != null) {
                            reply.writeInt(1);
                            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getBuddy /*9*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Two ints decode into the two booleans in order; for example 1 then 0
                        // becomes bCreateIfNotExists true and bAddIfCreated false.
                        _result = getBuddy(data.readString(), data.readInt() != 0, data.readInt() != 0);
                        reply.writeNoException();
                        if (_result != null) {
                            reply.writeInt(1);
                            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_publishMyPresence /*10*/:
                        data.enforceInterface(DESCRIPTOR);
                        publishMyPresence(data.readInt(), data.readString(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_publishMyPresenceAsIs /*11*/:
                        data.enforceInterface(DESCRIPTOR);
                        publishMyPresenceAsIs();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setUserIdle /*12*/:
                        data.enforceInterface(DESCRIPTOR);
                        // The int flag is read before the long, matching the proxy's write order;
                        // reading the long first would misread both values.
                        setUserIdle(data.readInt() != 0, data.readLong());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_startHyperAvailability /*13*/:
                        data.enforceInterface(DESCRIPTOR);
                        startHyperAvailability();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_subscribeToContacts /*14*/:
                        data.enforceInterface(DESCRIPTOR);
                        subscribeToContacts(data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_subscribeExplicitly /*15*/:
                        data.enforceInterface(DESCRIPTOR);
                        subscribeExplicitly(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getBuddyInfo /*16*/:
                        data.enforceInterface(DESCRIPTOR);
                        _result = getBuddyInfo(data.readString());
                        reply.writeNoException();
                        if (_result != null) {
                            reply.writeInt(1);
                            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_addBuddyListListener /*17*/:
                        data.enforceInterface(DESCRIPTOR);
                        // readStrongBinder returns the caller's listener binder, and asInterface
                        // turns it into a local listener or a proxy back to the caller; a null
                        // binder becomes a null listener.
                        addBuddyListListener(IBuddyListListener$Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_removeBuddyListListener /*18*/:
                        data.enforceInterface(DESCRIPTOR);
                        removeBuddyListListener(IBuddyListListener$Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_requestSNContactList /*19*/:
                        data.enforceInterface(DESCRIPTOR);
                        requestSNContactList();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_submitSNContactList /*20*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Rebuilds the list from the count and elements written by writeTypedList;
                        // a count of -1 gives a null list.
                        submitSNContactList(data.createTypedArrayList(IBuddy.CREATOR));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_postSNCommand /*21*/:
                        data.enforceInterface(DESCRIPTOR);
                        _result5 = postSNCommand(data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result5);
                        return true;
                    case TRANSACTION_postSNFile /*22*/:
                        data.enforceInterface(DESCRIPTOR);
                        _result5 = postSNFile(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result5);
                        return true;
                    case TRANSACTION_getBuddyPermissions /*23*/:
                        data.enforceInterface(DESCRIPTOR);
                        _result5 = getBuddyPermissions(data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result5);
                        return true;
                    case TRANSACTION_setBuddyPermissions /*24*/:
                        data.enforceInterface(DESCRIPTOR);
                        setBuddyPermissions(data.readString(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_updateMyself /*25*/:
                        IBuddy _arg02;
                        data.enforceInterface(DESCRIPTOR);
                        // Null-flag decoding of the request argument: 0 passes null to
                        // updateMyself, otherwise the buddy is rebuilt from the following bytes.
                        if (data.readInt() != 0) {
                            _arg02 = IBuddy.CREATOR.createFromParcel(data);
                        } else {
                            _arg02 = null;
                        }
                        updateMyself(_arg02);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getBuddiesWithPermissions /*26*/:
                        data.enforceInterface(DESCRIPTOR);
                        // writeStringArray after the header; a null array is sent so the proxy's
                        // createStringArray returns null.
                        String[] _result8 = getBuddiesWithPermissions(data.readInt());
                        reply.writeNoException();
                        reply.writeStringArray(_result8);
                        return true;
                    case TRANSACTION_getWatcherList /*27*/:
                        data.enforceInterface(DESCRIPTOR);
                        Watcher[] _result9 = getWatcherList();
                        reply.writeNoException();
                        // The flag value 1 equals PARCELABLE_WRITE_RETURN_VALUE, the same flag
                        // used for single returned parcelables.
                        reply.writeTypedArray(_result9, 1);
                        return true;
                    case TRANSACTION_discoverServiceCaps /*28*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            _arg0 = Uri.CREATOR.createFromParcel(data);
                        }
                        discoverServiceCaps(_arg0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_discoverServiceCapsWithMethod /*29*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            _arg0 = Uri.CREATOR.createFromParcel(data);
                        }
                        // The Uri flag and fields are consumed before readString, matching the
                        // proxy's write order for this code.
                        discoverServiceCapsWithMethod(_arg0, data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_discoverServiceCapsWithUid /*30*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            _arg0 = Uri.CREATOR.createFromParcel(data);
                        }
                        discoverServiceCapsWithUid(_arg0, data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_discoverServiceCapsMethod /*31*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            _arg0 = Uri.CREATOR.createFromParcel(data);
                        }
                        discoverServiceCapsMethod(_arg0, data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setIndividualCaps /*32*/:
                        data.enforceInterface(DESCRIPTOR);
                        setIndividualCaps(data.readString(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_loadServiceCaps /*33*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            _arg0 = Uri.CREATOR.createFromParcel(data);
                        }
                        // The implementation may change _arg0 in place; its state after the call
                        // is what gets written back below, and a null argument is sent back as a 0
                        // flag.
                        loadServiceCaps(_arg0);
                        reply.writeNoException();
                        // Write the in/out argument back to the caller
                        if (_arg0 != null) {
                            reply.writeInt(1);
                            _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getCachedUri /*34*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Reuses _result6, declared in the getMyselfUri case, which is visible
                        // throughout the enclosing switch; it is assigned here before use.
                        _result6 = getCachedUri(data.readString());
                        reply.writeNoException();
                        if (_result6 != null) {
                            reply.writeInt(1);
                            _result6.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getCapableUris /*35*/:
                        data.enforceInterface(DESCRIPTOR);
                        // The capability int is the only argument; the returned array goes out
                        // with the return-value flag.
                        Uri[] _result10 = getCapableUris(data.readInt());
                        reply.writeNoException();
                        reply.writeTypedArray(_result10, 1);
                        return true;
                    case TRANSACTION_notifyActivityStarted /*36*/:
                        data.enforceInterface(DESCRIPTOR);
                        notifyActivityStarted(data.readInt(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_notifyActivityStopped /*37*/:
                        data.enforceInterface(DESCRIPTOR);
                        notifyActivityStopped(data.readInt(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_publishVolteSetting /*38*/:
                        data.enforceInterface(DESCRIPTOR);
                        publishVolteSetting(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getMyVideoCaps /*39*/:
                        data.enforceInterface(DESCRIPTOR);
                        _result5 = getMyVideoCaps();
                        reply.writeNoException();
                        reply.writeInt(_result5);
                        return true;
                    case TRANSACTION_getCapabilities /*40*/:
                        data.enforceInterface(DESCRIPTOR);
                        // createTypedArray mirrors the proxy's writeTypedArray, giving null when
                        // the proxy sent a null array.
                        Uri[] _result11 = getCapabilities(data.createTypedArray(Uri.CREATOR));
                        reply.writeNoException();
                        reply.writeTypedArray(_result11, 1);
                        return true;
                    case TRANSACTION_discoverUserNetwork /*41*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            _arg0 = Uri.CREATOR.createFromParcel(data);
                        }
                        discoverUserNetwork(_arg0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_hasDiscoveryUserNetworkResult /*42*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            _arg0 = Uri.CREATOR.createFromParcel(data);
                        }
                        boolean _result12 = hasDiscoveryUserNetworkResult(_arg0);
                        reply.writeNoException();
                        // Since i starts at 0 on every call, a false result goes out as 0 and a
                        // true one as 1.
                        if (_result12) {
                            i = 1;
                        }
                        reply.writeInt(i);
                        return true;
                    case TRANSACTION_isSameNetwork /*44*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            _arg0 = Uri.CREATOR.createFromParcel(data);
                        }
                        // Same boolean encoding as hasDiscoveryUserNetworkResult.
                        boolean _result13 = isSameNetwork(_arg0);
                        reply.writeNoException();
                        if (_result13) {
                            i = 1;
                        }
                        reply.writeInt(i);
                        return true;
                    case TRANSACTION_setPresenceDisplayName /*45*/:
                        data.enforceInterface(DESCRIPTOR);
                        setPresenceDisplayName(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_resetBuddies /*46*/:
                        data.enforceInterface(DESCRIPTOR);
                        resetBuddies();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_subscribeToPollList /*47*/:
                        data.enforceInterface(DESCRIPTOR);
                        subscribeToPollList();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getSocialNetworkIdentities /*48*/:
                        data.enforceInterface(DESCRIPTOR);
                        Map _result14 = getSocialNetworkIdentities(data.readString());
                        reply.writeNoException();
                        // writeMap writes the entries so the proxy can rebuild them with
                        // readHashMap.
                        reply.writeMap(_result14);
                        return true;
                    case TRANSACTION_getNewXdmsRequestId /*49*/:
                        data.enforceInterface(DESCRIPTOR);
                        _result5 = getNewXdmsRequestId();
                        reply.writeNoException();
                        reply.writeInt(_result5);
                        return true;
                    case TRANSACTION_getUidsWithCaps /*50*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Same encoding as getBuddiesWithPermissions, under code 50.
                        String[] _result15 = getUidsWithCaps(data.readInt());
                        reply.writeNoException();
                        reply.writeStringArray(_result15);
                        return true;
                    case TRANSACTION_clearBuddyCaps /*51*/:
                        data.enforceInterface(DESCRIPTOR);
                        clearBuddyCaps(data.readString());
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes not listed here go to Binder's own onTransact, whose return value
                        // tells the caller whether the code was known.
                        return super.onTransact(code, data, reply, flags);
                }
            // Reached only when the code is 1, 2 or 3: every branch of the nested switch returns,
            // so control never falls through from default into these cases.
            case TRANSACTION_getIBuddyList /*1*/:
                data.enforceInterface(DESCRIPTOR);
                _result3 = getIBuddyList();
                reply.writeNoException();
                // writeTypedList writes the count and each IBuddy; a null list goes out as -1 and
                // the proxy turns it back into null.
                reply.writeTypedList(_result3);
                return true;
            case TRANSACTION_getSnasList /*2*/:
                data.enforceInterface(DESCRIPTOR);
                _result3 = getSnasList();
                reply.writeNoException();
                reply.writeTypedList(_result3);
                return true;
            case TRANSACTION_isBuddyListAvailable /*3*/:
                data.enforceInterface(DESCRIPTOR);
                boolean _result16 = isBuddyListAvailable();
                reply.writeNoException();
                // Converts the boolean to the 1 or 0 that the proxy's readInt expects.
                if (_result16) {
                    i = 1;
                }
                reply.writeInt(i);
                return true;
        }
    }
}
