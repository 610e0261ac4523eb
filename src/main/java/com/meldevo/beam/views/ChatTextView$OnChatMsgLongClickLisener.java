/*
 * Long-press handler that flips the bound entry's processed flag through the view; it always
 * consumes the event and prints any exception.
 */
package com.meldevo.beam.views;

import android.view.View;

class ChatTextView$OnChatMsgLongClickLisener implements View.OnLongClickListener {

	final ChatTextView chatText;

	public ChatTextView$OnChatMsgLongClickLisener(ChatTextView chatText) {
		this.chatText = chatText;
	}

	@Override
	public boolean onLongClick(View v) {
		try {
			this.chatText.toggleEntryFlag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
