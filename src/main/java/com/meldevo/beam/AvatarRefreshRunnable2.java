/*
 * Runs on the UI thread to redraw the profile avatar in the activity held by its
 * AvatarRefreshTimerTask. It reads the stored avatar bitmap, scales and rounds it to the avatar
 * dimension resources, and fills its background with the avatar background color. When no bitmap
 * results, it falls back to a default drawable.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class AvatarRefreshRunnable2 extends RunnableTask
{
	final AvatarRefreshTimerTask task;
	AvatarRefreshRunnable2(AvatarRefreshTimerTask task) { this.task = task; }

@Override
public void doRun()
{
	
			// task.activity is non-null here, because the timer task only posts this runnable when
			// it has an activity.
			ImageView avatarImage = (ImageView) task.activity.findViewById(R.id.profile_avatar);
			Bitmap myAvatar = MyProfile.getInstance(task.activity).getProfile().getAvatar();

			// getDimension returns pixels as a float, and the cast truncates them, so 96.6 becomes
			// 96.
			final int w = (int) task.activity.getResources().getDimension(R.dimen.avatar_profile_width);
			final int h = (int) task.activity.getResources().getDimension(R.dimen.avatar_profile_height);

			Log.log("ProfileVcardSocialScreen: RefreshMyProfileAvatar: myAvatar=",myAvatar);
			
			Bitmap bmp = ActivityTracker.scaleAndRound(myAvatar, w, h, 0f, 0f);			
			if (bmp != null) {
				bmp = UiCommons.fillBackground(bmp, task.activity.getResources().getColor(R.color.avatar_bg));
			}

			// When scaling yields null, the background fill is skipped and the default round
			// drawable is shown.
			if (bmp == null) {
				avatarImage.setImageResource(R.drawable.avatar_round_big);
			} else
			{
				avatarImage.setImageBitmap(bmp);
			}
	}
}
