package android.aidl.oblafen.callplus;

import android.os.Bundle;

import oblafen.enrichedcall.EnrichedCallListener;

/**
 * Binder callback target handed to the remote service; each event is delivered to every local
 * listener of impl.
 */
class IEnrichedCallPlusServiceImpl$EnrichedCallPlusServiceListenerImpl extends IEnrichedCallPlusServiceListener$Stub {
    final IEnrichedCallPlusServiceImpl impl;

    IEnrichedCallPlusServiceImpl$EnrichedCallPlusServiceListenerImpl(IEnrichedCallPlusServiceImpl iEnrichedCallPlusServiceImpl) {
        this.impl = iEnrichedCallPlusServiceImpl;
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onCallInfoReceived(String callerId, Bundle info) {
        // Iterates a snapshot, and catches any Exception per listener so one failing listener does
        // not stop delivery to the rest or propagate back over binder.
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onCallInfoReceived(callerId, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onTextNoteReceived(String s, String text) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onTextNoteReceived(s, text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onVoiceNoteReceived(String s, String s1) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onVoiceNoteReceived(s, s1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onLiveCommandReceived(String s, String s1, String s2) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onLiveCommandReceived(s, s1, s2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onMediaFileProgress(String s, int i) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onMediaFileProgress(s, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onLiveMediaFileIncoming(String s, String s1, String s2, String s3) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onLiveMediaFileIncoming(s, s1, s2, s3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onMediaFileStateChanged(String s, String s1, int i, int i1) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onMediaFileStateChanged(s, s1, i, i1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onCallComposerSessionChanged(String s, int i) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onCallComposerSessionChanged(s, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener
    public void onEnrichedCallResponse(String s, int i, int i1) {
        for (EnrichedCallListener listener : this.impl.getListener()) {
            try {
                listener.onEnrichedCallResponse(s, i, i1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
