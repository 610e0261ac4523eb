/*
 * Background task that sends a feedback text and number through OblafenController; doRun discards
 * the boolean result, and sendFeedback returns it to direct callers.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.RunnableTask;

class FeedBackSendTask extends RunnableTask {
    final String number;
    final String text;

    public FeedBackSendTask(String number, String text) {
        this.number = number;
        this.text = text;
    }

    @Override
    public void doRun() {
        this.sendFeedback(this.number, this.text);
    }

    public boolean sendFeedback(String number, String text) {
        // The arguments go text first and then number, the reverse of this method's own order.
        return OblafenController.sendFeedback(text, number);
    }
}
