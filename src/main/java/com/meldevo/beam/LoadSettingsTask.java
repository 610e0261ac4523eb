package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * task to load the call forwarding settings and refresh the views on the UI thread when done
 */
class LoadSettingsTask extends RunnableTask
{
    /**
     * The activity whose settings are fetched; RefreshViewTask reads it to update the views.
     */
    final SettingsCallForwardingActivity activity;
    
    LoadSettingsTask(SettingsCallForwardingActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void doRun()
    {
        try
        {
            // Runs on the thread that calls doRun, so the fetch does not block the UI thread when
            // run in the background.
            this.activity.fetchSettings();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            ActivityTracker.showDialog(activity, activity.getString(R.string.dialog_info), "error", false);
        }
        finally
        {
            // Runs in finally, so the views are refreshed even when the fetch threw and the error
            // dialog was shown.
            activity.runOnUiThread(new RefreshViewTask(this));
        }
    }
}
