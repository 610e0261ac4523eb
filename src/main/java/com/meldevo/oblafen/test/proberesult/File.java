package com.meldevo.oblafen.test.proberesult;

import java.sql.Timestamp;

/**
 * A file sent by a test: its path, which also identifies it, and when it was sent.
 */
public class File {
	private final String path;
	private final Timestamp initTimeStamp;

	public File(String path, Timestamp initTimeStamp) {
		this.path = path;
		this.initTimeStamp = initTimeStamp;
	}

	public String getMsgId() {
		return path;
	}

	public String getPath() {
		return path;
	}

	public Timestamp getInitTimeStamp() {
		return initTimeStamp;
	}
}
