package com.meldevo.media;

/**
 * One coded frame waiting for a decoder: dataSize bytes of data, presentation time ptime.
 */
class Frame {
	byte[] data;
	int dataSize;
	long ptime;
}
