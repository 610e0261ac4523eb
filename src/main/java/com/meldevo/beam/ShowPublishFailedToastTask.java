/*
 * Shows ProfileAvatarDefaultActivity's short publish-failed toast, centred and shifted 240 pixels
 * down so it sits where the publishing toast appears.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ShowPublishFailedToastTask extends RunnableTask {
    final ProfileAvatarDefaultActivity activity;

    ShowPublishFailedToastTask(ProfileAvatarDefaultActivity a) {
        this.activity = a;
    }

    @Override
    public void doRun() {
        Toast toast = Toast.makeText(activity, activity.getString(R.string.profile_publish_failed), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 240);
        toast.show();
    }
}
