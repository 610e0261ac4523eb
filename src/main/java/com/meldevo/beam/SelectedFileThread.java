/*
 * Does the same work as SelectedFileTask as a Thread subclass, for URIs that UiCommons.isLiveUri
 * accepts: it copies the content to a file, decodes it and saves it as the avatar.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class SelectedFileThread extends Thread
{
    //------------------------------------------------------------------------
    final OutTheBoxProfilePicFragment fragment;
    //------------------------------------------------------------------------
    final Uri uri;

    //========================================================================
    SelectedFileThread(OutTheBoxProfilePicFragment fragment, Uri uri)
    {
        //--------------------------------------------------------------------
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void run()
    {
        try
        {

            String realPath = UiCommons.copyContentToFile(fragment.getActivity(), uri);

            Log.log("FileTransferActivity: selected path = ", realPath);

            if (realPath != "")
            {

                Bitmap bitmap = ActivityTracker.decodeBitmap(realPath);
                fragment.saveAvatar(bitmap);
            }
        }
        catch (Exception e)
        {
            // The dialog goes to ActivityTracker's current activity, because onActivityResult has
            // already advanced the page; leaving it finishes that activity.
            fragment.showErrorDialog(ActivityTracker.getCurrentActivity(), fragment.getString(R.string.dialog_error), fragment.getString(R.string.filetransfer_sent_file_failed));
        }
        finally
        {
            // Always dismisses the spinner, on success or failure.
            fragment.hideProgress();
        }
    }
}
