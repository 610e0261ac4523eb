package com.oblafen.service.flootingwindow;

/**
 * Runnable whose run does nothing; it only holds a smart video window reference.
 */
class NoOpRunnable implements Runnable{
	
	final SmartVideoWindow smartVideoWindow;
	
	NoOpRunnable(SmartVideoWindow window){
		
		this.smartVideoWindow = window;
	}
	
	@Override
	public void run(){
	}
}
