/*
 * Runs a background loop that only sleeps in 100 ms steps while a running flag stays set; doRun
 * never touches the stored controller. Calling stopPolling clears the flag so doRun returns.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

/**
 * Background task that idles until it is stopped.
 */
class ControllerPollingThread extends RunnableTask
{
    /**
     * Reference to the controller.
     */
    final DialerNativeOverlayController controller;

    /**
     * Whether to keep this thread started.
     */
    private boolean running;

    ControllerPollingThread(DialerNativeOverlayController controller)
    {
        super();
        this.running = true;

        this.controller = controller;
    }

    @Override
    public void doRun()
    {
        // The flag is checked only between sleeps, so doRun can take up to about 100 ms to return
        // after stopPolling.
        while (running)
        {
            try
            {
                Thread.sleep(100L);
            }
            catch (Exception e)
            {
                // An interrupt during the sleep is printed and the loop goes on; only stopPolling
                // ends it.
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the polling loop.
     */
    public void stopPolling()
    {
        this.running = false;
    }
}
