/*
 * Saves the new profile photo and publishes it through the first ProfileListFragment in the pager
 * adapter. A toast reports whether the save worked. Nothing happens when the list holds no such
 * fragment.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ProfilePhotoPublishTask extends RunnableTask {
final HomeActivityPager pager;
final Bitmap photo;
/**
 * @param homeActivityPager
 * @param b
 */
ProfilePhotoPublishTask(HomeActivityPager homeActivityPager, Bitmap b) {
	pager = homeActivityPager;
	photo = b;
}
/*
 * (non-Javadoc)
 *
 * @see com.meldevo.utils.RunnableTask#doRun()
 */
@Override
public void doRun() {
	    // Iterates the adapter's live fragment list, so this should run on the thread that changes
	    // that list.
	    for (Fragment frag : pager.pagerAdapter.fragments) {
	        if (frag instanceof ProfileListFragment) {
                try {
                    // A failed save shows the failure toast but does not stop the fragment from
                    // publishing the same bitmap below.
                    pager.saveAvatar(photo);
                    ActivityTracker.showToast(pager.getContext(),
                        pager.getString(R.string.profile_publish_toast),
                            false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    ActivityTracker.showToast(pager.getContext(),
                        pager
                                .getString(R.string.profile_publish_failed),
                            false, true);
                }
	            ((ProfileListFragment) frag)
	                    .publishAvatarBitmap(photo);
	            // Stops after the first ProfileListFragment, so the photo is saved and published
	            // once.
	            break;
	        }
	    }
}
}
