/*
 * Posted to the UI thread by RefreshListTask with the entries it collected. If the fragment still
 * has a view, it builds a new VipContactAdapter from the list and installs it. When the VIP limit
 * is enabled, it also rewrites the "count of max" text. If the view is gone, the list is dropped.
 */
package com.meldevo.beam;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.util.ArrayList;

class UpdateListRunnable extends RunnableTask {

    final RefreshListTask task;
    /**
     * Raw list, handed unchecked to the adapter constructor as its list of VipEntry rows.
     */
    final ArrayList list;

    UpdateListRunnable(final RefreshListTask task, final ArrayList list) {
        this.task = task;
        this.list = list;
    }

    @Override
    public void doRun() {
        // use main thread to refresh the list
        final View currentViewCheck = task.fragment.getView();
        if (null != currentViewCheck) {
            // Set the arrayAdapter inside runOnUIthread
            final DisplayMetrics displaymetrics = new DisplayMetrics();
            // Replacing the fragment's adapter field means later row taps and RemoveVipCallback
            // work on this new adapter and its list.
            task.fragment.adapter = new VipContactAdapter(task.fragment.getActivity(), R.layout.contacts_row, list, displaymetrics.widthPixels, task.fragment.presenceMap,
                    task.fragment.privacyMap);
            task.fragment.getListView().setAdapter(task.fragment.adapter);
            // The text is formatted the same way as in refreshText. Example: 3 entries with no
            // MaxVipContacts config gives the values 3 and 10.
            if (VipContactsFragment.isVipNumberLimitEnabled) {
                // update VIP number

                final int vipMaxNumber = OblafenController.getInstance().getIntegerConfig("MaxVipContacts",
                        10);
                final int vipCount = (null != task.fragment.adapter ? task.fragment.adapter.getCount() : 0);
                ((TextView) currentViewCheck.findViewById(R.id.vip_max_number)).setText(task.fragment.getString(R.string.vip_contact_vip_status_desc,
                        Integer.valueOf(vipCount), Integer.valueOf(vipMaxNumber)));
            }
        }
    }
}
