/*
 * Runs on the UI thread after InitUiTask has built the grouped call history. It hides the
 * fragment's progress bar, builds a RecentCallAdapter over the fragment's flat callHistory list
 * plus the per-day groups and titles, and attaches it to the list view found in the parent task's
 * root view.
 */
package com.meldevo.beam;

import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.meldevo.beam.views.RecentCallAdapter;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

class ApplyListAdapterTask extends RunnableTask
{
    final InitUiTask parentTask;
    final SparseArray<List<CallLogHistoryEntry>> groups;
    final ArrayList<String> groupTitles;

    ApplyListAdapterTask(InitUiTask initUiTask, SparseArray<List<CallLogHistoryEntry>> groups, ArrayList<String> groupTitles)
    {
        parentTask = initUiTask;
        this.groups = groups;
        this.groupTitles = groupTitles;
    }

    @Override
    public void doRun()
    {
        try
        {
            parentTask.fragment.progressBar.setVisibility(View.GONE);
            // The adapter is stored on the fragment so RefreshEventTask can later call
            // notifyDataSetChanged on it.
            parentTask.fragment.adapter = new RecentCallAdapter(
                    parentTask.fragment.getActivity(),
                    R.layout.call_log_details_row,
                    parentTask.fragment.callHistory,
                    0,
                    groups,
                    groupTitles
            );

            ListView recentCallsList = (android.widget.ListView)
                    parentTask.rootView.findViewById(android.R.id.list);
            recentCallsList.setAdapter(parentTask.fragment.adapter);
            recentCallsList.setSelector(R.drawable.transparent);
        }
        catch (Exception ex)
        {
            // Any failure is only printed, and the progress bar may already be hidden with no
            // adapter attached.
            ex.printStackTrace();
        }
    }
}
