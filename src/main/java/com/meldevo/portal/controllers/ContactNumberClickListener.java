/*
 * Starts a video call from a contact card's numbers, asking the user only when needed. With one
 * URI it calls that number at once. With several it calls the single URI left by the HAS_RCSE
 * filter when the contact_card_auto_select_rcs_number flag is set, and otherwise shows a
 * single-choice list handled by CallSelectedNumberClickListener and DismissClickListener, which
 * read back this object. The card dialog is cancelled on every path.
 */
package com.meldevo.portal.controllers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.dialog.DialogHelper;
import com.oblafen.service.CapabilityFilter;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.mmtel.AlreadyOnCallException;

final class ContactNumberClickListener implements View.OnClickListener {
    /**
     * CallSelectedNumberClickListener reads this list by row position, so its order must match the
     * chooser rows built below.
     */
    final ArrayList<Uri> uris;
    final Context context;
    final Dialog dialog;

    ContactNumberClickListener(final ArrayList<Uri> uris, final Context context, final Dialog dialog) {
        this.uris = uris;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (uris.size() == 1) {
            try {
                UiCommons.startVideoCall(ActivityTracker.getCurrentActivity(), uris.get(0).getNumber(), 1);
            } catch (AlreadyOnCallException e) {
                e.printStackTrace();
            } catch (ServiceOfflineException e) {
                e.printStackTrace();
            }
        }
        else {
            // The filter keeps only URIs with HAS_RCSE; it may return null,
            // so the checks below guard it.
            List<Uri> filtered = CapabilityFilter.filterByCapability(uris, Buddy.HAS_RCSE);

            // Example: three URIs, flag true, one with HAS_RCSE, so that one is dialled without
            // asking; with two HAS_RCSE URIs, or the flag false, the chooser lists all three.
            if (ActivityTracker.getCurrentActivity().getResources().getBoolean(R.bool.contact_card_auto_select_rcs_number) && (filtered != null) && (filtered.size() == 1)) {
                try {
                    UiCommons.startVideoCall(ActivityTracker.getCurrentActivity(), filtered.get(0).getNumber(), 1);
                } catch (AlreadyOnCallException e) {
                    e.printStackTrace();
                } catch (ServiceOfflineException e) {
                    e.printStackTrace();
                }
            }

            else {
                AlertDialog.Builder selDialogBuilder = new AlertDialog.Builder(context);
                selDialogBuilder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.contact_card_sel_phone_number, 0));

                // Rows show getUsername() of each URI, while the call made on selection uses
                // getNumber() of the same entry.
                ArrayAdapter<String> selNumberArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);

                for (Uri uri : uris) {
                    selNumberArrayAdapter.add(uri.getUsername());
                }

                selDialogBuilder.setNegativeButton(ActivityTracker.getString(R.string.dialog_cancel), new DismissClickListener(this));

                selDialogBuilder.setAdapter(selNumberArrayAdapter, new CallSelectedNumberClickListener(this));
                selDialogBuilder.show();
            }
        }

        // Runs right after show(), so the card closes while the chooser stays open with its own
        // listeners.
        dialog.cancel();
    }
}
