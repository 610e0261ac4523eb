/*
 * Closes the activity when the error dialog from ErrorDialogTask2 is cancelled, by the back key or
 * by ErrorDialogOkListener calling cancel().
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ErrorDialogCancelListener2 implements DialogInterface.OnCancelListener
{
    //------------------------------------------------------------------------
    final ErrorDialogTask2 task;

    ErrorDialogCancelListener2(ErrorDialogTask2 task)
    {
        //--------------------------------------------------------------------
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        task.activity.finish();
    }
}
