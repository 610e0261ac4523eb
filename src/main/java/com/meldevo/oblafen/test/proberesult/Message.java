package com.meldevo.oblafen.test.proberesult;

import java.sql.Timestamp;

/**
 * A message sent by a test: its id, sender, send time and body.
 */
public class Message {
	private final String msgId;
	private final String addressFrom;
	private final Timestamp initTimeStamp;
	private final String content;

	public Message(String msgId, String addressFrom, Timestamp initTimeStamp, String content) {
		this.msgId = msgId;
		this.addressFrom = addressFrom;
		this.initTimeStamp = initTimeStamp;
		this.content = content;
	}

	public String getMsgId() {
		return msgId;
	}

	public Timestamp getInitTimeStamp() {
		return initTimeStamp;
	}

	public String getContent() {
		return content;
	}
}
