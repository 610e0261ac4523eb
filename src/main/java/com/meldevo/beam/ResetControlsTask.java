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
      // The banner is hidden only while the client is connecting or connected.
      parent.screen.toggleNotConnectedBanner(!OblafenController.isConnectingOrConnected());
      if (OblafenController.isConnectingOrConnected()) {
         parent.screen.toggleNotConnectedBanner(false);
      }
    }
  
}
