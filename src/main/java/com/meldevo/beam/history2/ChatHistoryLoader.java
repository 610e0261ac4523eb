/*
 * Loads the history preview list for the local account and logs how long each load takes.
 * loadAccount caches the local user uri once it is non-null and retries on later calls until then;
 * getAllHistory passes whatever accountId holds, so calling it before loadAccount succeeds passes
 * null.
 */
package com.meldevo.beam.history2;

import android.content.Context;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.List;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class ChatHistoryLoader {
  private String accountId;
  private boolean accountLoaded;

  public void loadAccount() {
    if (!accountLoaded) {
      accountId = OblafenController.getInstance().getLocalUserUri();
      if (accountId != null) {
        accountLoaded = true;
      }
    }
  }

  public List<HistoryEntry> getAllHistory(Context context) {
    Log.logToSinks("ChatHistoryLoader: getAllHistory:");
    long start = System.currentTimeMillis();

    try {

      List<HistoryEntry> lastItems = HistoryHandler.loadHistoryPreview(context.getContentResolver(), accountId, false);
      Log.log("ChatHistoryLoader: getAllHistory: history=", lastItems.size());
      return lastItems;
    } finally {
      long end = System.currentTimeMillis();
      Log.logToSinks("ChatHistoryLoader: getAllHistory: [PERF] duration=", Long.valueOf(end-start));
    }
  }
}
