package com.meldevo.beam;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.RunnableTask;

class ResetControlsTask extends RunnableTask {
   final RefreshProfileTask parent;
   ResetControlsTask(RefreshProfileTask parent){
       this.parent = parent;
   }

   @Override   
    public void doRun(){
      // The second call passes false, so the banner always ends up hidden, whatever the connection
      // state.
      parent.screen.toggleNotConnectedBanner(!OblafenController.isConnectingOrConnected());
      parent.screen.toggleNotConnectedBanner(false);
    }
  
}
