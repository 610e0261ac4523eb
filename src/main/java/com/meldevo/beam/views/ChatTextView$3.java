/*
 * Tap handler for shared-location rows that turns a tap on the click target into a long press.
 */
package com.meldevo.beam.views;

import android.view.View;

class ChatTextView$3 implements View.OnClickListener {

	final ChatTextView chatText;

	ChatTextView$3(ChatTextView chatText) {
		this.chatText = chatText;
	}

	@Override
	public void onClick(View v) {
		this.chatText.clickTarget.performLongClick();
	}

}
