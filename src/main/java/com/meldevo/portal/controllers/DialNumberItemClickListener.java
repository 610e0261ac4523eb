/*
 * Places an HD call to the entry picked in the number picker. The click index is used directly as
 * the position in the owner's items, because the adapter was filled in that same order.
 */
package com.meldevo.portal.controllers;

import android.content.DialogInterface;

import com.meldevo.beam.DialerInCallActivity;

import oblafen.Uri;
import oblafen.mmtel.AlreadyOnCallException;

class DialNumberItemClickListener implements DialogInterface.OnClickListener
{
    final DialContactOnClickListener owner;

    DialNumberItemClickListener(DialContactOnClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            DialerInCallActivity.placeHdCall(
                    ActivityTracker.getCurrentActivity(),
                    ((Uri)this.owner.items.get(which)).toString(),
                    1);
        }
        catch (AlreadyOnCallException ae)
        {
            // Failures are only printed; nothing else is retried or reported.
            ae.printStackTrace();
        }
        catch (ServiceOfflineException se)
        {
            se.printStackTrace();
        }
    }
}
