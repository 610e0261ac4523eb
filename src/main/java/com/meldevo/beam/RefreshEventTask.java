package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

/**
 * Redraws the call list on a refresh event; before the adapter exists it does nothing.
 */
class RefreshEventTask extends RunnableTask
{
    final CallLogDetailFragment f;

    RefreshEventTask(CallLogDetailFragment callLogDetailFragment)
    {
        f = callLogDetailFragment;
    }

    @Override
    public void doRun()
    {
        Log.debug("CallLogDetailFragment", " : onCallRefreshEvent: ");
        if (f.adapter != null)
        {
            f.adapter.notifyDataSetChanged();
        }
    }
}
