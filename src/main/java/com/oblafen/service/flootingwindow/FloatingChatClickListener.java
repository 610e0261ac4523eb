package com.oblafen.service.flootingwindow;

import android.view.View;

/**
 * Click listener that forwards taps to the chat window's chat view, ignoring them while no chat
 * view exists.
 */
class FloatingChatClickListener implements View.OnClickListener {

	final FloatingChatWindow chatWindow;
	
	FloatingChatClickListener(FloatingChatWindow window){
		this.chatWindow = window;
	}
		
	@Override
	public void onClick(View v) {
		
		if(this.chatWindow.chatView != null) {
			
			this.chatWindow.chatView.onClick();
		}
		
		return;
	}

}
