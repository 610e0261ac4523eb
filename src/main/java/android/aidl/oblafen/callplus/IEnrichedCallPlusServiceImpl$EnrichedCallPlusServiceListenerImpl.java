/*
 * Receives enriched-call events arriving over binder from the remote service and fans each one out
 * to every EnrichedCallListener currently registered on the owning IEnrichedCallPlusServiceImpl.
 * The owner creates one instance and hands it to the remote service in its constructor. On each
 * event this object reads the owner's listeners through getListener, which returns an array copy.
 * Every method follows the same loop: take the snapshot, call the matching method on each listener
 * in registration order, and catch any exception per listener so that one failing listener does
 * not stop delivery to the rest.
 */
package android.aidl.oblafen.callplus;

import android.os.Bundle;

import oblafen.enrichedcall.EnrichedCallListener;

class IEnrichedCallPlusServiceImpl$EnrichedCallPlusServiceListenerImpl extends IEnrichedCallPlusServiceListener$Stub {
    /**
     * Owner whose listener list is read on every event; this class keeps no listeners of its own.
     */
    final IEnrichedCallPlusServiceImpl impl;

    IEnrichedCallPlusServiceImpl$EnrichedCallPlusServiceListenerImpl(IEnrichedCallPlusServiceImpl iEnrichedCallPlusServiceImpl) {
        this.impl = iEnrichedCallPlusServiceImpl;
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onCallInfoReceived(String callerId, Bundle info) {
        // Iterates over the array copy from getListener, so a listener that adds or removes
        // listeners during its callback changes only later events, not this loop. With no
        // listeners registered the array is empty and the event is dropped.
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onCallInfoReceived(callerId, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onTextNoteReceived(String remoteUri, String text) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onTextNoteReceived(remoteUri, text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onVoiceNoteReceived(String remoteUri, String filepath) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onVoiceNoteReceived(remoteUri, filepath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onLiveCommandReceived(String remoteUri, String rcsMsgId, String command) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onLiveCommandReceived(remoteUri, rcsMsgId, command);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onMediaFileProgress(String rcsMsgId, int progress) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onMediaFileProgress(rcsMsgId, progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onLiveMediaFileIncoming(String remoteUri, String rcsMsgId, String filepath, String mimeType) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onLiveMediaFileIncoming(remoteUri, rcsMsgId, filepath, mimeType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onMediaFileStateChanged(String remoteUri, String rcsMsgId, int status, int errorCode) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onMediaFileStateChanged(remoteUri, rcsMsgId, status, errorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onCallComposerSessionChanged(String remoteUri, int state) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onCallComposerSessionChanged(remoteUri, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onEnrichedCallResponse(String sessionId, int requestType, int statusCode) {
        // Same fan-out as the other events; sessionId, requestType and statusCode are passed on
        // without checks.
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onEnrichedCallResponse(sessionId, requestType, statusCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
