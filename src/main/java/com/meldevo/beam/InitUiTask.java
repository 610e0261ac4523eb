/*
 * Builds the call history shown in the call log detail fragment. It loads the history entries
 * between the local user and the detail entry's remote URI, converts each into a
 * CallLogHistoryEntry, and groups them by calendar day. The flat list goes to the fragment's
 * callHistory. The per-day groups and their titles go to an ApplyListAdapterTask run on the
 * activity's UI thread. TraceLog marks bracket the work.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.history.CallLogLoader;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.RunnableTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import oblafen.history.HistoryEntry;

class InitUiTask extends RunnableTask
{
    final CallLogDetailFragment fragment;
    final View rootView;

    InitUiTask(CallLogDetailFragment callLogDetailFragment, View view)
    {
        fragment = callLogDetailFragment;
        rootView = view;
    }

    @Override
    public void doRun()
    {
        TraceLog.start("CallLogDetailFragment", "initUI");

        List<HistoryEntry> entries = CallLogLoader.getCallHistoryForUser(
                fragment.getContext(),
                OblafenController.getInstance().getLocalUserUri(),
                fragment.callLogEntry.entry.remoteUri
        );

        TraceLog.mark("CallLogDetailFragment", "initUI", "step1");

        SparseArray<List<CallLogHistoryEntry>> groups = new SparseArray<>();
        ArrayList<String> groupTitles = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        LinkedHashMap<String, List<CallLogHistoryEntry>> entryGroups = new LinkedHashMap<>();

        // callHistory is replaced before filling, so a second run does not append to the old list.
        fragment.callHistory = new ArrayList<>();

        for (HistoryEntry entry : entries)
        {
            // The day key comes from the entry timestamp in the default time zone. For example, a
            // call at 23:50 and another at 00:10 the next day land in different groups.
            String formattedDateKey = sdf.format(new Date(entry.timestamp));
            List<CallLogHistoryEntry> sections = entryGroups.get(formattedDateKey);

            if (sections == null)
            {
                sections = new ArrayList<>();
            }

            CallLogHistoryEntry logEntry = fragment.dataHolder.toCallLogEntry(entry);
            sections.add(logEntry);
            // Putting back an existing key keeps its first insertion position in a LinkedHashMap,
            // so groups stay in the order their first entry was seen.
            entryGroups.put(formattedDateKey, sections);
            fragment.callHistory.add(logEntry);
        }

        // Turns the ordered map into groups keyed 0 to n-1, with each title at the same index. For
        // example, three distinct days give keys 0, 1 and 2 and three titles.
        int groupCount = 0;
        for (String groupTitle : entryGroups.keySet())
        {
            groups.put(groupCount, entryGroups.get(groupTitle));
            groupTitles.add(groupTitle);
            groupCount++;
        }

        // Skips the UI update if the fragment is already detached.
        Activity activity = fragment.getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new ApplyListAdapterTask(this, groups, groupTitles));
        }

        TraceLog.end("CallLogDetailFragment", "initUI");
    }
}
