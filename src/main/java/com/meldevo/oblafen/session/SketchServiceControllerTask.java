/*
 * Runs one background loop per controller that drains the controller's directive queue in order.
 * Each directive is added to the history first. An undo rebuilds the layer from a history
 * snapshot, and any other directive draws its view onto the current layer. Slide show options also
 * update the download flag, and background images are handed to a StoreInChatTask. The loop ends
 * only after cancel clears the flag and interrupts the blocking take.
 */
package com.meldevo.oblafen.session;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundImage;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowOption;
import com.meldevo.beam.sketch.model.SketchDtvUndo;
import com.meldevo.beam.sketch.view.SketchView;
import com.meldevo.utils.Log;

class SketchServiceControllerTask extends Thread {

    final SketchServiceController controller;
    /**
     * Written by cancel on the calling thread and read at the top of each loop pass.
     */
    private boolean mContinue = true;

    SketchServiceControllerTask(SketchServiceController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        while (mContinue) {
            try {
                // Blocks until a directive arrives; cancel interrupts this wait.
                SketchDirective sketchDirective = controller.mQueue.take();
                Log.log(SketchServiceController.TAG, " Task: run: sketchDirective=", sketchDirective,
                        " mQueue.size=",controller.mQueue.size());
                if (sketchDirective != null) {
                    // Added before the undo check, so snap() below rebuilds from a history that
                    // already holds this directive.
                    controller.getSketchDirectiveHistory().addDirective(sketchDirective);
                    if (sketchDirective instanceof SketchDtvSlideShowOption) {
                        final SketchDtvSlideShowOption option = (SketchDtvSlideShowOption) sketchDirective;
                        controller.mIsAllowDownload = option.isAllowDownload();
                    }
                    if (sketchDirective instanceof SketchDtvUndo) {
                        synchronized (controller.mLayerLocker) {
                            // The old layer is released and replaced under the lock so
                            // getSketchFrames never stores from a layer being swapped.
                            controller.mLayer.release();
                            controller.mLayer = null;
                            controller.mLayer = controller.getSketchDirectiveHistory().snap();
                        }
                    } else {
                        SketchView sketchView = sketchDirective.getSketchView(controller.mSketchServiceImpl.getContext());
                        if (sketchView != null) {
                            sketchView.draw(controller.mLayer);
                        }
                    }
                    if (sketchDirective instanceof SketchDtvBackgroundImage) {
                        new StoreInChatTask(controller.mSketchServiceImpl.getContext(),
                                controller.mSketchServiceImpl.getHistoryService(),sketchDirective,controller.mRemoteUris).start();
                    }
                }
            } catch (InterruptedException e) {
                // After an interrupt the loop condition is checked again, and with mContinue false
                // the thread ends.
                Log.log(SketchServiceController.TAG, " the error is handled. ", e.getMessage());
            } catch (Throwable e) {
                // Any other failure for one directive is printed and the loop moves on to the
                // next.
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        try {
            Log.log(SketchServiceController.TAG, " cancel:");
            mContinue = false;
            interrupt();
            // Waits for run to exit, so the controller releases its resources only after the
            // thread has finished.
            join();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
