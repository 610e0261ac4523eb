/*
 * UI task that refreshes the publish time shown on the screen of the PublishSuccessTask that
 * posted it.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class PublishDismissTask extends RunnableTask {
  final PublishSuccessTask parent;
  PublishDismissTask(PublishSuccessTask parent){
    this.parent = parent;
  }
  
  public void doRun(){
    parent.screen.updatePublishTime();
  }
}
