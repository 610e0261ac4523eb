/*
 * Confirm handler that deletes each selected history entry through the activity and then clears
 * the adapter's selection, whichever button was pressed. With nothing selected, only the selection
 * is cleared.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import oblafen.history.HistoryEntry;

class DeleteSelectedEntriesDialogListener implements
        DialogInterface.OnClickListener {
    
    final ChatActivity activity;
    
    DeleteSelectedEntriesDialogListener(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (HistoryEntry entry : activity.adapter
                .getSelectedEntries()) {
            activity.deleteEntryInHistory(entry);
        }
        activity.adapter.clearSelection();
    }
}
