package com.meldevo.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

/**
 * Audio capture for the native engine, the twin of WaveOut: native code makes a WaveIn through
 * attach, then calls createRecord, readBuffer to pull PCM data, and close.
 */
public class WaveIn {

    public static boolean MUTE_RECORDING = false; // Sends silence. The microphone is still read.

    private int mBufferSize;
    private AudioRecord mRecord;
    private final Context mContext;
    static WaveIn instance;
    private boolean isRecording = false;

    public WaveIn(Context context) {
        Log.d("wavein", "WaveIn()");
        mContext = context;
    }

    public static WaveIn getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        attach(context);
    }

    public static void terminate() {
        detach();
    }

    /**
     * The source is the one WaveAudio picks for the device (voice communication where there is
     * one). Returns false when the format is not supported or the microphone cannot be opened.
     */
    private synchronized boolean createRecord(int rate, int chans, int bpp) {
        try {
            Log.d("wavein", "createRecord() rate=" + rate + ", numChans=" + chans + ", bpp=" + bpp);
            int chanConfig;
            if (chans == 1) {
                chanConfig = AudioFormat.CHANNEL_IN_MONO;
            } else if (chans == 2) {
                chanConfig = AudioFormat.CHANNEL_IN_STEREO;
            } else {
                return false;
            }
            int format;
            if (bpp == 16) {
                format = AudioFormat.ENCODING_PCM_16BIT;
            } else if (bpp == 8) {
                format = AudioFormat.ENCODING_PCM_8BIT;
            } else {
                return false;
            }
            int minBufferSize = AudioRecord.getMinBufferSize(rate, chanConfig, format);
            mBufferSize = Math.max(1280, minBufferSize);

            int source = (WaveAudio.getInstance() != null) ? WaveAudio.getInstance().getWaveInStream()
                    : WaveAudio.STREAM_VOICE_COMMUNICATION;
            mRecord = new AudioRecord(source, rate, chanConfig, format, mBufferSize);
            if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.d("wavein", "createRecord() failed to open the microphone");
                mRecord.release();
                mRecord = null;
                return false;
            }
            instance = this;
            Log.d("wavein", "createRecord() succeeded, mBufferSize=" + mBufferSize);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills data with up to nBytes of captured PCM and returns the count read, or -1 when there
     * is no recorder or the read fails. Recording starts with the first read.
     */
    private synchronized int readBuffer(byte[] data, int nBytes) {
        try {
            if (mRecord == null) {
                return -1;
            }
            if (!isRecording) {
                mRecord.startRecording();
                isRecording = true;
            }
            int read = mRecord.read(data, 0, nBytes);
            if (read < 0) {
                return -1;
            }
            if (MUTE_RECORDING) {
                for (int i = 0; i < read; i++) {
                    data[i] = 0;
                }
            }
            return read;
        } catch (Throwable e) {
            Log.d("wavein", "readBuffer threw exception");
            e.printStackTrace();
            return -1;
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public synchronized void close() {
        try {
            if (mRecord != null) {
                if (isRecording) {
                    mRecord.stop();
                }
                mRecord.release();
                mRecord = null;
            }
            isRecording = false;
            Log.d("wavein", "close done");
            if (instance == this) instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static native void attach(Context context);
    private static native void detach();
}
