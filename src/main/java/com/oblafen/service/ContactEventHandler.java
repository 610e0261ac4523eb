/*
 * Presence listener registered by IntentNotificationHandler. It receives avatar, address book sync
 * and polling status callbacks and ignores all of them.
 */
package com.oblafen.service;

import oblafen.presence.BuddyPresenceListener;

class ContactEventHandler implements BuddyPresenceListener {

    final IntentNotificationHandler owner;

    ContactEventHandler(IntentNotificationHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onAvatarUpdated(String uri) {

    }

    @Override
    public void onPerformAddressBookSync() {

    }

    @Override
    public void onPollingContactsStatusChanged(int status) {

    }
}
