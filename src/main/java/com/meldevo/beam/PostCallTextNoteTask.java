/*
 * Sends one text note through the "callplus" enriched call service as a blocking sequence. The
 * sequence registers a CallComposerListener, opens a composer session to the dialog's phone
 * number, waits for the session result, then sends the note and waits for its delivery result. It
 * always ends by closing the session. The whole sequence holds PostCallDialog.sendLock, so it
 * cannot overlap a voice note send.
 */
package com.meldevo.beam;

import android.text.TextUtils;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.concurrent.TimeUnit;

import oblafen.enrichedcall.EnrichedCallService;

class PostCallTextNoteTask extends RunnableTask {

    final PostCallDialog dialog;
    final String textNote;

    PostCallTextNoteTask(PostCallDialog dialog, String textNote) {
        this.dialog = dialog;
        this.textNote = textNote;
    }

    @Override
    public void doRun() {
        synchronized(PostCallDialog.sendLock) {
            Log.log("PostCallDialog", " sendTextNoteSequence: textNote=", textNote);

            EnrichedCallService service = null;

            CallComposerListener listener = new CallComposerListener(dialog);
            try {
                service = (EnrichedCallService) OblafenController.getInstance().getService2("callplus");
                service.addListener(listener);
                service.openCallComposer(dialog.phoneNumber);

                // The boolean result of tryAcquire is ignored. If no session callback arrives
                // within 60 seconds, initError is still -1, and the check below ends the task.
                dialog.sessionSemaphore.tryAcquire(60, TimeUnit.SECONDS);

                // Only initError 0 lets the note be sent. After this return, the finally block
                // still closes the session and removes the listener.
                if (listener.initError == 1 || listener.initError == 2 || listener.initError == -1) {
                    Log.log("PostCallDialog", " sendTextNoteSequence: initError=", listener.initError);
                    service.removeListener(listener);
                    return;
                }

                if (!TextUtils.isEmpty(textNote)) {
                    service.sendTextNote(dialog.phoneNumber, textNote);
                    dialog.sendSemaphore.tryAcquire(60, TimeUnit.SECONDS);
                }

                // A failed or timed-out send is only logged and is never retried.
                if (listener.sendError == 1 || listener.sendError == 2 || listener.sendError == -1) {
                    Log.log("PostCallDialog", " sendTextNoteSequence: sendError=", listener.sendError);
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    Log.log("PostCallDialog", " sendTextNoteSequence: closing session...");
                    // The service is looked up again so that cleanup does not depend on the first
                    // lookup, which may have thrown and left service null.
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
