/*
 * Client half of the settings binder: each method marshals its arguments into a Parcel, sends them
 * with binder.transact under the matching MonitoringStub code, and unmarshals the reply. Every
 * call follows the same order: write the interface token, write the arguments, transact, call
 * readException, read the result, then recycle both parcels in finally so they go back to the pool
 * even when transact or readException throws. Argument order and types must mirror what
 * MonitoringStub.onTransact reads for the same code, and each reply read must mirror what it
 * writes. MonitoringStub.asInterface creates instances when the binder is not local.
 */
package com.oblafen.service.settings;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

class MonitoringProxy implements OblafenSettingsBinder {

    /**
     * Remote endpoint; all calls pass flags 0, so each is a two-way call that blocks until the
     * stub replies.
     */
    private IBinder binder;

    MonitoringProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        // Returns the wrapped remote binder, not this proxy.
        return binder;
    }

    @Override
    public Map getAllSettings() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Map result = null;
        try {
            // The token lets enforceInterface on the receiving side reject parcels that were built
            // for another interface.
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            binder.transact(MonitoringStub.TRANSACTION_getAllSettings, data, reply, 0);
            // Rethrows any exception the stub recorded. It must come before reading the result
            // because the exception header is written first in the reply.
            reply.readException();
            // Reads the map that the stub wrote with writeMap; the class loader is used to resolve
            // value types that need it.
            result = reply.readHashMap(getClass().getClassLoader());
        } finally {
            // Recycled in finally so both parcels return to the pool on every path, including when
            // transact throws.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public void setSetting(String key, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            // The key is written before the value, matching the order in which the stub reads
            // them.
            data.writeString(key);
            data.writeString(value);
            binder.transact(MonitoringStub.TRANSACTION_setSetting, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public List<String> getEnabledFeatures() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<String> result;
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            binder.transact(MonitoringStub.TRANSACTION_getEnabledFeatures, data, reply, 0);
            reply.readException();
            // Yields null when the stub wrote a null list, for example when getEnabledFeatures
            // failed on the service side.
            result = reply.createStringArrayList();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public int getNetworkConfigIndex() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            binder.transact(MonitoringStub.TRANSACTION_getNetworkConfigIndex, data, reply, 0);
            reply.readException();
            // The int comes after the no-exception header that readException consumed.
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public void setNetworkConfigIndex(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            // Sent as a raw int with no range check on this side.
            data.writeInt(index);
            binder.transact(MonitoringStub.TRANSACTION_setNetworkConfigIndex, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getServiceState() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result = -1;
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            binder.transact(MonitoringStub.TRANSACTION_getServiceState, data, reply, 0);
            reply.readException();
            // A -1 read here is the service's signal that no controller is available.
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public int getFaultId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result = -1;
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            binder.transact(MonitoringStub.TRANSACTION_getFaultId, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public String getFaultInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            binder.transact(MonitoringStub.TRANSACTION_getFaultInfo, data, reply, 0);
            reply.readException();
            // Can be null when the service has no controller or its state maps to no phase.
            result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public String getBuildSignature() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            binder.transact(MonitoringStub.TRANSACTION_getBuildSignature, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public boolean isServiceActive() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            binder.transact(MonitoringStub.TRANSACTION_isServiceActive, data, reply, 0);
            reply.readException();
            // Decoded from an int, so any nonzero value counts as true; the stub writes 1 or 0.
            result = (0 != reply.readInt());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public boolean requestRegistration() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            binder.transact(MonitoringStub.TRANSACTION_requestRegistration, data, reply, 0);
            reply.readException();
            result = (0 != reply.readInt());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public boolean isFeatureSupported() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            binder.transact(MonitoringStub.TRANSACTION_isFeatureSupported, data, reply, 0);
            reply.readException();
            result = (0 != reply.readInt());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public String getStaticSetting(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            data.writeString(key);
            binder.transact(MonitoringStub.TRANSACTION_getStaticSetting, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public void restartService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            binder.transact(MonitoringStub.TRANSACTION_restartService, data, reply, 0);
            // No result is read, because the reply holds only the exception header.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setRoamingAllowed(boolean rcsInRoaming, boolean rcsInRoamingAlways) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            // Example: (true, false) is written as 1 then 0, and the stub reads arg0 then arg1 in
            // that same order.
            data.writeInt((rcsInRoaming) ? 1 : 0);
            data.writeInt((rcsInRoamingAlways) ? 1 : 0);
            binder.transact(MonitoringStub.TRANSACTION_setRoamingAllowed, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    @Override
    public String getSetting(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            // The key is the only argument, read by the stub as one string.
            data.writeString(key);
            binder.transact(MonitoringStub.TRANSACTION_getSetting, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public void acceptEndUserMessage(String sessionId, String messageId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            // sessionId is written before messageId. Swapping them would swap the roles of the two
            // strings on the receiving side.
            data.writeString(sessionId);
            data.writeString(messageId);
            binder.transact(MonitoringStub.TRANSACTION_acceptEndUserMessage, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void rejectEndUserMessage(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            data.writeString(sessionId);
            binder.transact(MonitoringStub.TRANSACTION_rejectEndUserMessage, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void respondToUserConfirmation(String sessionId, int res, String msg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MonitoringStub.DESCRIPTOR);
            data.writeString(sessionId);
            // The order string, int, string must match the three reads in the stub's case for this
            // code.
            data.writeInt(res);
            data.writeString(msg);
            // This code is dispatched by the stub to respondToUserConfirmation.
            binder.transact(MonitoringStub.TRANSACTION_responseEndUserConfirmation, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
