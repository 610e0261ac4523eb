/*
 * After a successful publish, marks the stored profile as published, shows a centered confirmation
 * toast and refreshes the publish time. All of this happens only while the fragment has an
 * activity.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

public class PublishSuccessTask extends RunnableTask
{
final ProfileListFragment screen;
  public PublishSuccessTask(ProfileListFragment screen)
  {
	  this.screen = screen;
  }
  
  @Override
  public void doRun(){
    if (screen.getActivity() != null)
    {
      MyProfile.getInstance(screen.getActivity()).markPublished();
      Toast toast = Toast.makeText(screen.getActivity(), screen.getString(R.string.profile_publish_toast),
          Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 240);
      toast.show();
      Log.log("ProfileVcardSocialScreen: ShowPublishingToast");
      // runOnUiThread runs the task at once when already on the UI thread and queues it otherwise;
      // either way it comes after markPublished.
      screen.getActivity().runOnUiThread(new PublishDismissTask(this));
    }
  }  
}
