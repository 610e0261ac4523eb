/*
 * Shows a short toast near the top of the screen saying the profile was published.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ProfilePublishToastTask extends RunnableTask {
    final HomeActivityPager pager;
    /**
     * @param homeActivityPager
     */
    ProfilePublishToastTask(HomeActivityPager homeActivityPager) {
        pager = homeActivityPager;
    }
    @Override
    public void doRun() {
        Toast toast = Toast.makeText(pager.getApplicationContext(),
            pager.getString(R.string.profile_publish_toast),
                Toast.LENGTH_SHORT);
        // The same top gravity and 240 px offset as the failure toast, so both appear in the same
        // place.
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();
    }
}
