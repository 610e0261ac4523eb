/*
 * Tap handler installed when taps should do nothing, replacing any earlier listener on the target.
 */
package com.meldevo.beam.views;

import android.view.View;

class ChatTextView$2 implements View.OnClickListener {

	final ChatTextView chatText;

	ChatTextView$2(ChatTextView chatText) {
		this.chatText = chatText;
	}

	@Override
	public void onClick(View v) {
		// taps are ignored
	}

}
