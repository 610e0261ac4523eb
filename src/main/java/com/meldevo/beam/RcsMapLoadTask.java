/*
 * Rebuilds the contact fragment's RCS and cool voice uid maps, then notifies the fragment. doRun
 * makes sure pendingContacts exists, clears both maps and takes the app lock; loadMaps then clears
 * and locks again, and fills the maps when the service is ready. The finally block posts
 * RcsMapReloadRunnable to the tracker's handler, so onRcsUidMapLoaded runs even when loading
 * throws.
 */
package com.meldevo.beam;

import android.os.Handler;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.HashMap;

import oblafen.buddylist.Buddy;

class RcsMapLoadTask extends RunnableTask {
    final ContactsFragment owner;

    RcsMapLoadTask(ContactsFragment ctx) {
        owner = ctx;
    }

    private void loadMaps() {
        TraceLog.begin(ContactsFragment.TAG, "LoadRcsEnabledUIDMapTask.loadMapsNew");

        owner.pendingContacts.clear();
        try {
            // A failed lock is only printed, so loading goes on without it.
            BeamApp.getInstance().lock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.contactIdMap.clear();

        Log.log(ContactsFragment.TAG, ": rcsEnabledUIDMap: loadMapsNew");
        // When the service is not ready, both maps are left empty.
        if (BeamApp.isServiceReady()) {
            if (owner.bulkMode) {
                // Bulk mode replaces the map with one from UiCommons keyed by contact id, matching
                // how the adapter looks rows up by contactId.
                owner.pendingContacts = UiCommons.getRcsContactIdMap(owner.getContext());
            } else {
                String[] rcsEnabledContacts = null;
                // Uids are requested only while the stack is connecting or connected; otherwise
                // the map stays empty.
                if (OblafenController.isConnectingOrConnected()) {
                    // Each RCS-enabled uid is stored as both key and value.
                    rcsEnabledContacts = OblafenController.getInstance().getPresenceManager().getUidsWithCaps(Buddy.HAS_RCSE);
                }
                if (rcsEnabledContacts != null) {
                    for (String contact : rcsEnabledContacts) {
                        Log.log(ContactsFragment.TAG, ": rcsEnabledUIDMap: uid=", contact);
                        owner.pendingContacts.put(contact, contact);
                        try {
                            BeamApp.getInstance().registerUid(contact, contact);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (UiCommons.isCoolVoiceEnabled()) {
                // The cool voice uids go into contactIdMap.
                String[] coolVoiceContacts = OblafenController.getInstance().getPresenceManager().getUidsWithCaps(Buddy.HAS_COOL_VOICE);
                if (coolVoiceContacts != null) {
                    for (String contact : coolVoiceContacts) {
                        owner.contactIdMap.put(contact, contact);
                    }
                }
            }
        }
        TraceLog.end(ContactsFragment.TAG, "LoadRcsEnabledUIDMapTask.loadMapsNew");
    }

    @Override
    public void doRun() {
        try {
            // loadMaps clears pendingContacts without a null check, so the map must exist before
            // it is called.
            if (owner.pendingContacts == null)
                owner.pendingContacts = new HashMap<>();
            owner.pendingContacts.clear();
            try {
                BeamApp.getInstance().lock();
            } catch (Exception e) {
                e.printStackTrace();
            }
            owner.contactIdMap.clear();

            loadMaps();
        } finally {
            Handler handler = ActivityTracker.getHandler();
            // Without a handler, the fragment is not notified.
            if (handler != null) {
                handler.post(new RcsMapReloadRunnable(this));
            }
        }
    }
}
