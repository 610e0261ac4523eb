/*
 * Tap handler that forwards a tap on the click target to it as a long press.
 */
package com.meldevo.beam.views;

import android.view.View;

class ChatTextView$1 implements View.OnClickListener {

	final ChatTextView chatText;

	ChatTextView$1(ChatTextView chatText) {
		this.chatText = chatText;
	}

	@Override
	public void onClick(View v) {
		this.chatText.clickTarget.performLongClick();
	}

}
