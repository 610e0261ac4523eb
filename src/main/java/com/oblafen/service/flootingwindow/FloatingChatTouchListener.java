/*
 * Touch listener that routes touch events for window 4 into the chat window's move handling. Any
 * exception is printed, and the event is reported as not consumed by returning false.
 */
package com.oblafen.service.flootingwindow;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class FloatingChatTouchListener implements View.OnTouchListener {
	
	final FloatingChatWindow chatWindow;
	
	FloatingChatTouchListener(FloatingChatWindow window){
		this.chatWindow = window;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			
			WindowState wv = this.chatWindow.getWindow(4);
			return this.chatWindow.onTouchHandleMove(4, wv,v, event);
		}catch(Exception e){
			
			e.printStackTrace();
		}
		return false;
    }
}
