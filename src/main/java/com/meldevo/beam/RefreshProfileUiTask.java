/*
 * Reloads the user's profile into ProfileVcardActivity and writes it into the name, phone and
 * avatar views. RefreshProfileTimerTask posts it to the UI thread because it touches views. When a
 * name is present, it is also sent to the Oblafen client as the presence display name.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import oblafen.OblafenClient;

class RefreshProfileUiTask extends RunnableTask {
    final RefreshProfileTimerTask timerTask;
    final ProfileVcardActivity activity;

    RefreshProfileUiTask(RefreshProfileTimerTask task, ProfileVcardActivity a) {
        this.timerTask = task;
        this.activity = a;
    }

    @Override
    public void doRun() {
        // Replaces the activity's profile field on each run before the views are filled from it.
        activity.profile = MyProfile.getInstance(activity.getApplicationContext()).getProfile();

        Log.log("ProfileVcardActivity: RefreshUI: run: my profile below: ", activity.profile);

        final TextView name = (TextView) activity.findViewById(R.id.profile_name);
        final TextView phone = (TextView) activity.findViewById(R.id.profile_phone);
        final ImageButton avatar = (ImageButton) activity.findViewById(R.id.profile_avatar);

        final Bitmap bitmap = activity.profile.getAvatar();
        Log.log("ProfileVcardActivity: RefreshUI: run: bitmap =", bitmap);
        // A null avatar leaves the button's current image in place rather than clearing it.
        if (bitmap != null) {
            avatar.setImageBitmap(bitmap);
        }

        final String userName = activity.profile.getFullName();
        // A null name likewise keeps the previous text and skips the presence update.
        if (userName != null) {
            name.setText(userName);

            // update presence name also
            try {
                OblafenClient client = OblafenController.getOblafenClient();
                if (client != null) {
                    client.setDisplayName(userName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The phone field is cleared on every refresh, whatever the profile holds.
        phone.setText(null);
    }
}
