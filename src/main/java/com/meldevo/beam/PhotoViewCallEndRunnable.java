/*
 * Finishes the given PhotoViewActivity when the task's doRun is invoked.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class PhotoViewCallEndRunnable extends RunnableTask {
    final PhotoViewActivity activity;

    PhotoViewCallEndRunnable(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.finish();
    }
}
