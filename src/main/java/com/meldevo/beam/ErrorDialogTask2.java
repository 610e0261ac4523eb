/*
 * Builds and shows a one-button error dialog for the profile picture screen. showErrorDialog posts
 * it with runOnUiThread, so worker threads can request it. Leaving the dialog by OK or by
 * cancelling finishes the activity it was shown on.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ErrorDialogTask2 extends RunnableTask
{
    //------------------------------------------------------------------------
    final OutTheBoxProfilePicFragment fragment;
    //------------------------------------------------------------------------
    final Activity activity;
    //------------------------------------------------------------------------
    final String title;
    //------------------------------------------------------------------------
    final String message;

    //========================================================================
    ErrorDialogTask2(OutTheBoxProfilePicFragment fragment, Activity activity, String title, String message)
    {
        //--------------------------------------------------------------------
        this.fragment = fragment;
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void doRun()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(DialogHelper.buildTitleSpannable(activity, title, null));
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.dialog_ok), new ErrorDialogOkListener(this));
        // Without this listener, backing out of the dialog would close it but leave the activity
        // running, unlike the OK path.
        builder.setOnCancelListener(new ErrorDialogCancelListener2(this));
        builder.create().show();
    }
}
