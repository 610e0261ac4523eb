/*
 * Runnable that hands prepared call history to the fragment: it shows the list with the given
 * visibility flag, entries and history list, updates the empty-list text and makes the list
 * visible.
 */
package com.meldevo.beam;

import android.util.SparseArray;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.ArrayList;

class LoadCallHistoryFetchTask extends RunnableTask {
    final RecentCallsFragment owner;
    final SparseArray entries;
    final ArrayList historyList;
    final boolean visible;

    LoadCallHistoryFetchTask(RecentCallsFragment fragment, boolean visible, SparseArray entries, ArrayList historyList) {
        this.owner = fragment;
        this.visible = visible;
        this.entries = entries;
        this.historyList = historyList;
    }

    @Override
    public void doRun() {
        Log.log(RecentCallsFragment.TAG, " loadCallHistoryFetch: handleVisibility");
        owner.showCallLogList(visible, entries, historyList);
        owner.updateEmptyText();
        owner.setListVisible(true);
    }
}
