package com.oblafen.service.flootingwindow;

import com.meldevo.utils.Log;

/**
 * CallFinisher that logs and then ends the given smart video window through SmartVideoWindow's
 * static finish method.
 */
class SmartVideoCallback implements CallFinisher {
	
	final SmartVideoWindow smartVideoWindow;
	
	SmartVideoCallback(SmartVideoWindow wind) {
		
		this.smartVideoWindow = wind;
	}

	@Override
	public void finish() {

		Log.log("SmartVideoWindow: CallBack: onFinished: ");
		SmartVideoWindow.finish(this.smartVideoWindow);
	}
}
