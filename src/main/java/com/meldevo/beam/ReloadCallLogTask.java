/*
 * AsyncTask that reloads the call log on a background thread and groups it by calendar day.
 * onPreExecute hides the list. loadEntries replaces owner.history with the filtered log and
 * appends a flagged placeholder entry when the loader reports more data. It then buckets entries
 * by yyyy-MM-dd date, in first-seen order, into groupedEntries and dateKeys. showEntries runs on
 * the main thread and hands both structures to showCallLogList, then refreshes the adapter, the
 * empty text, the list visibility and the list state.
 */
package com.meldevo.beam;

import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;

import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import oblafen.history.HistoryEntry;

class ReloadCallLogTask extends AsyncTask {
        final RecentCallsFragment owner;
        /**
         * Maps a group index to one day's entries, where index i matches dateKeys.get(i); it is
         * written in the background and read in showEntries.
         */
        SparseArray<List<CallLogHistoryEntry>> groupedEntries;
        /**
         * Day keys in yyyy-MM-dd form, in the order the days first appear in history.
         */
        ArrayList<String> dateKeys;

        ReloadCallLogTask(RecentCallsFragment fragment) {
            this.owner = fragment;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadEntries();
        }

        @Override
        protected void onPostExecute(Object o) {
            showEntries((Void) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.log(RecentCallsFragment.TAG, ": ReloadCallLogListAsyncTask: onPreExecute");
            // The list stays hidden until showEntries shows it again, and stays hidden if that
            // step skips the UI.
            owner.setListVisible(false);
        }

        protected Void loadEntries(Void... nothing) {
            try {
                long start_time = System.currentTimeMillis();
                // The filter is read from PortalSettings on each run, so a changed filter applies
                // on the next reload.
                int currentFilterState = PortalSettings.getInstance().getInt("CALL_LOG_FILTER");
                Log.log(RecentCallsFragment.TAG, " : ReloadCallLogListAsyncTask: doInBackground:  currentFilterState=", currentFilterState, " history size =", owner.history.size());
                owner.history = owner.callLogLoader.getCallLogHistoryByFilter(owner.getActivity(), currentFilterState, null);
                // Adds a placeholder only when the last item is not one already; on an empty
                // history get(-1) throws, and the catch below ends the load after printing the
                // stack trace.
                if (owner.callLogLoader.getMoreAvailable() && !owner.history.get(owner.history.size() - 1).flagged) {
                    // The placeholder is grouped by its own timestamp, like any other entry.
                    CallLogHistoryEntry lastEntry = new CallLogHistoryEntry(new HistoryEntry());
                    lastEntry.flagged = true;
                    owner.history.add(lastEntry);
                }

                long q_time = System.currentTimeMillis() - start_time;
                Log.log(RecentCallsFragment.TAG, " : ReloadCallLogListAsyncTask: doInBackground stuff eff_time= ", q_time);
                groupedEntries = new SparseArray<>();
                dateKeys = new ArrayList<>();
                // SimpleDateFormat uses the default time zone, so day boundaries follow the
                // device's local time.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                // Keeps days in first-seen order: entries on days A, A, B give keys [A, B].
                LinkedHashMap<String, List<CallLogHistoryEntry>> hashmap = new LinkedHashMap();

                for (CallLogHistoryEntry historyEntry : owner.history) {
                    String date = formatter.format(new Date(historyEntry.entry.timestamp));
                    List<CallLogHistoryEntry> dateHistory = hashmap.get(date);
                    if (dateHistory == null)
                        dateHistory = new ArrayList<>();

                    dateHistory.add(historyEntry);

                    // Putting the list back leaves an existing day's list unchanged and stores the
                    // new list for a new day.
                    hashmap.put(date, dateHistory);
                }

                int group_key = 0;
                // Indexes count up from 0 in key order, which keeps groupedEntries and dateKeys
                // aligned: A is 0 and B is 1.
                for (String key : hashmap.keySet()) {
                    List<CallLogHistoryEntry> dateHistory = hashmap.get(key);
                    groupedEntries.put(group_key, dateHistory);
                    dateKeys.add(key);
                    group_key++;
                }

                long eff_time = System.currentTimeMillis() - start_time;
                Log.log(RecentCallsFragment.TAG, " : ReloadCallLogListAsyncTask: doInBackground: total eff_time= ", eff_time);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void showEntries(Void result) {
            boolean isActivityUnavailable = false;
            // The flag becomes true only when an activity is attached and the fragment is not
            // stopped, and that is the only case in which the UI is touched.
            if (owner.getActivity() != null && !owner.stopped) {
                isActivityUnavailable = true;
            }
            Log.log(RecentCallsFragment.TAG, " ReloadCallLogListAsyncTask: onPostExecute: getActivity=", owner.getActivity() != null, " isClosing=", owner.stopped);
            if (isActivityUnavailable) {
                super.onPostExecute(result);
                owner.progressBar.setVisibility(View.INVISIBLE);
                owner.showCallLogList(false, groupedEntries, dateKeys);
                owner.adapter.notifyDataSetChanged();
                owner.updateEmptyText();
                owner.setListVisible(true);
                // Runs last, after the adapter has the new data, so the restored state applies to
                // the filled list.
                owner.restoreListState();
            }
        }
    }
