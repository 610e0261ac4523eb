/*
 * Shows a short toast near the top of the screen confirming that the profile picture was
 * published.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class PublishSuccessToastTask extends RunnableTask
{
    //------------------------------------------------------------------------
    final OutTheBoxProfilePicFragment fragment;

    //========================================================================
    PublishSuccessToastTask(OutTheBoxProfilePicFragment fragment)
    {
        //--------------------------------------------------------------------
        this.fragment = fragment;
    }

    //------------------------------------------------------------------------
    @Override
    public void doRun()
    {
        Toast toast = Toast.makeText(fragment.getActivity(), fragment.getString(R.string.profile_publish_toast), Toast.LENGTH_SHORT);
        // The Y offset of 240 px matches PublishFailureToastTask; Toast.makeText needs a Looper
        // thread, such as the UI thread.
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();
    }
}
