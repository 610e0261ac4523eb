/*
 * Waits three seconds, then checks whether the post-call dialog is showing and logs only if it is.
 * It changes no state.
 */
package com.meldevo.portal.controllers;

import com.meldevo.beam.PostCallDialog;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

final class PostCallScreenCheckTask extends RunnableTask
{
    @Override
    public void doRun()
    {
        try
        {
            Log.log("UIController: setIsCsCallFinished: thread start");
            // Blocks whichever thread runs doRun for 3000 ms. An interrupt lands in the catch
            // block and is only logged.
            Thread.sleep(3000L);
            boolean isPostCallScreenDisplayed = PostCallDialog.isPostCallShowing();

            if (isPostCallScreenDisplayed)
            {
                Log.log("UIController: setIsCsCallFinished: isPostCallScreenDisplayed=", PostCallDialog.isPostCallShowing());
                return;
            }
        }
        catch (Exception e)
        {
            Log.log("UIController", " setIsCsCallFinished: exception in thread");
            e.printStackTrace();
        }
    }
}
