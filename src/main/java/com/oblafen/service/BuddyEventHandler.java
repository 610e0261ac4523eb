/*
 * Posts a status-bar notification when another contact's capabilities drop to zero while it still
 * carries HAS_RCSE. That happens only when the ACS option is off, the contact's isLocal flag is
 * false, and contact polling has ended. Tapping the notification opens ContactCardActivity for
 * that contact. The service, resources and configuration come through the owning
 * IntentNotificationHandler, and the own identity and the presence service come from
 * ServiceLocator. Every other buddy-list callback is an empty method.
 */
package com.oblafen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.ContactCardActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;
import oblafen.presence.BuddyPresenceService;

class BuddyEventHandler implements BuddyListListener {
    /**
     * Supplies the Android service (resources, content resolver, system services, strings) and
     * getClient for reading configuration.
     */
    final IntentNotificationHandler owner;

    BuddyEventHandler(IntentNotificationHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceCapsUpdated(boolean isMyself, Uri uri, int caps) {
        Log.log("IntentNotificationHandler: onServiceCapsUpdated: uri = ", uri.getUriString(), " isMyself = ", isMyself);

        String myUri = ServiceLocator.getInstance().getMyself().getUri();
        // Because && binds tighter than ||, an event is treated as the user's own when isMyself is
        // set or when the URI strings match. A null own URI leaves only the flag to decide.
        final boolean isOwnUri = isMyself || myUri != null && myUri.equals(uri.getUriString());
        if (isOwnUri) {
            return;
        }

        final android.content.res.Resources resources = owner.service.getResources();
        // One id is used for every contact, so at most one contact notification is shown at a
        // time.
        final int notifId = resources.getInteger(R.integer.notification_joyn_contact_id);
        boolean isACS = false;

        // If reading Options.UseACS fails, isACS stays false and the notification path remains
        // open.
        try {
            isACS = "1".equals(owner.getClient().getConfig("Options.UseACS"));
        } catch (OblafenException e) {
            e.printStackTrace();
        }

        // All three must hold. For example, caps 0 for a HAS_RCSE URI with ACS not set to "1"
        // continues, while any non-zero caps value ends the callback.
        if (uri.hasCapability(Buddy.HAS_RCSE) && caps == 0 && !isACS) {
            Contact contact = ContactHelper.getContactByUri(owner.service.getContentResolver(), uri);
            // A contact whose isLocal flag is true never gets a notification.
            boolean isContactResumed = !contact.isLocal;
            boolean isDiscoveryContactFinished = false;

            try {
                // lets the catch below compile
                if (false) {
                    throw (OblafenException) null;
                }
                BuddyPresenceService presence = (BuddyPresenceService) ServiceLocator.getClient().getService("ContactManagementService");
                // Discovery counts as finished when isPollingContacts returns zero or less. A
                // return of 3, for example, leaves it false and the callback returns below.
                isDiscoveryContactFinished = presence.isPollingContacts() <= 0;
            } catch (OblafenException e) {
                e.printStackTrace();
                // If the presence service cannot be reached, polling is treated as done, so only
                // the isLocal check gates the notification.
                isDiscoveryContactFinished = true;
            }

            Log.log("IntentNotificationHandler: onServiceCapsUpdated: uri = ", uri.getUriString(), " isDiscoveryContactFinished =",
                    isDiscoveryContactFinished, " contactUid = ", contact.uid);

            // A non-local contact seen while polling is still running returns here without
            // touching any notification.
            if (!(isContactResumed && isDiscoveryContactFinished)) {
                return;
            }

            final NotificationManager nm = (NotificationManager) owner.service.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notifId);//cancel the last notify

            final int smallIcon = R.drawable.notification_icon_newjoyn;
            final int iconColor = owner.service.getResources().getColor(R.color.skin_second_color);
            final String contactTitle = contact.displayName;
            final String contactPhoneNumberMessage = owner.service.getString(R.string.notification_contact_rcs);
            final String contactTickerText = contact.displayName + ": " + contactPhoneNumberMessage;
            final Intent showContactRCSDetails = new Intent(owner.service, ContactCardActivity.class);

            // The uid lets the card activity load this contact, and the flag marks the launch as
            // coming from a notification.
            showContactRCSDetails.putExtra("EXTRA_CONTACT_UID", contact.uid);
            showContactRCSDetails.putExtra("EXTRA_IS_FROM_NOTIFICATION", true);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras. This matches the single notification id: the latest contact's uid always
            // wins.
            final PendingIntent showContactRCSDetailsView = PendingIntent.getActivity(owner.service, 0, showContactRCSDetails,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(owner.service);

            builder.setSmallIcon(smallIcon)
                    .setColor(iconColor)
                    .setContentTitle(contactTitle)
                    .setContentText(contactPhoneNumberMessage)
                    .setContentIntent(showContactRCSDetailsView)
                    .setTicker(contactTickerText);

            Notification notification = builder.build();
            // FLAG_AUTO_CANCEL is set on the built notification, so tapping it also removes it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(notifId, notification);
        }
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {

    }

    @Override
    public void onSubmitSNContactList(boolean success) {

    }

    @Override
    public void onSNCmdResponse(int socialCode, String request, String response) {

    }

    @Override
    public void onSNCmdFailure(int socialCode, String request) {

    }

    @Override
    public void onSNContactList(BuddyList buddyList) {

    }

    @Override
    public void onRequestSNContactListFailed() {

    }

    @Override
    public void onXdmsOperationResult(int op, boolean applied) {

    }

    @Override
    public void onConfigurationChanged() {

    }

    @Override
    public void onGotPresenceFromHardstate() {

    }

    @Override
    public void onDiscoverUserNetworkFinished(String id, boolean isCancelled, boolean isSuccess, String info) {

    }

    @Override
    public void onSnsEvent(int snsId, int snsCode, String uid) {

    }

    @Override
    public void onBuddiesChanged(Buddy[] buddies) {

    }

    @Override
    public void onBuddyListUpdated() {

    }
}
