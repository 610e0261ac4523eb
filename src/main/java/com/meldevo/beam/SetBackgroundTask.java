/*
 * Runnable that sets the stored drawable as a view's background when run. With a null drawable it
 * has the same effect as ClearBackgroundTask.
 */
package com.meldevo.beam;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.meldevo.utils.RunnableTask;

class SetBackgroundTask extends RunnableTask
{
    final CallLogDetailFragment fragment;
    final View view;
    final Drawable background;

    SetBackgroundTask(CallLogDetailFragment callLogDetailFragment, View view, Drawable background)
    {
        fragment = callLogDetailFragment;
        this.view = view;
        this.background = background;
    }

    @Override
    public void doRun()
    {
        view.setBackground(background);
    }
}
