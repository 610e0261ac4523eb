/*
 * Refreshes the fragment's call history list by notifying its adapter, and does nothing until
 * ApplyListAdapterTask has set that adapter.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class RefreshEventTask extends RunnableTask
{
    final CallLogDetailFragment fragment;

    RefreshEventTask(CallLogDetailFragment callLogDetailFragment)
    {
        fragment = callLogDetailFragment;
    }

    @Override
    public void doRun()
    {
        Log.debug("CallLogDetailFragment", " : onCallRefreshEvent: ");
        if (fragment.adapter != null)
        {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
