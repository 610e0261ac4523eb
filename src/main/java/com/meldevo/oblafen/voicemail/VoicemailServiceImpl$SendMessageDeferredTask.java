/*
 * Sends the videocast invite text as an IM to one contact, once for each flag that is set, when
 * the scheduler runs it after a delay. sendVideocast fills the four fields before scheduling. The
 * same header map is reused, so the second put replaces the service header value. Any exception is
 * logged, and a failed first send also skips the second.
 */
package com.meldevo.oblafen.voicemail;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.HashMap;
import java.util.Map;

class VoicemailServiceImpl$SendMessageDeferredTask extends RunnableTask {
    /**
     * Bytes of the invite text. The same array is shared by every task created in one
     * sendVideocast call.
     */
    byte[] linkData;
    boolean sendToFacebook;
    boolean sendToGTalk;
    String uri;
    final VoicemailServiceImpl owner;

    VoicemailServiceImpl$SendMessageDeferredTask(VoicemailServiceImpl owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        try {
            Log.logToSinks(new Object[]{"VoicemailServiceImpl: SendMessageDeferredTask: sendToFacebook=", Boolean.valueOf(this.sendToFacebook), ", sendToGTalk=", Boolean.valueOf(this.sendToGTalk)});
            Map customHeaders = new HashMap(5);
            if (this.sendToFacebook) {
                customHeaders.put("X-SNAS-Service", "facebook");
                this.owner.imService.sendMessage(this.uri, this.linkData, "text/plain;charset=UTF-8", customHeaders, false);
            }
            if (this.sendToGTalk) {
                customHeaders.put("X-SNAS-Service", "google");
                this.owner.imService.sendMessage(this.uri, this.linkData, "text/plain;charset=UTF-8", customHeaders, false);
            }
        } catch (Exception ex) {
            Log.logError(ex, new String[]{"VoiemailServiceImpl: SendMessageDeferredTask: failed to send IM to SNS"});
        }
    }
}
