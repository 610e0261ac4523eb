package com.meldevo.beam;

import android.widget.AbsListView;

import com.meldevo.utils.Log;

class ScrollStateListener implements AbsListView.OnScrollListener {

    final ChatActivity activity;

    ScrollStateListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {

        Log.log("ChatActivity", ": onScrollStateChanged: scrollState=" + scrollState);

        // 2 is SCROLL_STATE_FLING and 0 is SCROLL_STATE_IDLE. The adapter is refreshed once when
        // scrolling settles after a fling.
        if (scrollState == 2) {
            activity.isOverlayActive = true;
        } else if (scrollState == 0 && activity.isOverlayActive) {
            activity.isOverlayActive = false;
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

    }

}
