/*
 * Binder that carries a reference to the smart video window for bound clients.
 */
package com.oblafen.service.flootingwindow;

import android.os.Binder;

public class SmartVideoBinder extends Binder {
	
	final SmartVideoWindow smartVideoWindow;

	public SmartVideoBinder(SmartVideoWindow window) {
		this.smartVideoWindow = window;
	}
}
