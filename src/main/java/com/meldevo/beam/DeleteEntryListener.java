/*
 * Dialog handler that closes the dialog and then asks BlockedListActivity to unblock the stored
 * URI.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import oblafen.OblafenException;
import oblafen.Uri;

class DeleteEntryListener implements DialogInterface.OnClickListener
{
    final Uri uri;
    final BlockedListActivity activity;

    public DeleteEntryListener(BlockedListActivity blockedListActivity, Uri uri)
    {
        activity = blockedListActivity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        try
        {
            activity.unblockUri(uri);
        }
        catch (OblafenException e)
        {
            // An OblafenException from unblocking is only printed, and the dialog has already been
            // cancelled by then.
            e.printStackTrace();
        }
    }
}
