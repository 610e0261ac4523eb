/*
 * Hides the chat activity's alert banner for a history entry. When the entry's timestamp lies more
 * than an hour from now, in either direction, the alert subtitle is also set bold.
 */
package com.meldevo.beam;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.technologyservices.cme.R;

import oblafen.history.HistoryEntry;

class AlertSubtitleUpdater implements Runnable {
    
    final HistoryEntry entry;
    final ChatActivity activity;
    
    AlertSubtitleUpdater(ChatActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }
    
    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // 60 * 60 * 1000 = 3,600,000 ms. Because of Math.abs, an entry stamped an hour in the
        // future counts as well as one an hour old. For example, now - timestamp = 3,600,001 takes
        // the bold branch.
        if (Math.abs(now - entry.timestamp) > 60 * 60 * 1000) {
            activity.alertBannerView.setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.alert_subtitle))
                    .setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            activity.alertBannerView.setVisibility(View.GONE);
        }
    }
}
