/*
 * Click handler for a contact card action entry. A click shows a BeamDialog popup chosen by the
 * numeric action, and a long press is forwarded to the owning ContactCardFragment.
 */
package com.meldevo.beam.views;

import android.view.View;

import com.meldevo.beam.ContactCardFragment;
import com.meldevo.utils.Log;

public class ContactCardEntry implements View.OnClickListener, View.OnLongClickListener {
    private ContactCardFragment fragment;
    /**
     * Codes 10 and 11 show the video call popup and 9 the SMS popup; any other value, including
     * the default 0, shows nothing.
     */
    public int action;

    public ContactCardEntry(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Log.log("ContactCardEntry onClick action = " + action);
        if (action == 10) {
            BeamDialog.showVideoCallPopUpIfNeeded(fragment.getActivity(), new ContactCardEntry$1(this));
        }else if (action == 9) {
            BeamDialog.showSmsPopUpIfNeeded(fragment.getActivity(), new ContactCardEntry$2(this));
        }else if (action == 11) {
            BeamDialog.showVideoCallPopUpIfNeeded(fragment.getActivity(), new ContactCardEntry$3(this));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        fragment.onActionLongPressed(this);
        // Returning false leaves the long press unconsumed, so Android may still deliver onClick
        // when the touch ends.
        return false;
    }
}
