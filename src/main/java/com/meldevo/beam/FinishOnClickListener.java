/*
 * Dialog button handler that cancels the dialog and then finishes the AlertActivity it was built
 * with.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener
{
    final AlertActivity activity;

    FinishOnClickListener(AlertActivity alertActivity)
    {
        activity = alertActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        activity.finish();
    }
}
