/*
 * Decodes mono AMR audio with a MediaCodec and passes each decoded buffer to native code through
 * nativeOnFrameDecoded. Callers run init once, then call decode per frame, then close. A state
 * field moves from initial to ready when the codec starts and to terminated on close. decode works
 * only in ready, and a second init, or an init after close, does nothing. Each decode call queues
 * at most one input frame and drains at most one output buffer, so decoded output can trail the
 * input by some calls.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class AudioDecoder {
	public static final String CODEC_TYPE_AMRNB = "audio/3gpp";       // use for AMR-NB
	public static final String CODEC_TYPE_AMRWB = "audio/amr-wb";         // use for AMR-WB

	private static final boolean LOG_LOOP = false;
	private static final int STATE_INITIAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_TERMINATED = 2;

	private long peer;

	private MediaCodec codec;
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	private MediaFormat format;

	private int state;

	private Object decoderLock = new Object();

	static {
		nativeInit();
	}

	public static boolean isSupported() {
		boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
		Log.addLog("AudioDecoder: isSupported: ", ret);
		return ret;
	}

	public void init(int sampleRate) {
		try {
			Log.addLog("AudioDecoder: init: sampleRate=", sampleRate);

			// 8 kHz uses AMR-NB, 16 kHz uses AMR-WB, always one channel
			String type = "";
			// Any other rate leaves the type empty; if codec setup then throws, the error is
			// printed below and the state stays initial, so decode ignores every frame.
			if (8000 == sampleRate) {
				type = CODEC_TYPE_AMRNB;
			} else if (16000 == sampleRate) {
				type = CODEC_TYPE_AMRWB;
			}

			MediaFormat mediaFormat = MediaFormat.createAudioFormat(type, sampleRate, 1);
			init(mediaFormat);
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	public void init(MediaFormat format) throws IOException {
		this.format = format;
		doInit();
	}

	private void doInit() throws IOException {
		if (state == STATE_INITIAL && format != null) {
			codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
			Log.addLog("AudioDecoder: doInit: format=", format);
			codec.configure(format, null, null, 0);
			codec.start();
			// These are the legacy buffer arrays; a dequeued index selects an entry in them.
			inputBuffers = codec.getInputBuffers();
			outputBuffers = codec.getOutputBuffers();
			state = STATE_READY;
			Log.addLog("AudioDecoder: doInit: done");
		}
	}

	public void decode(byte[] frames, int frameSizes, long ptime) {
		if (frames.length == 0) {
			Log.addLog("AudioDecoder: decode: ignored");
			return;
		}

		if (state == STATE_READY) {
			Frame f = new Frame();
			f.data = frames;
			f.dataSize = frameSizes;
			f.ptime = 0;

			try {
				if (f != null) {
					// Each dequeue waits at most 10 ms (10000 microseconds); if no input buffer
					// frees up in that time, this frame is dropped.
					int inIndex = codec.dequeueInputBuffer(TimeUnit.MILLISECONDS.toMicros(10));
					if (inIndex >= 0) {
						ByteBuffer buffer = inputBuffers[inIndex];
						((Buffer) buffer).position(0);
						// A frame larger than the free space is queued as an empty input instead
						// of being truncated.
						int size = f.dataSize <= buffer.remaining() ? f.dataSize : 0;
						buffer.put(f.data, 0, size);
						codec.queueInputBuffer(inIndex, 0, size, f.ptime, 0);
					}
				}

				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				int outIndex;
				outIndex = codec.dequeueOutputBuffer(info, TimeUnit.MILLISECONDS.toMicros(10));
				if (outIndex >= 0) {
					ByteBuffer buffer = outputBuffers[outIndex];
					byte[] result = new byte[info.size];
					((Buffer) buffer).position(0);
					buffer.get(result, 0, info.size);
					nativeOnFrameDecoded(result, info.size);

					codec.releaseOutputBuffer(outIndex, false);
				} else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// no output available yet
				} else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					Log.addLog("AudioDecoder: output INFO_OUTPUT_BUFFERS_CHANGED");
					// Indices returned later refer to the new array, so it must be refetched
					// before the next output read.
					outputBuffers = codec.getOutputBuffers();
				} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					Log.addLog("AudioDecoder: output INFO_OUTPUT_FORMAT_CHANGED");
					Log.addLog("AudioDecoder: format changed: new format=", codec.getOutputFormat());
				}
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					Log.addLog("AudioDecoder: output has reached end of stream");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void close() {

		Log.addLog("AudioDecoder: close");
		// Repeated calls return here without touching the codec again.
		if (state == STATE_TERMINATED) {
			return;
		}

		state = STATE_TERMINATED;

		// stop and release are each guarded, so release still runs if stop throws, and the finally
		// block clears every codec reference either way.
		try {
			if (codec != null) {
				try {
					codec.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					codec.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				codec = null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			codec = null;
			inputBuffers = null;
			outputBuffers = null;
			format = null;
		}
	}

	private static native boolean nativeInit();

	private native void nativeDelete();

	private native void nativeOnFrameDecoded(byte[] data, int size);

}
