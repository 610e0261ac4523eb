/*
 * Client-side adapter that presents a remote IEnrichedCallPlusService as a local
 * EnrichedCallService. Outgoing calls are forwarded to the remote interface. Any RemoteException
 * is printed and rethrown unchecked, since the overriding methods here do not declare it. Incoming
 * events come back through a relay object created in the constructor, and that relay reads this
 * class's listener list. addListener, removeListener and terminate change that list.
 */
package android.aidl.oblafen.callplus;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import oblafen.enrichedcall.EnrichedCallListener;
import oblafen.enrichedcall.EnrichedCallService;

public class IEnrichedCallPlusServiceImpl implements EnrichedCallService {

    /**
     * Registered listeners in insertion order, without duplicates; the relay reads them through
     * getListener.
     */
    private final List<EnrichedCallListener> listeners = new ArrayList<>();
    private IEnrichedCallPlusService iService;

    public IEnrichedCallPlusServiceImpl(IEnrichedCallPlusService iService) throws RemoteException {
        this.iService = iService;

        // One relay is registered per instance, at construction. A RemoteException from this call
        // escapes the constructor, so no half-built adapter is returned.
        iService.addListener(new IEnrichedCallPlusServiceImpl$EnrichedCallPlusServiceListenerImpl(this));
    }

    @Override
    public void terminate() {
        // Drops the remote reference and every local listener; after this the relay has no
        // listeners to call, so incoming events are dropped.
        iService = null;
        listeners.clear();
    }

    @Override
    public void addListener(EnrichedCallListener listener) {
        // contains uses equals, so adding the same listener twice keeps one entry, and that
        // listener is notified once per event.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    final EnrichedCallListener[] getListener() {
        // Returns a new array copy so the relay can iterate while listeners are added or removed;
        // an empty list gives an empty array.
        return listeners.toArray(new EnrichedCallListener[listeners.size()]);
    }

    @Override
    public void removeListener(EnrichedCallListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void sendCallInfo(String callerId, Bundle info) {
        try {
            iService.sendCallInfo(callerId,info);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The original RemoteException is kept as the cause, so callers see the failure
            // instead of a default value.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendVoiceNote(String callerId, String filePath) {
        try {
            return iService.sendVoiceNote(callerId,filePath);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendTextNote(String callerId, String note) {
        try {
            return iService.sendTextNote(callerId,note);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendLiveMedia(String callerId, String fileName, String mimeType) {
        try {
            return iService.sendLiveMedia(callerId,fileName,mimeType);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendLiveCommand(String callerId, String command, String parameters) {
        try {
            return iService.sendLiveCommand(callerId,command,parameters);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void handleIncomingLiveMedia(String callerId, boolean accept) {
        try {
            iService.handleIncomingLiveMedia(callerId,accept);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void openCallComposer(String callerId) {
        try {
            iService.openCallComposer(callerId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void closeCallComposer(String callerId) {
        try {
            iService.closeCallComposer(callerId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public String getName() {
        return "callplus";
    }

    public int getState() {
        return 4;
    }

}
