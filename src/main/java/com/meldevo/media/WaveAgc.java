package com.meldevo.media;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;

/**
 * Scales mic levels down while speaker audio is playing and sets a fixed divider in sensitive mic
 * mode.
 */
public class WaveAgc
{
    private static final int COMP_A     = -95;
    private static final int COMP_B     = 19020;
    private static final int COMP_MIN   = 1; //minimum compression value
    private static final int COMP_MAX   = 20;

    private static final int NOISE_LEVEL    = 350; //noise level
    private static final int NOISE_LOW          = 200; //below this level the maximum compression is used
    private static final int NOISE_HIGH         = 400; //from this level on no compression is used

    private static final int DELAY = 800; //stop compression this number of ms after playing

    // Divider used while speaker audio is playing, and the one used in sensitive mic mode
    private static final short AGC_DIVIDER = 40;
    private static final short AGC_SENSITIVE_MIC = 10;

    public static boolean isSensitiveMicMode = false;
    /**
     * Shared static buffers for one 160-sample, 16-bit frame; callers on several threads would
     * overwrite each other.
     */
    private static byte[] tmp = new byte[320];
    private static int[] tmpShort = new int[160];
    private static int dividerPrevious = 1;
    private static long isPlayingStart;
    private static boolean isPlayingVoice;

    // check if it's means to be some special smartphone which doesn't have good mic or not
    public static void initDeviceSensitivity() {
        // Only the manufacturer name is checked, ignoring case.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            isSensitiveMicMode = true;
        }
        android.util.Log.d("WaveAgc", "initDeviceSensitivity: isSensitiveMicMode="+ isSensitiveMicMode);
    }

    /**
     * Returns -1 when no division applies, the speaker divider during playback, or the sensitive
     * mic divider whenever the speaker divider is not in effect.
     */
    static int waveInLevelDetection(final ByteBuffer inrec, final int speakerless) {
        int divider = -1;

        if (getSpeakerMode() == 1) {
            // speaker enabled, we need run Speaker AGC
            divider = runAgcSpeaker(inrec, speakerless);
        }

        // if sensitive mode then set divider only if no speaker
        if (isSensitiveMicMode && divider != AGC_DIVIDER) {
            divider = AGC_SENSITIVE_MIC;
        }

        return divider;
    }

    private static int getSpeakerMode() {
        try {
            // WaveOut is reached by reflection; any lookup or call failure counts as speaker off.
            return (Boolean)Class.forName("com.meldevo.media.WaveOut").getMethod("isSpeakerOn").invoke(null) ? 1 : 0;
        } catch (ClassNotFoundException|NoSuchMethodException|IllegalAccessException|InvocationTargetException e) {
            Log.addLog("WaveAudio: isSpeakerOn(): WaveOut failed");
            e.printStackTrace();
            return 0;
        }
    }

    // AGC for Earpiece. Not used at this time
    private static void runAgcEarpiece(final ByteBuffer recv, final int _level_)
    {
        int sample;
        int level = 0;

        recv.rewind();
        recv.get(tmp);

        for (int i = 0, j = 0; i < 160; i++) {
            // Little-endian 16-bit samples: the low byte is added as a signed value, so the high
            // byte carries the sign.
            sample = ((int)tmp[j+1] << 8) + (int)tmp[j];
            tmpShort[i] = sample;
            if (sample > 0) {
                level+=sample;
            } else {
                level-=sample;
            }
            j+=2;
        }
        level /= 160;

        // level determine the noise out.

        int divider = 1;

        // Full compression below NOISE_LOW, a linear value between the thresholds, and no
        // compression at or above NOISE_HIGH.
        if (level < NOISE_LOW) {
            divider = COMP_MAX;
        } else if (level < NOISE_HIGH) {
            divider = -(COMP_A * level / 1000) + COMP_B;
        }

        if (divider > 1) {
            // The divider is averaged with the previous one to smooth steps, e.g. 1 and 20 give
            // 10.
            divider = (5 * dividerPrevious + 5 * divider) / 10;
        }
        dividerPrevious = divider;
        if (divider > 1) {
            recv.rewind();
            int remainder = 0;
            for (int i = 0, j = 0; i < 160; i++, j+=2) {
                int sampleDiv = tmpShort[i];
                if (sampleDiv < 0) {
                    sampleDiv *= -1;
                }
                // The remainder carries into the next sample so the rounding error does not build
                // up; the sign of each sample is dropped.
                sampleDiv += remainder;
                remainder = sampleDiv % divider;
                sampleDiv /= divider;
                tmp[j] = (byte)sampleDiv;
                tmp[j + 1] = (byte)(sampleDiv >> 8);
            }
            recv.rewind();
            recv.put(tmp);
        }
    }

    // AGC for Speaker
    static int runAgcSpeaker(final ByteBuffer recv, final int level)
    {
        // 0 means that we don't need to compress received mic level
        // the level param is not used
        // if we have playing delay then we decrease level, else 0 in order not to decrease level
        long delay = System.currentTimeMillis()<(isPlayingStart + DELAY)?AGC_DIVIDER:0;

        return (int)delay;
    }

    static void waveOutLevelDetection(final byte[] data) {
        int level_to_check = NOISE_LEVEL;
        int level;
        try {
            level = (Integer)Class.forName("com.meldevo.media.WaveOut").getMethod("measureAvg", byte[].class).invoke(null, new Object[]{data});
        } catch (ClassNotFoundException|NoSuchMethodException|IllegalAccessException|InvocationTargetException e) {
            Log.addLog("WaveAudio: measureAvg(): WaveOut failed");
            e.printStackTrace();
            level = -1;
        }

        // Loud playback restarts the delay window; a failed measurement gives -1 and never does.
        if (level > level_to_check) {
            isPlayingStart = System.currentTimeMillis();
        } else {
            isPlayingVoice = false;
        }
    }
}
