package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Finishes the video offer activity without declining on stop.
 */
class VideoOfferFinishTask extends RunnableTask {
    final VideoOfferActivity activity;

    VideoOfferFinishTask(final VideoOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        // Cleared before finishing so the stop that follows does not decline the offer.
        activity.declineOnStop = false;
        activity.finish();
    }
}
