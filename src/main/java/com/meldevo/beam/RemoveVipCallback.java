/*
 * Handles the answer to the remove-VIP confirmation dialog that onItemClick opens for one list
 * entry. On a positive answer it removes presence sharing through contact management, deletes the
 * buddy from the buddy list, and then drops the entry from the fragment's adapter and refreshes
 * the count text. All of this sits in one try block, so an exception in any step skips every later
 * step. For example, the row stays on screen if the service call throws. A negative answer changes
 * nothing.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.buddylist.BuddyListManager;

class RemoveVipCallback implements BeamDialog.MessageCallBack {

    final VipContactsFragment fragment;
    final VipEntry vipEntry;

    RemoveVipCallback(final VipContactsFragment fragment, final VipEntry vipEntry) {
        this.fragment = fragment;
        this.vipEntry = vipEntry;
    }

    @Override
    public void onPositive() {
        final String TAG = VipContactsFragment.TAG;
        try {
            // use Contact Management service to remove
            final Contact contact = vipEntry.contact;
            final String phoneUri = vipEntry.uri;
            OblafenController.getInstance().getContactManagement().removePresence(contact.uid, phoneUri);

            // remove the contact from the Oblafen buddy list too
            final BuddyListManager buddyListService = OblafenController.getInstance().getBuddyList();
            buddyListService.getBuddyList().removeBuddy(buddyListService.getBuddyList().getBuddy(phoneUri));

            Log.logToSinks(TAG, ": onItemClick remove Before: mVIPContactAdapter.getCount=",
                    Integer.valueOf(fragment.adapter.getCount()));
            // The entry must leave the adapter before refreshText runs, because that method reads
            // adapter.getCount for the "count of max" text.
            fragment.adapter.remove(vipEntry);
            fragment.adapter.notifyDataSetChanged();
            fragment.refreshText();// update max vip status
            Log.logToSinks(TAG, ": onItemClick remove After: mVIPContactAdapter.getCount=",
                    Integer.valueOf(fragment.adapter.getCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNegative() {
    }
}
