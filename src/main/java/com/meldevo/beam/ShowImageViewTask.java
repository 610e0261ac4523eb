/*
 * Makes one hidden example image visible. animateImageReveal posts one of these per image from
 * index 3 on, with staggered delays, so the row fills in progressively.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class ShowImageViewTask extends RunnableTask
{
    //------------------------------------------------------------------------
    final OutTheBoxProfilePicFragment fragment;
    //------------------------------------------------------------------------
    final View view;

    //========================================================================
    ShowImageViewTask(OutTheBoxProfilePicFragment fragment, View view)
    {
        //--------------------------------------------------------------------
        this.fragment = fragment;
        this.view = view;
    }

    //------------------------------------------------------------------------
    @Override
    public void doRun()
    {
        // View changes belong on the UI thread, so the handler this is posted to has to run there.
        view.setVisibility(View.VISIBLE);
    }
}
