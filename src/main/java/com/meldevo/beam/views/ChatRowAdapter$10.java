/*
 * Task that, when run, smoothly scrolls its list view to the row just before the stored position.
 */
package com.meldevo.beam.views;

import android.widget.ListView;

import com.meldevo.utils.RunnableTask;

class ChatRowAdapter$10 extends RunnableTask {
    ListView listView;
    int position;

    @Override
    public void doRun() {
        listView.smoothScrollToPosition(position - 1);
    }
}
