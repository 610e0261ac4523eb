/*
 * Handles a tap on a contact's number entry and chooses between the system dialer and an in-app HD
 * call. It builds two capability-filtered URI lists from items, and when a list comes back empty
 * it uses a cached capability of the first URI from ContactHelper. When IP voice and video are
 * off, VoLTE is off and both lists are empty, it opens ACTION_DIAL. Otherwise a single item is
 * called directly, and several items open a single-choice picker whose listeners read this
 * object's items. The passed dialog is cancelled at the end of every click.
 */
package com.meldevo.portal.controllers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.oblafen.service.CapabilityFilter;
import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.config.StackConfig;
import oblafen.mmtel.AlreadyOnCallException;

final class DialContactOnClickListener implements View.OnClickListener
{
    /**
     * Raw list whose elements are cast to Uri. DialNumberItemClickListener indexes it by picker
     * position, so it must keep its order while the picker is shown.
     */
    final ArrayList items;
    final Context context;
    final Contact contact;
    /**
     * The dialog this handler belongs to. It is cancelled after each click, whichever path was
     * taken.
     */
    final Dialog dialog;

    DialContactOnClickListener(ArrayList items, Context context, Contact contact, Dialog dialog)
    {
        this.items = items;
        this.context = context;
        this.contact = contact;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        if (items != null)
        {
            StackConfig sc = BeamApp.getOblafenConfig();
            // The rich calling and HD voice masks go to the filter; an empty result falls back
            // to a capability cached for the first URI only.
            List<Uri> richCallingUris =
                    CapabilityFilter.filterByCapability(items, Buddy.HAS_RCSE);
            List<Uri> hdcSupportedUris =
                    CapabilityFilter.filterByCapability(items, Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE);

            // The fallback runs only when there is at least one item, and it checks only the first
            // entry. So even with several items, at most one URI can enter the list.
            if (richCallingUris == null || richCallingUris.isEmpty())
            {
                if (!items.isEmpty())
                {
                    richCallingUris = new ArrayList();
                    final Uri cachedUri = ContactHelper.findUriWithCap(this.context.getContentResolver(),
                            this.contact, (Uri)items.get(0), Buddy.HAS_RCSE);

                    if (cachedUri != null)
                    {
                        richCallingUris.add(cachedUri);
                    }
                }
            }

            if (hdcSupportedUris == null || hdcSupportedUris.isEmpty())
            {
                if (!items.isEmpty())
                {
                    hdcSupportedUris = new ArrayList();
                    final Uri cachedUri = ContactHelper.findUriWithCap(this.context.getContentResolver(),
                            this.contact, (Uri)items.get(0), Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE);

                    if (cachedUri != null)
                    {
                        hdcSupportedUris.add(cachedUri);
                    }
                }
            }

            // An empty list also enters this branch and opens the dialer without a number.
            if (items == null || items.isEmpty()
                    || !(sc.ipVoiceEnabled || sc.ipVideoEnabled)
                        && !BeamApp.isBeammetoVolte()
                        && (richCallingUris == null || richCallingUris.isEmpty())
                        && (hdcSupportedUris == null || hdcSupportedUris.isEmpty()))
            {
                // we will go for old fashioned calls
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // && binds tighter than ||, so this branch runs when items is empty, or when IP
                // voice and video are off, VoLTE is off and both lists are empty. For example, one
                // URI in either list sends control to the else path.
                if (!items.isEmpty())
                {
                    // Uri.encode percent-encodes characters outside its safe set, so a display
                    // name "+4912" becomes "tel:%2B4912".
                    final String number = "tel:" + android.net.Uri.encode(((Uri)items.get(0)).displayName);
                    intent.setData(android.net.Uri.parse(number));
                }
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to start the call.
                this.context.startActivity(intent);
            }
            else
            {
                // The capability lists only decide which path runs. The call itself uses the
                // unfiltered item, and a single item skips the picker.
                if (items.size() == 1)
                {
                    try
                    {
                        DialerInCallActivity.placeHdCall(
                                ActivityTracker.getCurrentActivity(),
                                ((Uri)items.get(0)).toString(),
                                1);
                    }
                    catch (AlreadyOnCallException ae)
                    {
                        // Call failures are only printed, and the outer dialog is still cancelled
                        // below.
                        ae.printStackTrace();
                    }
                    catch (ServiceOfflineException se)
                    {
                        se.printStackTrace();
                    }
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this.context,
                            R.string.contact_card_sel_phone_number, 0));
                    final ArrayAdapter<String> arrayAdapter =
                            new ArrayAdapter(this.context, android.R.layout.select_dialog_singlechoice);
                    // Entries are added in the same order as items, so the picker's which index
                    // maps straight back to items.get(which).
                    for (final Object uri : items)
                    {
                        arrayAdapter.add(((Uri)uri).getNumber());
                    }

                    builder.setNegativeButton(ActivityTracker.getString(R.string.dialog_cancel),
                            new DismissDialogListener(this));
                    builder.setAdapter(arrayAdapter, new DialNumberItemClickListener(this));
                    builder.show();
                }

            }
        }
        // This also runs when items is null and after the picker is shown. The picker is a
        // separate dialog and stays open.
        this.dialog.cancel();
    }
}
