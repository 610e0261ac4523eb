/*
 * Shows a short toast near the top of the screen saying the profile publish failed.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ProfilePublishFailedToastTask extends RunnableTask {
    final HomeActivityPager pager;
    /**
     * @param homeActivityPager
     */
    ProfilePublishFailedToastTask(HomeActivityPager homeActivityPager) {
        pager = homeActivityPager;
    }
    @Override
    public void doRun() {
        Toast toast = Toast.makeText(pager.getApplicationContext(),
            pager
                .getString(R.string.profile_publish_failed),
            Toast.LENGTH_SHORT);
        // Offsets for setGravity are in pixels, so the toast sits 240 px below the top edge
        // whatever the screen density.
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();
    }
}
