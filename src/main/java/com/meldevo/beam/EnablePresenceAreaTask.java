/*
 * UI task that re-enables the right-hand presence state area in the fragment view of its
 * RefreshProfileTask.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class EnablePresenceAreaTask extends RunnableTask
{
  final RefreshProfileTask parent;
  EnablePresenceAreaTask(RefreshProfileTask parent){
    this.parent = parent;
  }

   @Override
  public void doRun(){
    // getView() must be non-null, so this has to run while the fragment's view exists.
    parent.screen.getView().findViewById(R.id.profile_presence_state_right_area).setEnabled(true);
  }
}
