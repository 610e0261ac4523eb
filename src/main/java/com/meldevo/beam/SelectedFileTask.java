/*
 * Copies a picked gallery item to a local file on a worker thread and saves the decoded image as
 * the avatar. onActivityResult runs it in a plain Thread when the provider returned no cursor.
 * Errors show the error dialog on ActivityTracker's current activity, because the page has already
 * advanced by then.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class SelectedFileTask extends RunnableTask
{
    //------------------------------------------------------------------------
    final OutTheBoxProfilePicFragment fragment;
    //------------------------------------------------------------------------
    final Uri uri;

    //========================================================================
    SelectedFileTask(OutTheBoxProfilePicFragment fragment, Uri uri)
    {
        //--------------------------------------------------------------------
        this.fragment = fragment;
        this.uri = uri;
    }

    //------------------------------------------------------------------------
    @Override
    public void doRun()
    {
        try
        {
            String realPath = UiCommons.copyContentToFile(fragment.getActivity(), uri);

            Log.log("OutTheBoxProfilePicFragment: selected path=", realPath);

            if (realPath != "")
            {
                Bitmap bitmap = ActivityTracker.decodeBitmap(realPath);
                fragment.saveAvatar(bitmap);
            }
        }
        catch (Exception e)
        {
            // Dismissing this dialog finishes whichever activity it was shown on.
            fragment.showErrorDialog(ActivityTracker.getCurrentActivity(), fragment.getString(R.string.dialog_error), fragment.getString(R.string.filetransfer_sent_file_failed));
        }
        finally
        {
            // Runs on every path, so the spinner shown before the thread started is always
            // dismissed.
            fragment.hideProgress();
        }
    }
}
