/*
 * Task that ends the card's loading state. It hides the progress bar and the disabling overlay,
 * shows the info, recent conversations and middle bottom areas, and makes a click on the
 * background close the panel.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ContactCardRevealTask extends RunnableTask {

    final ContactCardLoader holder;

    ContactCardRevealTask(ContactCardLoader viewHolder ) {
        this.holder = viewHolder;
    }

    @Override
    public void doRun() {
        holder.contactCard.progressBar.setVisibility(View.GONE);
        holder.contactCard.midBottomArea.setVisibility(View.VISIBLE);
        holder.contactCard.infoArea.setVisibility(View.VISIBLE);
        holder.contactCard.recentConversationsArea.setVisibility(View.VISIBLE);
        holder.contactCard.disablingOverlay.setVisibility(View.GONE);
        holder.contactCard.backgroundLayout.setOnClickListener(new ContactCardClickListener( ContactCardRevealTask.this));
        // Logs the total time in milliseconds since the card's createdAt timestamp.
        Log.log("ContactCardFragment", " Total PERF=", System.currentTimeMillis() - holder.contactCard.createdAt);
    }
}
