/*
 * Makes one picked contact a VIP on a background thread and reports the outcome to the fragment.
 * VipContactsFragment.makeVip runs one instance for each picked URI. If the buddy already has
 * presence, its buddy-list permission is set to level 2, skipping the call when it already has
 * that value. Otherwise presence is shared with the contact at level 2. The task then pads its run
 * to at least SHARE_PRESENCE_MESSAGE_DISPLAY_TIME milliseconds before calling showShareResult,
 * which moves the result onto the UI thread.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import oblafen.Uri;
import oblafen.buddylist.BuddyListManager;

class MakeVipTask extends RunnableTask {

    final VipContactsFragment fragment;
    final Uri uri;

    MakeVipTask(final VipContactsFragment fragment, final Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void doRun() {
        final String TAG = VipContactsFragment.TAG;
        Log.log(TAG, ": makeBuddyAVip");
        // A detached fragment has no activity; in that case nothing is changed and no result is
        // reported at all.
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            boolean presenceShareSuccess = false;
            final long startTime = System.currentTimeMillis();

            try {
                // To make a buddy a VIP
                // 1) check whether the buddy has presence
                // 2) if yes, change buddy privacy level to VIP
                // 3) if no, share presence with the contact
                // Step 1
                final Contact contact = ContactHelper.getContactByUid(activity.getContentResolver(),
                        uri.buddyUID);
                // The contact lookup can return null, in which case a null display name is passed
                // on to sharePresence.
                final String displayName = (contact != null ? contact.displayName : null);

                // Step 2
                Log.logToSinks(TAG, ": onClick: displayName=", displayName, ", isVIP= true");

                final String uriStr = this.uri.getUriString();
                final boolean hasPresence = ContactHelper.hasPresenceForUri(uriStr);
                final BuddyListManager buddyListService = OblafenController.getInstance().getBuddyList();
                final int existingPrivacy = buddyListService.getBuddyPermissions(uriStr);
                // Level 2 is the same value the fragment's add button uses to find existing VIPs,
                // so a contact written here shows up as preselected next time.
                final int selectedPrivacy = 2;
                Log.logToSinks(TAG, ": onClick: uriStr=", uriStr, ", hasPresence=",
                        Boolean.valueOf(hasPresence), ", existingPrivacy=",
                        Integer.valueOf(existingPrivacy), ", selectedPrivacy=", Integer.valueOf(selectedPrivacy));
                if (hasPresence) {
                    if (selectedPrivacy == existingPrivacy) {
                        Log.logToSinks(TAG, ": onClick: no change in privacy");
                    } else {
                        Log.logToSinks(TAG, ": onClick: setBuddyPermissions to privacy=",
                                Integer.valueOf(selectedPrivacy));
                        buddyListService.setBuddyPermissions(uriStr, selectedPrivacy);
                    }
                } else {
                    OblafenController.getInstance().getContactManagement().sharePresence(0,
                            this.uri.buddyUID, uriStr, displayName, selectedPrivacy);
                }

                // Reached only when no step threw; any exception leaves this false, and the user
                // then sees the error dialog.
                presenceShareSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // wait out the rest of the minimum display time
            final long timeEscape = System.currentTimeMillis() - startTime;
            // Example: if the work took 300 ms, timeToWait is 1200 - 300 = 900 and the thread
            // sleeps 900 ms; if it took 1500 ms, the value is negative and there is no sleep.
            final long timeToWait = VipContactsFragment.SHARE_PRESENCE_MESSAGE_DISPLAY_TIME - timeEscape;
            if (timeToWait > 0 && timeToWait < VipContactsFragment.SHARE_PRESENCE_MESSAGE_DISPLAY_TIME) {
                try {
                    Thread.sleep(timeToWait);
                } catch (Exception e) {
                    // ignore
                }
            }
            // Runs on this worker thread; showShareResult posts the dialog work to the UI thread
            // itself.
            fragment.showShareResult(presenceShareSuccess);

        }
    }

}
