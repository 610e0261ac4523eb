/*
 * Receiving half of the settings binder: it registers itself under DESCRIPTOR and turns each
 * incoming transaction code into a call on the abstract OblafenSettingsBinder methods that
 * MonitoringBinder implements. For each code it checks the interface token, reads the arguments in
 * the order MonitoringProxy wrote them, calls the method, then writes a no-exception header
 * followed by the result. asInterface is the entry point for holders of an IBinder: it returns the
 * local object in the same process and wraps a remote one in MonitoringProxy. The transaction code
 * table at the end is shared with MonitoringProxy and must be identical on both sides.
 */
package com.oblafen.service.settings;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public abstract class MonitoringStub extends Binder implements OblafenSettingsBinder {

    public MonitoringStub() {
        // Lets queryLocalInterface find this object, so callers in the same process get it
        // directly and skip parceling.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static OblafenSettingsBinder asInterface(IBinder obj) {
        // A null binder yields null rather than a proxy around nothing.
        if ((obj == null)) {
            return null;
        }
        // Example: in the process that owns the stub this returns the stub itself, while in
        // another process it returns null and a MonitoringProxy is built instead.
        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // The instanceof check keeps an unrelated local interface registered under the same
        // descriptor from being cast.
        if (((iin != null) && (iin instanceof OblafenSettingsBinder))) {
            return ((OblafenSettingsBinder) iin);
        }
        return new MonitoringProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answered with the descriptor and no token check, so a caller can query the interface
            // name without sending one.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_isFeatureSupported: {
                // enforceInterface throws before the method runs if the sender's token differs
                // from DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.isFeatureSupported();
                // The header must precede the result because the proxy calls readException before
                // reading the value.
                reply.writeNoException();
                // Booleans go over the wire as 1 or 0.
                reply.writeInt(((result) ? 1 : 0));
                return true;
            }

            case TRANSACTION_getServiceState: {
                data.enforceInterface(DESCRIPTOR);
                int result = this.getServiceState();
                reply.writeNoException();
                // The -1 sentinel for a missing controller is passed through unchanged.
                reply.writeInt(result);
                return true;
            }

            case TRANSACTION_getFaultId: {
                data.enforceInterface(DESCRIPTOR);
                int result = this.getFaultId();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case TRANSACTION_getFaultInfo: {
                data.enforceInterface(DESCRIPTOR);
                String result = this.getFaultInfo();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            case TRANSACTION_getBuildSignature: {
                data.enforceInterface(DESCRIPTOR);
                String result = this.getBuildSignature();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            case TRANSACTION_isServiceActive: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.isServiceActive();
                reply.writeNoException();
                reply.writeInt(((result) ? 1 : 0));
                return true;
            }

            case TRANSACTION_requestRegistration: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.requestRegistration();
                reply.writeNoException();
                reply.writeInt(((result) ? 1 : 0));
                return true;
            }

            case TRANSACTION_restartService: {
                data.enforceInterface(DESCRIPTOR);
                // Only the header is replied, since there is no return value.
                this.restartService();
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_getAllSettings: {
                data.enforceInterface(DESCRIPTOR);
                Map settings = this.getAllSettings();
                reply.writeNoException();
                // Written with writeMap, which the proxy reads back with readHashMap.
                reply.writeMap(settings);
                return true;
            }

            case TRANSACTION_getStaticSetting: {
                data.enforceInterface(DESCRIPTOR);
                String key = data.readString();
                String description = this.getStaticSetting(key);
                reply.writeNoException();
                reply.writeString(description);
                return true;
            }

            case TRANSACTION_setRoamingAllowed: {
                data.enforceInterface(DESCRIPTOR);
                // Read in the order written: the proxy's first int becomes rcsInRoaming and the
                // second becomes rcsInRoamingAlways.
                boolean arg0 = (0 != data.readInt());
                boolean arg1 = (0 != data.readInt());
                this.setRoamingAllowed(arg0, arg1);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_getSetting: {
                data.enforceInterface(DESCRIPTOR);
                String key = data.readString();
                String value = this.getSetting(key);
                reply.writeNoException();
                reply.writeString(value);
                return true;
            }

            case TRANSACTION_setSetting: {
                data.enforceInterface(DESCRIPTOR);
                String key = data.readString();
                String value = data.readString();
                this.setSetting(key, value);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_getEnabledFeatures: {
                data.enforceInterface(DESCRIPTOR);
                List<String> features = this.getEnabledFeatures();
                reply.writeNoException();
                // A null list is accepted here, and the proxy's createStringArrayList then returns
                // null.
                reply.writeStringList(features);
                return true;
            }

            case TRANSACTION_getNetworkConfigIndex: {
                data.enforceInterface(DESCRIPTOR);
                int index = this.getNetworkConfigIndex();
                reply.writeNoException();
                reply.writeInt(index);
                return true;
            }

            case TRANSACTION_setNetworkConfigIndex: {
                data.enforceInterface(DESCRIPTOR);
                // Passed on as a raw int with no range check.
                int index = data.readInt();
                this.setNetworkConfigIndex(index);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_acceptEndUserMessage: {
                data.enforceInterface(DESCRIPTOR);
                String sessionId = data.readString();
                String messageId = data.readString();
                this.acceptEndUserMessage(sessionId, messageId);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_rejectEndUserMessage: {
                data.enforceInterface(DESCRIPTOR);
                String sessionId = data.readString();
                this.rejectEndUserMessage(sessionId);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_responseEndUserConfirmation: {
                data.enforceInterface(DESCRIPTOR);
                // The order string, int, string mirrors the proxy's writes for this code.
                String sessionId = data.readString();
                int res = data.readInt();
                String msg = data.readString();
                this.respondToUserConfirmation(sessionId, res, msg);
                reply.writeNoException();
                return true;
            }
        }
        // Codes not handled above fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    // Must match the interface name of the AIDL interface
    static final String DESCRIPTOR = "com.oblafen.service.settings.Monitoring";

    // Unique transaction codes for each of the methods
    static final int TRANSACTION_isFeatureSupported = IBinder.FIRST_CALL_TRANSACTION + 11;
    /**
     * Offsets are not in declaration order. What matters is that each of 0 through 18 is used
     * exactly once and the proxy sends the same constant that this switch tests.
     */
    static final int TRANSACTION_getServiceState = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getFaultId = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_getFaultInfo = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getBuildSignature = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_isServiceActive = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_requestRegistration = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_restartService = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_getAllSettings = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_getStaticSetting = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_setRoamingAllowed = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_getSetting = IBinder.FIRST_CALL_TRANSACTION + 15;
    static final int TRANSACTION_getEnabledFeatures = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_setSetting = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getNetworkConfigIndex = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_setNetworkConfigIndex = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_acceptEndUserMessage = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_rejectEndUserMessage = IBinder.FIRST_CALL_TRANSACTION + 17;
    /**
     * Highest offset in use is 18, so a new method needs an unused offset here and the same
     * constant in the proxy.
     */
    static final int TRANSACTION_responseEndUserConfirmation = IBinder.FIRST_CALL_TRANSACTION + 18;
}
