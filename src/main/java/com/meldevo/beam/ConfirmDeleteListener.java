package com.meldevo.beam;

import android.content.DialogInterface;

import oblafen.Uri;

/**
 * Confirming unblocks the contact first, then deletes the entry at the index for the URI.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
    final CallLogDetailFragment f;
    final  int index;
    final Uri uri;

    ConfirmDeleteListener(CallLogDetailFragment f, int index, Uri uri)
    {
        this.f = f;
        this.index = index;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        f.unblockContact();
        f.executeAction(index, uri);
    }
}
