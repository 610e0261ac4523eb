/*
 * Reports the outcome of a SetAvatarTask through the activity's UI handler. On success it opens
 * the profile tab and finishes the camera activity; otherwise it shows an error message.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.PagerTab.PagerTabType;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class AvatarResultTask extends RunnableTask {

    private final SetAvatarTask setAvatarTask;
    private final boolean success;

    AvatarResultTask(SetAvatarTask setAvatarTask, boolean success) {
        this.setAvatarTask = setAvatarTask;
        this.success = success;
    }

    @Override
    public void doRun() {
        // The progress dialog is cancelled in both outcomes, so it never stays on screen after the
        // attempt.
        setAvatarTask.activity.progressDialog.cancel();
        if (success) {
            HomeActivityPager.startTab(setAvatarTask.activity, PagerTabType.TAB_PROFILE);
            setAvatarTask.activity.finish();
        } else {
            ActivityTracker.showMessage(setAvatarTask.activity.getString(R.string.dialog_error),
                    setAvatarTask.activity.getString(R.string.camera_integration_avatar_failed));
        }
    }

}
