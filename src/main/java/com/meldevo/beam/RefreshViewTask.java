package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * task to update the views after the settings are loaded; runs on the UI thread.
 */
class RefreshViewTask extends RunnableTask
{
    /**
     * The task that started this refresh; only its activity is used.
     */
    final LoadSettingsTask loader;
    
    RefreshViewTask(LoadSettingsTask parent)
    {
        this.loader = parent;
    }
    
    @Override
    public void doRun()
    {
        // Must run on the UI thread because it touches views.
        this.loader.activity.updateViews();
    }
}
