/*
 * Handles the OK button of the error dialog built by ErrorDialogTask2: it closes the dialog and
 * finishes the activity behind it.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener
{
    //------------------------------------------------------------------------
    final ErrorDialogTask2 task;

    //========================================================================
    ErrorDialogOkListener(ErrorDialogTask2 task)
    {
        //--------------------------------------------------------------------
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // cancel() also fires the dialog's cancel listener, ErrorDialogCancelListener2, which
        // finishes the same activity.
        dialog.cancel();
        task.activity.finish();
    }
}
