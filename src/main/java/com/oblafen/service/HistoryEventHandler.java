/*
 * Rebroadcasts history entries that are not outgoing, with their remote party, optional content
 * and a type name taken from IntentNotificationHandler.contentTypes. The visible flag of every
 * entry, outgoing or not, is returned to the caller. Group chat and entry update callbacks do
 * nothing.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;

class HistoryEventHandler implements HistoryListener {
    final IntentNotificationHandler owner;

    HistoryEventHandler(IntentNotificationHandler owner) {
        this.owner = owner;
    }

    /**
     * Broadcasts every new history entry that is not outgoing.
     */
    @Override
    public boolean onNewHistoryEntry(HistoryEntry entry) {
        if (!entry.outgoing) {
            Intent intent = owner.newReceiverIntent();
            intent.setAction("com.oblafen.service.history.NEW_HISTORY_ENTRY");
            // The whole entry is attached as an extra next to its separate fields, so receivers
            // can use either form.
            intent.putExtra("entry", entry);
            intent.putExtra("remote_uri", entry.remoteUri);
            intent.putExtra("display_name", entry.remoteDisplayName);
            if (entry.content != null) {
                intent.putExtra("content", entry.content);
            }
            // The range check keeps the index inside contentTypes. For example, type 2 gives
            // "video_call", while -1 or 8 leaves out the type extra entirely.
            if (entry.type > -1 && entry.type < IntentNotificationHandler.contentTypes.length) {
                intent.putExtra("type", IntentNotificationHandler.contentTypes[entry.type]);
            }
            owner.broadcastBeam(intent);
        }
        return entry.visible;
    }

    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry entry) {
    }

    @Override
    public void onHistoryEntryUpdated(HistoryEntry entry) {
    }
}
