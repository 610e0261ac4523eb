/*
 * Binder that carries a reference to the floating chat window for bound clients.
 */
package com.oblafen.service.flootingwindow;

import android.os.Binder;

public class FloatingChatBinder extends Binder {
	
	final FloatingChatWindow chatWindow;

	public FloatingChatBinder(FloatingChatWindow window) {
		this.chatWindow = window;
	}
}
