/*
 * Runnable that clears a view's background by setting it to null; it is the counterpart of
 * SetBackgroundTask.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class ClearBackgroundTask extends RunnableTask
{
    final CallLogDetailFragment fragment;
    final View view;

    ClearBackgroundTask(CallLogDetailFragment callLogDetailFragment, View view)
    {
        fragment = callLogDetailFragment;
        this.view = view;
    }

    @Override
    public void doRun()
    {
        view.setBackground(null);
    }
}
