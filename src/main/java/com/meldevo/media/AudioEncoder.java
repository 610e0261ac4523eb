/*
 * Encodes mono PCM audio to AMR with a MediaCodec encoder and passes each encoded buffer to native
 * code through nativeOnFrameEncoded. Callers run init(sampleRate), then encodeFrame per frame,
 * then close. The sample rate picks both the codec type and a fixed bit rate. A state field moving
 * from initial to ready to terminated gates the work, so encodeFrame does nothing before init
 * succeeds or after close. Each encodeFrame call queues at most one input and drains at most one
 * output, so encoded data can lag its input by some calls.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class AudioEncoder {
	public static final String CODEC_TYPE_AMRNB = "audio/3gpp";       // use for AMR-NB
	public static final String CODEC_TYPE_AMRWB = "audio/amr-wb";         // use for AMR-WB
	// bit rates for AMR-WB, in bit/s
	private static final int[] BIT_RATES_AMRWB = {6600, 8850, 12650, 14250, 15850, 18250, 19850, 23050, 23850};
	// bit rates for AMR-NB, in bit/s
	private static final int[] BIT_RATES_AMRNB = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};
	private static final boolean LOG_LOOP = false;
	private static final int STATE_INITIAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_TERMINATED = 2;

	private long peer;

	private MediaCodec codec;
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	private MediaFormat format;
	private String mime;
	private int state;

	static {
		nativeInit();
	}

	public static boolean isSupported() {
		boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
		Log.addLog("AudioEncoder: isSupported: ", ret);
		return ret;
	}

	public void init(int sampleRate) {
		try {
			Log.addLog("AudioEncoder: init");

			int bitRate = 0;

			// 8 kHz uses AMR-NB, 16 kHz uses AMR-WB, always one channel
			mime = "";
			if (8000 == sampleRate) {
				mime = CODEC_TYPE_AMRNB;
				// The third table entry is chosen, giving 5900 bit/s for AMR-NB at 8 kHz and 12650
				// bit/s for AMR-WB at 16 kHz.
				bitRate = BIT_RATES_AMRNB[2];
			} else if (16000 == sampleRate) {
				mime = CODEC_TYPE_AMRWB;
				bitRate = BIT_RATES_AMRWB[2];
			}
			// For any other rate mime stays empty and the bit rate stays 0, so the format carries
			// neither a usable type nor a rate.
			MediaFormat mediaFormat = MediaFormat.createAudioFormat(mime, sampleRate, 1);
			// These repeat what createAudioFormat already set; only the bit rate is new.
			mediaFormat.setString(MediaFormat.KEY_MIME, mime);
			mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
			mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

			init(mediaFormat);
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	private void init(MediaFormat format) {
		Log.addLog("AudioEncoder: init: format=", format);
		this.format = format;
		doInit();
	}

	private void doInit() {
		if (state == STATE_INITIAL && format != null) {
			try {
				// The encoder is created from the mime field, so it relies on init(int) having set
				// mime first.
				codec = MediaCodec.createEncoderByType(mime);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			Log.addLog("AudioEncoder: doInit: format=", format);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			inputBuffers = codec.getInputBuffers();
			outputBuffers = codec.getOutputBuffers();
			state = STATE_READY;
			Log.addLog("AudioEncoder: doInit: done");
		}
	}

	public void encodeFrame(byte[] frame) {
		if (frame == null || frame.length == 0) {
			Log.addLog("AudioEncoder: encodeFrame: ignored");
			return;
		}

		if (state == STATE_READY) {
			AudioEncoder$Frame f = new AudioEncoder$Frame();
			f.setFrame(frame);

			try {
				// Waits at most 10 ms for a free input buffer; if none frees up, this frame is
				// dropped.
				int inIndex = codec.dequeueInputBuffer(TimeUnit.MILLISECONDS.toMicros(10));
				if (inIndex >= 0) {
					ByteBuffer buffer = inputBuffers[inIndex];
					((Buffer) buffer).position(0);
					int size = f.copyFrame(buffer);
					// copyFrame returns -1 on failure; the buffer is then queued back empty.
					codec.queueInputBuffer(inIndex, 0, Math.max(size, 0), 0, 0);
				}
				// Inputs are queued with presentation time 0, and the output side gets one read
				// per call with the same 10 ms wait.
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				int outIndex = codec.dequeueOutputBuffer(info, TimeUnit.MILLISECONDS.toMicros(10));
				if (outIndex >= 0) {
					ByteBuffer buffer = outputBuffers[outIndex];
					byte[] outData = new byte[info.size];
					((Buffer) buffer).position(0);
					buffer.get(outData, 0, info.size);
					nativeOnFrameEncoded(outData, info.size);

					codec.releaseOutputBuffer(outIndex, false);
				} else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// no output available yet
				} else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					Log.addLog("AudioEncoder: output INFO_OUTPUT_BUFFERS_CHANGED");
					// Later output indices refer to the new array, so it is refetched here.
					outputBuffers = codec.getOutputBuffers();
				} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					Log.addLog("AudioEncoder: output INFO_OUTPUT_FORMAT_CHANGED");
					Log.addLog("AudioEncoder: format changed: new format=", codec.getOutputFormat());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void close() {
		if (state == STATE_TERMINATED) {
			return;
		}

		// Set before the codec is released, so any later encodeFrame or init call does nothing.
		state = STATE_TERMINATED;

		try {
			if (codec != null) {
				// stop and release are guarded separately, so release still runs if stop throws,
				// and the finally block clears all codec references.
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

	private native void nativeOnFrameEncoded(byte[] data, int size);
}
