package com.meldevo.beam;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * The contact card's list of recent conversations: the newest history entries exchanged with any
 * of the contact's URIs, newest first. A tap opens the chat with that entry's remote URI.
 */
public class RecentConversationsFragment extends ListFragment {
    static final String TAG = "RecentConversationsFragment";
    static final String ARG_URIS = "EXTRA_REMOTE_URIS";
    static final int MAX_ENTRIES = 10;

    private final List<HistoryEntry> entries = new ArrayList<HistoryEntry>();

    public static RecentConversationsFragment newInstance(ArrayList<Uri> uris) {
        RecentConversationsFragment fragment = new RecentConversationsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_URIS, uris);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<Uri> uris = getArguments() == null ? null : getArguments().<Uri>getParcelableArrayList(ARG_URIS);
        String ownerUri = OblafenController.getInstance().getLocalUserUri();
        entries.clear();
        if (uris != null) {
            for (Uri uri : uris) {
                ArrayList<HistoryEntry> history = HistoryHandler.getHistoryForUri(getActivity().getContentResolver(), uri.getUri(), ownerUri);
                if (history != null) {
                    entries.addAll(history);
                }
            }
        }
        Collections.sort(entries, new Comparator<HistoryEntry>() {
            @Override
            public int compare(HistoryEntry a, HistoryEntry b) {
                return Long.compare(b.timestamp, a.timestamp);
            }
        });
        while (entries.size() > MAX_ENTRIES) {
            entries.remove(entries.size() - 1);
        }
        Log.log(TAG, ": onActivityCreated: uris=", uris, " entries=", entries.size());

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (HistoryEntry entry : entries) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("text", entry.content == null ? "" : entry.content);
            row.put("date", DateUtils.getRelativeTimeSpanString(entry.timestamp).toString());
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[] { "text", "date" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        HistoryEntry entry = entries.get(position);
        Log.log(TAG, ": onListItemClick: remoteUri=", entry.remoteUri);
        ChatActivity.startChat(getActivity(), new Uri(entry.remoteUri), 0);
    }
}
