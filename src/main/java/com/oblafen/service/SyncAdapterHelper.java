/*
 * Links an Android account to the contacts provider's sync and requests a forced sync when the
 * presence layer asks for an address book sync. The constructor turns on automatic sync for the
 * account and logs the sync flags before and after the change. register must then be called to
 * attach the helper as a listener, because only then is onPerformAddressBookSync delivered. The
 * avatar and polling callbacks are ignored.
 */
package com.oblafen.service;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.utils.Log;

import oblafen.presence.BuddyPresenceListener;

public class SyncAdapterHelper implements BuddyPresenceListener {
    private final Account account;

    /**
     * Under the Account(name, type) constructor, the package name becomes the account name and the
     * second argument becomes the account type.
     */
    public SyncAdapterHelper(String packageName, String oblaFenAcount) {
        this.account = new Account(packageName, oblaFenAcount);
        logSyncState();
        ContentResolver.setSyncAutomatically(this.account, "com.android.contacts", true);
        logSyncState();
    }

    public void register() {
        ServiceLocator.getInstance().getListener().addAvatarListener(this);
    }

    private void logSyncState() {
        try {
            boolean isAutoSyncEnabled = ContentResolver.getSyncAutomatically(this.account, "com.android.contacts");

            boolean isMasterSyncEnabled = ContentResolver.getMasterSyncAutomatically();
            Log.logToSinks("SyncAdapterHelper: logInfo: isAutoSyncEnabled=", Boolean.valueOf(isAutoSyncEnabled), ", isMasterSyncEnabled=", Boolean.valueOf(isMasterSyncEnabled));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAvatarUpdated(String uri) {
    }

    @Override
    public void onPollingContactsStatusChanged(int event) {
    }

    @Override
    public void onPerformAddressBookSync() {
        Log.logToSinks("SyncAdapterHelper: onPerformAddressBookSync");
        try {
            // Auto-sync is switched on again before the request, so a sync turned off since
            // construction is re-enabled. The force extra is the framework's SYNC_EXTRAS_FORCE
            // key.
            ContentResolver.setSyncAutomatically(this.account, "com.android.contacts", true);
            Bundle args = new Bundle();
            args.putBoolean("force", true);
            ContentResolver.requestSync(this.account, "com.android.contacts", args);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
