/*
 * Shows ProfileAvatarDefaultActivity's short avatar-publishing toast, centred with the same
 * 240-pixel downward offset as the publish-failed toast, and logs each time it runs.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ShowPublishingToastTask extends RunnableTask {
    final ProfileAvatarDefaultActivity activity;

    ShowPublishingToastTask(ProfileAvatarDefaultActivity a) {
        this.activity = a;
    }

    public void doRun() {
        Log.log("ProfileAvatarDefaultActivity: ShowPublishingToast");
        Toast toast = Toast.makeText(activity, activity.getString(R.string.profile_publish_toast), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 240);
        toast.show();
    }
}
