/*
 * Sends one voice note, given as a recording path, through the "callplus" enriched call service as
 * a blocking sequence. The sequence registers a CallComposerListener, opens a composer session to
 * the dialog's phone number, waits for the session result, then sends the note and waits for its
 * delivery result. It always ends by closing the session. The whole sequence holds
 * PostCallDialog.sendLock, so it cannot overlap a text note send.
 */
package com.meldevo.beam;

import android.text.TextUtils;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.concurrent.TimeUnit;

import oblafen.enrichedcall.EnrichedCallService;

class PostCallVoiceNoteTask extends RunnableTask {

    final PostCallDialog dialog;
    final String voiceNote;

    PostCallVoiceNoteTask(PostCallDialog dialog, String voiceNote) {
        this.dialog = dialog;
        this.voiceNote = voiceNote;
    }

    @Override
    public void doRun() {
        synchronized (PostCallDialog.sendLock) {

            Log.log("PostCallDialog", " sendVoiceNoteSequence: voiceNote=", voiceNote);

            EnrichedCallService service = null;

            CallComposerListener listener = new CallComposerListener(dialog);
            try {
                service = (EnrichedCallService) OblafenController.getInstance().getService2("callplus");
                service.addListener(listener);
                service.openCallComposer(dialog.phoneNumber);

                // The boolean result of tryAcquire is ignored. After 60 seconds with no session
                // callback, initError stays -1, and the check below stops the task.
                dialog.sessionSemaphore.tryAcquire(60, TimeUnit.SECONDS);

                // Any initError other than 0 skips the send. The finally block still runs
                // afterwards to close the session and remove the listener.
                if (listener.initError == 1 || listener.initError == 2 || listener.initError == -1) {
                    Log.log("PostCallDialog", " sendVoiceNoteSequence: initError=", listener.initError);
                    service.removeListener(listener);
                    return;
                }

                if (!TextUtils.isEmpty(voiceNote)) {
                    service.sendVoiceNote(dialog.phoneNumber, voiceNote);
                    dialog.sendSemaphore.tryAcquire(60, TimeUnit.SECONDS);
                }

                // Errors and timeouts are only logged and are never retried.
                if (listener.sendError == 1 || listener.sendError == 2 || listener.sendError == -1) {
                    Log.log("PostCallDialog", " sendVoiceNoteSequence: sendError=", listener.sendError);
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    Log.log("PostCallDialog", " sendVoiceNoteSequence: closing session...");
                    // The service is fetched again because the first lookup may have thrown before
                    // service was assigned, which would leave it null here.
                    service = (EnrichedCallService) OblafenController.getInstance().getService2("callplus");
                    service.closeCallComposer(dialog.phoneNumber);
                    service.removeListener(listener);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
