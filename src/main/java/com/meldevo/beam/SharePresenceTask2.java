/*
 * Toggles presence sharing for the activity's buddy. If presence is already shared it removes it;
 * otherwise it shares it under the matching contact's display name with the value 2 passed last.
 * It records the start time on the activity and, for a share, a new request id. Any exception
 * while sending is reported to the activity as a failed result.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import oblafen.presence.BuddyPresenceService;

class SharePresenceTask2 extends RunnableTask {
    final SendPresenceInvitationActivity activity;

    SharePresenceTask2(SendPresenceInvitationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.startTime = System.currentTimeMillis();
        try {
            final BuddyPresenceService contactManagement = OblafenController.getInstance().getContactManagement();
            if (activity.shared) {
                contactManagement.removePresence(activity.uri.buddyUID, activity.uri.getRemoteUri());
            } else {
                Contact con = ContactHelper.getContactByUid(activity.getContentResolver(), activity.uri.buddyUID);
                // The display name stays null when no contact has the buddy's uid, and it is
                // passed on as null.
                String displayName = null;
                if (con != null)
                    displayName = con.displayName;
                // The new request id is stored on the activity as well as sent with the share
                // request.
                activity.requestId = OblafenController.getInstance().getBuddyList().getNewXdmsRequestId();
                Log.logToSinks("SendPresenceInvitationActivity: onClick: displayName=", displayName, ", defaultPrivacy=",
                        2);
                contactManagement.sharePresence(
                        activity.requestId,
                        activity.uri.buddyUID,
                        activity.uri.getRemoteUri(),
                        displayName,
                        2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception thrown here reports failure; a send that completes reports nothing
            // from this task.
            activity.onSharePresenceResult(false);
        }
    }
}
