/*
 * List-item handler for the number chooser built by ContactNumberClickListener. The tapped
 * position indexes the parent's uris list, and that entry's number starts a video call.
 */
package com.meldevo.portal.controllers;

import android.content.DialogInterface;

import com.meldevo.beam.UiCommons;

import oblafen.Uri;
import oblafen.mmtel.AlreadyOnCallException;

class CallSelectedNumberClickListener implements DialogInterface.OnClickListener {
    final ContactNumberClickListener parent;

    CallSelectedNumberClickListener(final ContactNumberClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which lines up with uris because the chooser rows were added in the same order;
        // AlreadyOnCallException and ServiceOfflineException are printed and give the user no
        // message.
        try {
            UiCommons.startVideoCall(ActivityTracker.getCurrentActivity(), parent.uris.get(which).getNumber(), 1);
        } catch (AlreadyOnCallException e) {
            e.printStackTrace();
        } catch (ServiceOfflineException e) {
            e.printStackTrace();
        }
    }
}
