/*
 * Exposes a local EnrichedCallService to binder clients in both directions. Incoming remote calls
 * such as sendTextNote or openCallComposer go straight to the wrapped service, and any result
 * comes back unchanged. Events that the service reports through EnrichedCallListener are relayed
 * to one remote IEnrichedCallPlusServiceListener. The constructor registers this object with the
 * service, so events start arriving as soon as it exists, even before a remote listener is set.
 * The listener field is the only state the two directions share; each relay checks it for null and
 * drops the event when no client has registered.
 */
package android.aidl.oblafen.callplus;

import android.os.Bundle;
import android.os.RemoteException;

import oblafen.enrichedcall.EnrichedCallListener;
import oblafen.enrichedcall.EnrichedCallService;

public class IEnrichedCallPlusServiceBinder extends IEnrichedCallPlusService$Stub implements EnrichedCallListener {

    /**
     * Wrapped service that receives every outgoing request; set once in the constructor.
     */
    EnrichedCallService service;
    /**
     * Single remote callback slot: a later addListener replaces an earlier one, and null means
     * events are discarded.
     */
    IEnrichedCallPlusServiceListener listener;

    public IEnrichedCallPlusServiceBinder(EnrichedCallService service) {
        this.service = service;
        // Registering here means service events reach onCallInfoReceived and the other relays from
        // this point on; until addListener fills the slot they are dropped.
        service.addListener(this);
    }

    @Override
    public void onCallInfoReceived(String callerId, Bundle info) {
        // With no client registered the event is dropped, not queued, so a client only sees events
        // that arrive after its addListener call.
        if (listener != null)
            try {
                listener.onCallInfoReceived(callerId, info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onTextNoteReceived(String remoteUri, String text) {
        if (listener != null)
            try {
                listener.onTextNoteReceived(remoteUri, text);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onVoiceNoteReceived(String remoteUri, String filepath) {
        if (listener != null)
            try {
                listener.onVoiceNoteReceived(remoteUri, filepath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onLiveCommandReceived(String remoteUri, String rcsMsgId, String command) {
        if (listener != null)
            try {
                listener.onLiveCommandReceived(remoteUri, rcsMsgId, command);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onMediaFileProgress(String rcsMsgId, int progress) {
        if (listener != null)
            try {
                listener.onMediaFileProgress(rcsMsgId, progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onLiveMediaFileIncoming(String remoteUri, String rcsMsgId, String filepath, String mimeType) {
        if (listener != null)
            try {
                listener.onLiveMediaFileIncoming(remoteUri, rcsMsgId, filepath, mimeType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onMediaFileStateChanged(String remoteUri, String rcsMsgId, int status, int errorCode) {
        if (listener != null)
            try {
                listener.onMediaFileStateChanged(remoteUri, rcsMsgId, status, errorCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onCallComposerSessionChanged(String remoteUri, int state) {
        if (listener != null)
            try {
                listener.onCallComposerSessionChanged(remoteUri, state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void addListener(IEnrichedCallPlusServiceListener listener) {
        // Overwrites any earlier listener, so only one client at a time receives events.
        this.listener = listener;
    }



    @Override
    public void removeListener(IEnrichedCallPlusServiceListener listener) {
        // The argument is not compared with the stored listener; any call empties the slot.
        this.listener = null;
    }

    @Override
    public void sendCallInfo(String callerId, Bundle info) {
        service.sendCallInfo(callerId,info);
    }

    @Override
    public String sendVoiceNote(String callerId, String filePath) {
        // The service's String result is returned unchanged to the binder caller.
        return service.sendVoiceNote(callerId,filePath);
    }

    @Override
    public String sendTextNote(String callerId, String note) {
        return service.sendTextNote(callerId,note);
    }

    @Override
    public String sendLiveMedia(String callerId, String fileName, String mimeType) {
        return service.sendLiveMedia(callerId,fileName,mimeType);
    }

    @Override
    public String sendLiveCommand(String callerId, String command, String parameters) {
        return service.sendLiveCommand(callerId,command,parameters);
    }

    @Override
    public void handleIncomingLiveMedia(String callerId, boolean accept) {
        service.handleIncomingLiveMedia(callerId,accept);
    }

    @Override
    public void openCallComposer(String callerId) {
        service.openCallComposer(callerId);
    }

    @Override
    public void closeCallComposer(String callerId) {
        service.closeCallComposer(callerId);
    }

    @Override
    public void onEnrichedCallResponse(String sessionId, int requestType, int statusCode) {
        if (listener != null)
            try {
                listener.onEnrichedCallResponse(sessionId, requestType,statusCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }
}
