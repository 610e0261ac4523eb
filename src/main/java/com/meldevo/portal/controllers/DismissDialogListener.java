/*
 * Cancel-button handler for the number picker. It only dismisses the dialog it is given and never
 * reads its owner.
 */
package com.meldevo.portal.controllers;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final DialContactOnClickListener owner;

    DismissDialogListener(DialContactOnClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
