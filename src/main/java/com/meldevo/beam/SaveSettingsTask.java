package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * task to save the call forwarding rule of the dialog; run on a background thread.
 */
class SaveSettingsTask extends RunnableTask
{
    final CallForwardingDialog dialog;
    
    SaveSettingsTask(CallForwardingDialog parent)
    {
        this.dialog = parent;
    }
    
    @Override
    public void doRun()
    {
        // Runs applyChanges off the UI thread; that method posts its own view updates back.
        this.dialog.applyChanges();
    }

}
