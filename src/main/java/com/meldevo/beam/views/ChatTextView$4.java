/*
 * Tap handler for location-request rows that turns a tap on the click target into a long press.
 */
package com.meldevo.beam.views;

import android.view.View;

class ChatTextView$4 implements View.OnClickListener {

	final ChatTextView chatText;

	ChatTextView$4(final ChatTextView chatText) {
		this.chatText = chatText;
	}

	@Override
	public void onClick(View v) {
		this.chatText.clickTarget.performLongClick();
	}

}
