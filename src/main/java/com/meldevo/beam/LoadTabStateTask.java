/*
 * Splits the tab refresh into two steps: the background step asks the fragment whether a reload is
 * needed. The main-thread step then reloads recent calls and, when the recent-calls tab is
 * current, marks all as read.
 */
package com.meldevo.beam;

import android.os.AsyncTask;

class LoadTabStateTask extends AsyncTask {
        final RecentCallsFragment owner;

        LoadTabStateTask(RecentCallsFragment fragment) {
            this.owner = fragment;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadStateInBackground();
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoaded((Boolean) o);
        }

        protected Boolean loadStateInBackground(Void... nothing) {
            return owner.isReloadNeeded();
        }

        protected void onLoaded(Boolean result) {
            super.onPostExecute(result);
            // Unboxing requires isReloadNeeded to return a non-null value.
            boolean isReloadNeeded = result.booleanValue();
            if (isReloadNeeded) {
                owner.loadRecentCall();
                if (owner.currentTab == CallTab.TAB_RECENT_CALL) {
                    owner.markAllAsRead();
                }
            }
        }
    }
