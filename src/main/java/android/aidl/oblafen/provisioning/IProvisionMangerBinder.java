/*
 * Exposes a local ProvisioningManager over binder and relays its events back to remote clients.
 * Incoming IProvisioningManager calls are forwarded to the manager. Most of these print any
 * exception and return false, null or nothing, while the SMS and country methods forward with no
 * handling at all. The constructor registers this object as the manager's ProvisioningListener, so
 * each manager event fans out to every IProvisioningListener in the listeners list. Event loops
 * walk an array snapshot, and a RemoteException from one client is printed without stopping
 * delivery to the rest.
 */
package android.aidl.oblafen.provisioning;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningManager;

public class IProvisionMangerBinder extends IProvisioningManager$Stub implements ProvisioningListener {

    /**
     * Wrapped manager. It is also the event source, since the constructor subscribes to it.
     */
    private final ProvisioningManager manager;

    List<IProvisioningListener> listeners = new ArrayList<>();

    public IProvisionMangerBinder(ProvisioningManager manager) {
        this.manager = manager;
        // Until a client calls addListener, events from the manager reach an empty list and go
        // nowhere.
        manager.addListener(this);
    }

    @Override
    public void addListener(IProvisioningListener listener) {
        // The contains check uses equals, whereas removeListener also matches on asBinder(), so
        // removal can catch entries this check would not treat as duplicates.
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public void removeListener(IProvisioningListener listener) {
        // Iterates a snapshot array, so calling listeners.remove inside the loop cannot throw
        // ConcurrentModificationException. Every entry matching by identity or by binder is
        // removed; for example, two entries sharing one binder both go.
        for (IProvisioningListener l : getListeners()) {
            if (l == listener || (l != null && listener != null && l.asBinder() == listener.asBinder()))
                listeners.remove(l);
        }
    }

    @Override
    public void startDiscovery() {
        // Only OblafenException is caught here; other failures from startDiscovery propagate, unlike
        // the other forwarding methods, which catch every Exception.
        try {
            manager.startDiscovery();
        } catch (OblafenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopDiscovery() {
        try {
            manager.stopDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDiscoveryOngoing() {
        try {
            return manager.isDiscoveryOngoing();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure reports false, so callers cannot tell it apart from discovery not running.
            return false;
        }
    }

    @Override
    public List<ProvisioningDevice> getDevicesInRange() {
        try {
            return manager.getDevicesInRange();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on failure, which callers must tell apart from an empty list.
            return null;
        }
    }

    @Override
    public void startProvisioning(ProvisioningDevice device) {
        try {
            manager.startProvisioning(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startListening() {
        try {
            manager.startListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopListening() {
        try {
            manager.stopListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ProvisioningDevice getProvisioningRequest() {
        try {
            return manager.getProvisioningRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only reached after an exception, since a successful call returns inside the try; callers
        // also get null when the manager itself returns it.
        return null;
    }

    @Override
    public void acceptProvisioningRequest(ProvisioningDevice configurationOwner) {
        try {
            manager.acceptProvisioningRequest(configurationOwner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void rejectProvisioningRequest(ProvisioningDevice configurationOwner) {
        try {
            manager.rejectProvisioningRequest(configurationOwner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IProvisioningListener[] getListeners() {
        // Sizing the array to the list lets toArray fill it in place, so the copy is independent
        // of later add or remove calls.
        IProvisioningListener[] la = new IProvisioningListener[this.listeners.size()];
        return this.listeners.toArray(la);
    }

    @Override
    public int getSMSProvisioningStep() {
        // Unlike the forwarding methods above, these six SMS and country calls have no try/catch,
        // so any exception from the manager reaches the binder caller.
        return manager.getSMSProvisioningStep();
    }

    @Override
    public String[] getCountyNames() {
        return manager.getCountyNames();
    }

    @Override
    public String[] getCountryCodes() {
        return manager.getCountryCodes();
    }

    @Override
    public int getCountryIndex() {
        return manager.getCountryIndex();
    }

    @Override
    public void supplySMSProvisioningNumber(String number, String countryCode) {
        manager.supplySMSProvisioningNumber(number, countryCode);
    }

    @Override
    public void supplySMSProvisioningOTP(String otp) {
        manager.supplySMSProvisioningOTP(otp);
    }

    @Override
    public void onDeviceFound() {
        // Each client is called in its own try so one failing client does not cut off delivery to
        // the others. The failed listener stays registered.
        for(IProvisioningListener l : getListeners()) {
            try {
                l.onDeviceFound();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningComplete() {
        for(IProvisioningListener l : getListeners()) {
            try {
                l.onProvisioningComplete();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningFailed(int result) {
        for(IProvisioningListener l : getListeners()) {
            try {
                l.onProvisioningFailed(result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice provisioningDevice) {
        // The same device object is handed to every registered listener in list order.
        for(IProvisioningListener l : getListeners()) {
            try {
                l.onProvisioningRequestReceived(provisioningDevice);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice provisioningDevice) {
        for(IProvisioningListener l : getListeners()) {
            try {
                l.onProvisioningRequestCanceled(provisioningDevice);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSMSProvisioningStepChanged(int step) {
        for(IProvisioningListener l : getListeners()) {
            try {
                l.onSMSProvisioningStepChanged(step);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isListening() {
        try {
            // As with isDiscoveryOngoing, any exception maps to false.
            return manager.isListening();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
