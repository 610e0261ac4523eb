/*
 * Dialog confirm handler that unblocks the fragment's contact and then runs the fragment's action
 * for the stored index and URI. The dialog itself is not cancelled here.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import oblafen.Uri;

class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
    final CallLogDetailFragment fragment;
    final  int index;
    final Uri uri;

    ConfirmDeleteListener(CallLogDetailFragment fragment, int index, Uri uri)
    {
        this.fragment = fragment;
        this.index = index;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.unblockContact();
        fragment.executeAction(index, uri);
    }
}
