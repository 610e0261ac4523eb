/*
 * Holds one pending byte array; copyFrame writes it from position 0 into a codec buffer, clears it
 * and returns its length, or -1 if nothing was pending or the copy failed.
 */
package com.meldevo.media;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class AudioEncoder$Frame {

	private byte[] data;

	public synchronized void setFrame(byte[] data) {
		this.data = data;
	}

	public int copyFrame(ByteBuffer buffer) {
		if (data != null) {
			try {
				((Buffer) buffer).position(0);
				int size = data.length;
				buffer.put(data, 0, size);
				data = null;
				return size;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

}
