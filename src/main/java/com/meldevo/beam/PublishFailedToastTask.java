/*
 * Shows a short, centered publish-failed toast, and skips it when the fragment is no longer
 * attached to an activity.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class PublishFailedToastTask extends RunnableTask {
	
  final ProfileListFragment screen;
  
  PublishFailedToastTask(ProfileListFragment screen)
  {
	  this.screen = screen;
  }
  
  public void doRun()
  {
    if (screen.getActivity() != null) {
      Toast toast = Toast.makeText(screen.getActivity(), screen.getString(R.string.profile_publish_failed),
          Toast.LENGTH_SHORT);
      // Centers the toast and then shifts it 240 pixels down from the middle.
      toast.setGravity(Gravity.CENTER, 0, 240);
      toast.show();
    }
  }
}
