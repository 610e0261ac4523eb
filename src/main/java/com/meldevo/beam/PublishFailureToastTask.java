/*
 * Shows a short toast near the top of the screen saying the profile picture could not be
 * published, 240 px below the top edge like the success toast.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class PublishFailureToastTask extends RunnableTask
{
    //------------------------------------------------------------------------
    final OutTheBoxProfilePicFragment fragment;

    //========================================================================
    PublishFailureToastTask(OutTheBoxProfilePicFragment fragment)
    {
        //--------------------------------------------------------------------
        this.fragment = fragment;
    }

    //------------------------------------------------------------------------
    @Override
    public void doRun()
    {
        // let the user know publishing the picture has failed
        if (!fragment.isAdded())
            return;
        // The isAdded guard above keeps getString and getActivity from running on a detached
        // fragment, where getString would throw.
        Toast toast = Toast.makeText(fragment.getActivity(), fragment.getString(R.string.profile_publish_failed), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();
    }
}
