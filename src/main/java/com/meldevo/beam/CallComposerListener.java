/*
 * Turns enriched call callbacks into result codes and semaphore releases for a PostCallDialog, so
 * that a note-sending thread blocked on the dialog's semaphores wakes up and reads the outcome.
 * initError holds the result of opening the composer session and sendError holds the result of
 * delivering the note. Both start at -1, which means no result has arrived yet. Only the session
 * and response callbacks act; the other callbacks ignore their events.
 */
package com.meldevo.beam;

import android.os.Bundle;

import com.meldevo.utils.Log;

import oblafen.enrichedcall.EnrichedCallListener;

class CallComposerListener implements EnrichedCallListener {
    final PostCallDialog dialog;

    public CallComposerListener(PostCallDialog dialog) {
        this.dialog = dialog;
        initError = -1;
        sendError = -1;
    }

    public int initError;
    public int sendError;
    @Override
    public void onCallComposerSessionChanged(String phoneNumber, int sessionState) {
        Log.log("PostCallDialog", " onCallComposerSessionChanged: state=", sessionState);
        // Session states 0, 1 and 2 are ignored and release nothing. State 3 sets initError to 0
        // and any other state sets it to 1, so state 5, for example, gives 1. Either way the
        // session semaphore is released once.
        if (sessionState != 0 &&
                sessionState != 1 &&
                sessionState != 2) {
            if (sessionState == 3) {
                initError = 0;
                dialog.sessionSemaphore.release();
            } else {
                initError = 1;
                dialog.sessionSemaphore.release();
            }
        }
    }

    @Override
    public void onEnrichedCallResponse(String phoneNumber, int type, int state) {
        Log.log("PostCallDialog", " onEnrichedCallResponse: type=", type, " state=", state);
        // Type 2 counts as sent whatever its state, while type 1 counts as sent only with state
        // 200. State 408 sets sendError to 2. Any other combination releases nothing, so the
        // waiting task runs on until its timeout.
        if ((state == 200 && type == 1) || type == 2) {
            sendError = 0;
            dialog.sendSemaphore.release();
        } else if (state == 408) {
            sendError = 2;
            dialog.sendSemaphore.release();
        }

    }

    @Override
    public void onTextNoteReceived(String phoneNumber, String text) {
        //do nothing.
    }

    @Override
    public void onVoiceNoteReceived(String phoneNumber, String note) {
        //do nothing.
    }

    @Override
    public void onLiveMediaFileIncoming(String phoneNumber, String fromUri, String note, String transferId) {
        //do nothing.
    }

    @Override
    public void onMediaFileStateChanged(String phoneNumber, String filePath, int state, int reason) {
        //do nothing.
    }

    @Override
    public void onMediaFileProgress(String phoneNumber, int progress) {
        //do nothing.
    }

    @Override
    public void onCallInfoReceived(String session, Bundle bundle) {
        //do nothing.
    }

    @Override
    public void onLiveCommandReceived(String sessionID, String cmd, String state) {
        //do nothing.
    }

}
