package com.oblafen.service.flootingwindow;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class OverlayReloadTask extends RunnableTask {
	
	final DialerNativeOverlayController controller;
	final boolean initial;
	
	OverlayReloadTask(DialerNativeOverlayController controller, boolean initial){
		this.controller = controller;
		this.initial = initial;
	}
	
	@Override
	public void doRun(){
		
		// if update happens during call, we need to refresh the button visibility while the call is running if the caps have changed 
		// so try simple unloading the overlay again
		if(!this.initial && 
				this.controller.callInfo.reloadOnCapsUpdate && 
				!this.controller.pendingRefresh){
			
			Log.logToSinks("DialerNativeOverlayController: onServiceCapsUpdated: reload overlay to let phone app refresh itself");
			// Setting pendingRefresh first means a second update during the same call refreshes
			// caps instead of closing again.
			this.controller.pendingRefresh = true;
			this.controller.closeCallback.finish();
		}else{
			// Initial loads, and updates while no call is in progress, refresh caps directly.
			this.controller.refreshCaps(true);
		}
	}
	
}
