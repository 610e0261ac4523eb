/*
 * Dialog confirm handler that first unblocks the fragment's contact and then sends a chat message
 * to the stored URI.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import oblafen.Uri;

class ConfirmCallListener implements DialogInterface.OnClickListener
{
    final Uri uri;
    final CallLogDetailFragment fragment;
    ConfirmCallListener(CallLogDetailFragment fragment, Uri uri)
    {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.unblockContact();
        fragment.sendChatMessage(uri);
    }
}
