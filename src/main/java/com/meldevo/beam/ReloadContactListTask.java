/*
 * Loads the contact list off the UI thread through the fragment, then rebuilds the adapter on the
 * UI thread while keeping the list's scroll state. onPreExecute, only after a tab click, switches
 * the loading visibility off and hides the empty view. applyContacts skips every update when the
 * fragment is detached, stopped or has no view; otherwise it switches the loading visibility back
 * on and stamps lastUpdateTimestamp.
 */
package com.meldevo.beam;

import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.portal.controllers.Contact;

import java.util.ArrayList;
import java.util.Calendar;

class ReloadContactListTask extends AsyncTask<Void, Void, ArrayList<Contact>> {
    final ContactsFragment owner;

    ReloadContactListTask(ContactsFragment owner) {
        this.owner = owner;
    }

    @Override
    protected ArrayList<Contact> doInBackground(Void... params) {
        return loadContacts(params);
    }

    protected ArrayList<Contact> loadContacts(Void... params) {
        return owner.loadContactList();
    }

    @Override
    protected void onPostExecute(ArrayList<Contact> result) {
        applyContacts(result);
    }

    protected void applyContacts(ArrayList<Contact> result) {
        if (owner.getActivity() == null || owner.stopped) {
            return;
        }

        TraceLog.begin(ContactsFragment.TAG, "ReloadContactListAsyncTask.onPostExecute");

        View view = owner.getView();
        if (view == null) {
            return;
        }
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // The list state is saved before the adapter is replaced and restored after
        // notifyDataSetChanged, so the visible position survives the reload; restoreListState then
        // runs on top of it.
        Parcelable state = listView.onSaveInstanceState();

        // Null and empty results are treated alike.
        if (result == null || result.size() == 0) {
            owner.showEmptyText(owner.getEmptyText(), false);
        } else {
            owner.getListView().getEmptyView().setVisibility(View.INVISIBLE);
        }

        TraceLog.step(ContactsFragment.TAG, "ReloadContactListAsyncTask.onPostExecute", "step1");

        owner.loadAdapter(result);

        TraceLog.step(ContactsFragment.TAG, "ReloadContactListAsyncTask.onPostExecute", "step2");

        owner.adapter.notifyDataSetChanged();

        TraceLog.step(ContactsFragment.TAG, "ReloadContactListAsyncTask.onPostExecute", "step3");

        if (state != null) listView.onRestoreInstanceState(state);

        TraceLog.step(ContactsFragment.TAG, "ReloadContactListAsyncTask.onPostExecute", "step4");

        owner.restoreListState();

        TraceLog.step(ContactsFragment.TAG, "ReloadContactListAsyncTask.onPostExecute", "step5");

        owner.handleListLoadingVisibility(true);
        owner.lastUpdateTimestamp = Calendar.getInstance().getTimeInMillis();

        TraceLog.end(ContactsFragment.TAG, "ReloadContactListAsyncTask.onPostExecute");
    }

    @Override
    protected void onPreExecute() {
        if (owner.tabClicked) {
            owner.handleListLoadingVisibility(false);
            View emptyTextView = owner.getListView().getEmptyView();
            if (emptyTextView == null) {
                // Falls back to looking up the empty view by id when the list has none attached.
                emptyTextView = owner.getView().findViewById(android.R.id.empty);
            }
            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.INVISIBLE);
            }
            // Reset so that later reloads leave the loading state and the empty view alone until
            // the next tab click.
            owner.tabClicked = false;
        }

    }
}
