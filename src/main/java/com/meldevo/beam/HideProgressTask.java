package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

/**
 * Hides the refresh progress bar, schedules another load with false and shows the loaded lists in
 * the current tab.
 */
class HideProgressTask extends RunnableTask
{
    final ActivityRefreshTask parentTask;

    HideProgressTask(ActivityRefreshTask activityRefreshTask)
    {
        parentTask = activityRefreshTask;
    }

    @Override
    public void doRun()
    {
        parentTask.activity.progressBar.setVisibility(View.GONE);
        parentTask.activity.scheduleLoad(false);
        parentTask.activity.refreshTabs(false);
    }
}
