/*
 * Watches the chat list's scroll state: a fling sets the overlay flag, and when scrolling then
 * comes to rest the flag is cleared and the row adapter is told to redraw once.
 */
package com.meldevo.beam;

import android.widget.AbsListView;

import com.meldevo.utils.Log;

class ScrollStateListener implements AbsListView.OnScrollListener {

    final ChatActivity activity;

    ScrollStateListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        Log.log("ChatActivity", ": onScrollStateChanged: scrollState=" + scrollState);

        // The adapter is refreshed once when scrolling settles after a fling.
        if (scrollState == SCROLL_STATE_FLING) {
            activity.isOverlayActive = true;
        } else if (scrollState == SCROLL_STATE_IDLE && activity.isOverlayActive) {
            activity.isOverlayActive = false;
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
