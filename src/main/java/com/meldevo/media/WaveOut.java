/*
 * Plays PCM audio through an Android AudioTrack on the voice-call stream and routes it to
 * speakerphone, earpiece or Bluetooth SCO, with routing adjusted per API level and per device.
 * createTrack(rate, chans, bpp) checks the format and sizes the buffer, then routes audio and
 * builds the track through setSpeakerAndCreateTrack, and publishes the object as the static
 * instance. writeBuffer then feeds data and starts playback after its first write, and close stops
 * and releases the track and clears the instance. The public static flags and the speaker default
 * are shared by every instance and read each time they are used. Creating, writing and releasing
 * mTrack all happen under the object's lock.
 */
package com.meldevo.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class WaveOut {

    /**
     * When set, the general routing branch ignores the requested speaker state and uses
     * IS_CAR_DEMO_SEAKER_ON instead.
     */
    public static boolean IS_CAR_DEMO			           = false;
    public static boolean IS_CAR_DEMO_SEAKER_ON            = false;
    public static boolean MUTE_PLAYBACK                    = false; // Silences playback output. No audio is actually heard.

    /**
     * Read when a track is built, so changing it through setSpeakerDefaultValue affects the next
     * createTrack call even for an object that already exists.
     */
    private static boolean IS_SPEAKER_ON_INITIALLY         = false;

    /**
     * Size in bytes handed to the AudioTrack constructor: the platform minimum for the format, but
     * never less than 1280.
     */
    private int mBufferSize;
    private AudioTrack mTrack;
    @SuppressWarnings("unused")
	private int chanConfig, format;
    private Context mContext = null;
    /**
     * Set only after createTrack succeeds and cleared by close, so it is null while no track
     * exists.
     */
    static WaveOut instance;
    @SuppressWarnings("unused")
	private long accumulatedDelay = 0;
    /**
     * Copied from the default when the object is constructed and replaced by each routing call,
     * whether or not that call also rebuilds the track.
     */
    private boolean isSpeakerOn = IS_SPEAKER_ON_INITIALLY;
    /**
     * False until the first successful write. That write starts playback, and close resets the
     * flag so the next track starts again.
     */
    private boolean isPlaying = false;
    /**
     * When true, every write is widened from mono to interleaved stereo before it reaches the
     * track.
     */
    private boolean isStereoDevice = false;
    
    private LoudnessEnhancer loudnessEnhancer;
    /**
     * LoudnessEnhancer target gains are given in millibels, so 1000 asks for 10 dB whether the
     * speaker or the earpiece is in use.
     */
    private static final int LOUDNESS_SPEAKER_GAIN = 1000;
    private static final int LOUDNESS_EARPIECE_GAIN = 1000;   

    private int rateHz;
    private int numChans;
    private int bpp;
    /**
     * Scratch buffer for the stereo expansion. It is reused between writes and replaced only when
     * a write needs more room.
     */
    private byte[] dataStereo;

    static native int measureAvg(byte[] pcmData); 

    private static final int MODE_IN_COMMUNICATION = 3; // AudioManager.MODE_IN_COMMUNICATION

    public WaveOut(Context context) {
    	Log.d("waveout", "WaveOut()");
        mContext = context;
    }

    /**
     * Accepts a mode and ignores it; the call has no effect.
     */
    public void setPlaybackMode(int mode) {
    	;
    }

    public static WaveOut getInstance() {
        return instance;
    }

    public static void setSpeakerDefaultValue (boolean isOn) {
        Log.d("WaveOut", "WaveOut: setSpeakerDefaultValue: speakerDefault=" + isOn);
        IS_SPEAKER_ON_INITIALLY = isOn;
    }

    public static boolean isSpeakerOnByDefault () {
        Log.d("WaveOut", "WaveOut: isSpeakerOnByDefault: IS_SPEAKER_ON_INITIALLY=" + IS_SPEAKER_ON_INITIALLY);
        return IS_SPEAKER_ON_INITIALLY;
    }

    /**
     * Falls back to the static default when no track has been created, or after close has cleared
     * the instance.
     */
    public static boolean isSpeakerOn () {
        boolean isSpeakerOn = (instance == null) ? isSpeakerOnByDefault() : instance.isSpeakerOn;
        Log.d("WaveOut", "WaveOut: isSpeakerOn: isSpeakerOn=" + isSpeakerOn);
        return isSpeakerOn;
    }

    public static void initialize(Context context) {
        attach(context);
    }

    public static void terminate() {
        detach();
    }

    /**
     * Reroutes audio but keeps the existing track; any error is printed and not passed to the
     * caller.
     */
    public void setSpeakerMode(boolean isOn) {
    	try {
            Log.d("WaveOut", "WaveOut: setSpeakerMode: isSpeakerOn=" + isOn);
            setSpeakerAndCreateTrack(isOn, false);
    	}
    	catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
        
    /**
     * The speaker flag is stored before anything else, so the loudness enhancer built inside
     * createTrack reads the new value.
     */
    private void setSpeakerAndCreateTrack(boolean asSpeaker, boolean recreateTrack) {
        isSpeakerOn = asSpeaker;

        // The old track has to be stopped and released before a new one is built, because
        // createTrack overwrites mTrack without releasing it.
        if (recreateTrack && mTrack != null) {
            try {
                mTrack.stop();
                synchronized (this) {
                    mTrack.release();
                    mTrack = null;
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        setSpeakerModeInternal(asSpeaker);
        Log.d("WaveOut", "volumeLevel: " + getVolumeLevel());
        if (recreateTrack) {
            createTrack();
        }
    }

    /**
     * Returns true when the package manager can find the package and false when it reports it as
     * missing.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void setSpeakerModeInternal(boolean isOn) {
        try {
            AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            // Captured before any change is made, so the later comparison with the wanted mode
            // uses the mode as it was on entry.
            final int currentMode = am.getMode();
            final boolean isBluetoothScoOn = am.isBluetoothScoOn(); 
            Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: loudspeakerOn=" + isOn + ", currentMode=" + currentMode +
            			", isBluetoothScoOn=" + isBluetoothScoOn);
            boolean isPhone = isPackageInstalled("com.android.phone", mContext);
            TelephonyManager phone = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = phone.getPhoneType();

            // While Bluetooth SCO is active, the method only forces communication mode and keeps
            // SCO on, then returns without touching speakerphone routing.
            if (isBluetoothScoOn) {
                Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: abort, bluetooth SCO is on");
                setAudioManagerMode(am, MODE_IN_COMMUNICATION);
                am.setBluetoothScoOn(true);
                return;
            }

            Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: phoneType=" + phoneType + ", isPhone=" + isPhone);

            // A device with no telephony radio and no phone package is treated as a tablet: it is
            // put in communication mode and speaker output is forced on.
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE && !isPhone) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    WaveAudio.getInstance().setMode(am, AudioManager.MODE_IN_COMMUNICATION);
                }
                Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: this is a tablet, force speaker, mode=" + am.getMode());
                isOn = true;
            }

            int apiLevel = Integer.parseInt(Build.VERSION.SDK);

            // On API 11 and above, the mode from getICSAudioManagerMode is applied, but only when
            // it differs from the mode captured on entry.
            if (apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
            	try {
                    int mode = getICSAudioManagerMode(mContext);
                    if (isBluetoothScoOn) {
                        am.setBluetoothScoOn(true);
                        mode = MODE_IN_COMMUNICATION;
                    }
                    Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: API level >= 11, use mode="+mode+", apiLevel="+apiLevel);
                    if (currentMode != mode) {
                        Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: API level >= 11, mode has been set to " + mode);
                        setAudioManagerMode(am, mode);
                    }
            	}
	    		catch (Exception e) {
	    			e.printStackTrace();
	    		}
            }

            // API levels 3 and 4 only switch the audio mode
            if (3 == apiLevel || 4 == apiLevel) {
                // On API levels 3 and 4 speaker routing is expressed through the mode alone:
                // normal mode for speaker, in-call mode for earpiece.
                if (isOn) {
                    setAudioManagerMode(am, AudioManager.MODE_NORMAL);
                } else {
                    setAudioManagerMode(am, AudioManager.MODE_IN_CALL);
                }
            } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei") && Build.DEVICE.equals("hwm920")) {
        		// On this single matched device, in-call mode is always set first and the
        		// speakerphone state is applied after it.
        		Log.d("waveout", "setSpeakerModeInternal: set to huawei mode");
        		setAudioManagerMode(am, AudioManager.MODE_IN_CALL);
        		am.setSpeakerphoneOn(isOn);
            } else if (Build.BRAND.equalsIgnoreCase("samsung") && 
            		(5 == apiLevel || 6 == apiLevel
            				|| 7 == apiLevel)) {
                // For this brand on API 5 to 7, the order depends on direction: in-call mode is
                // set before speakerphone is turned on, and normal mode is restored only after
                // speakerphone is turned off.
                if (isOn) {
                    setAudioManagerMode(am, AudioManager.MODE_IN_CALL);
                    am.setSpeakerphoneOn(isOn);
                } else {
                    am.setSpeakerphoneOn(isOn);
                    setAudioManagerMode(am, AudioManager.MODE_NORMAL);
                }
            } else if (!isBluetoothScoOn) {
                // In car demo mode the requested state is overridden. Otherwise, with a wired
                // headset plugged in, a request for the speaker is turned into earpiece routing.
                if (IS_CAR_DEMO) {
                	Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: car demo, use speaker");
                    isOn = IS_CAR_DEMO_SEAKER_ON;
                } else if (isOn && am.isWiredHeadsetOn()) {
                	Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: headset is plugged in, ignore speaker mode");
                    isOn = false;
                }
                am.setSpeakerphoneOn(isOn);
            }
        }
        catch(Exception e){
            Log.d("WaveOut", e.toString());
        }
    }

    /**
     * All mode changes go through the shared WaveAudio instance, with a log line before and after
     * the call.
     */
    private static void setAudioManagerMode(AudioManager am, int mode) {
        Log.d("waveout", "WaveOut: setAudioManagerMode: START: mode=" + mode);
        WaveAudio.getInstance().setMode(am, mode);
        Log.d("waveout", "WaveOut: setAudioManagerMode: DONE: mode=" + mode);
    }

    /**
     * Returns in-call mode for one matched device. Every other device gets communication mode,
     * whatever its API level.
     */
    public static int getICSAudioManagerMode(Context context) {
		if ("l1m".equals(Build.DEVICE) && "lge".equalsIgnoreCase(Build.MANUFACTURER)) {
            return AudioManager.MODE_IN_CALL;
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            return MODE_IN_COMMUNICATION;
		}

		return MODE_IN_COMMUNICATION;
    }

    public boolean isSpeakerModeEnabled() {
        return isSpeakerOn;
    }

    /**
     * Always the voice-call stream, so track creation and both volume helpers share its volume and
     * its maximum.
     */
    private int getStreamType() {
    	int streamType = AudioManager.STREAM_VOICE_CALL;
    	Log.d("waveout", "getStreamType: streamType=" + streamType);
    	return streamType;
    }

    /**
     * Returns false on a channel count other than 1 or 2, on a sample width other than 8 or 16
     * bits, or on any thrown error. In each of these cases instance is left unchanged.
     */
    private synchronized boolean createTrack(int rate, int chans, int bpp) {
    	try {
    		isStereoDevice = isDeviceStereoOnly();

    		Log.d("waveout", "createTrack() numChans=" + chans + ", isStereoDevice=" + isStereoDevice);

            rateHz = rate;
    		numChans = chans;
    		this.bpp = bpp;
    		
    		if (chans == 1) {
    			chanConfig = AudioFormat.CHANNEL_OUT_MONO;
    		}
    		else if (chans == 2) {
    			chanConfig = AudioFormat.CHANNEL_OUT_MONO;
    		}
    		else {
    			return false;
    		}

    		// Devices from isDeviceStereoOnly get a stereo configuration whatever the requested
    		// channel count. writeBuffer makes up for this by doubling each sample.
    		if (isStereoDevice) {
    			chanConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    		}
    		
    		if (bpp == 16) {
    			format = AudioFormat.ENCODING_PCM_16BIT;
    		}
    		else if (bpp == 8) {
    			format = AudioFormat.ENCODING_PCM_8BIT;
    		}
    		else {
    			return false;
    		}

    		int minBufferSize = AudioTrack.getMinBufferSize(
                    rate, chanConfig, format);

    		Log.d("WaveOut", "minBufferSize=" + minBufferSize);

    		// For example, a platform minimum of 640 gives 1280, while a minimum of 3840 is kept
    		// as 3840.
    		mBufferSize = Math.max(1280, minBufferSize);
 
    		Log.d("WaveOut", "mBufferSize=" + mBufferSize);

    		// Routes audio to the default output, then releases any earlier track and builds a new
    		// one through createTrack().
    		setSpeakerAndCreateTrack(IS_SPEAKER_ON_INITIALLY, true);
    		instance = this;

    		Log.d("waveout", "createTrack() succeeded");

    		return true;
    	}
    	catch (Throwable e) {
    		e.printStackTrace();
    		return false;
    	}
    }

    /**
     * Uses the rate, channel configuration, format and buffer size that createTrack(rate, chans,
     * bpp) stored, so it must run after that method has filled them in.
     */
    synchronized private void createTrack() {
        int streamType = getStreamType();
        Log.d("WaveOut", "createTrack: stream="+streamType+", chanConfig="+chanConfig+", rateHz="+rateHz);
        
        mTrack = new AudioTrack(streamType, rateHz, chanConfig,
                format,
                mBufferSize, AudioTrack.MODE_STREAM);

        Log.d("WaveOut", "createTrack: DONE");

        initLoudnessEnhancer();
    }

    /**
     * The enhancer exists only from API 19 (KitKat) on. On older levels loudnessEnhancer stays as
     * it was and setAudioGain does nothing while it is null.
     */
    private void initLoudnessEnhancer () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isSpeakerOn) {
                setLoudnessEnhancer(LOUDNESS_SPEAKER_GAIN);
            } else {
                setLoudnessEnhancer(LOUDNESS_EARPIECE_GAIN);
            }
        }    	
    }

    private void setLoudnessEnhancer (int gain) {
        if (gain > 0) {
            try {
                // The enhancer is attached to the current track's audio session. If creation fails
                // the field is set to null, which later gain changes check for.
                loudnessEnhancer = new LoudnessEnhancer(mTrack.getAudioSessionId());
                loudnessEnhancer.setTargetGain(gain);
                loudnessEnhancer.setEnabled(true);
                Log.d("WaveOut", "setLoudnessEnhancer: added gain="+gain);
            } catch (Throwable t) {
                t.printStackTrace();
                loudnessEnhancer = null;
            }
        }    	
    }

    /**
     * The caller's value is multiplied by 20 to get millibels; for example 10 becomes a target of
     * 200 mB, or 2 dB. It is ignored when no enhancer exists.
     */
    public void setAudioGain(int gain) {
        if (loudnessEnhancer != null) {
            gain *= 20;
            Log.d("WaveOut", "setAudioGain: gain=" + gain);
            loudnessEnhancer.setTargetGain(gain);
            if (!loudnessEnhancer.getEnabled()) {
                loudnessEnhancer.setEnabled(true);
            }
        }
    }

    private void setVolumeLevel(int level) {    	
    	try {
            Log.d("WaveOut", "setVolumeLevel: percent="+level);

            if (mContext == null) return;

            final AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

            final int maxVolume = am.getStreamMaxVolume(getStreamType());
            // Percent of the stream maximum, rounded down: 50 percent with a maximum of 5 gives
            // 2.5, so volume 2 is set.
            float percent = (level / 100f) * maxVolume;
            int vol = (int) percent;

            am.setStreamVolume(getStreamType(), vol, 0);
    		
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }

    private int getVolumeLevel() {
    	try {
            if (mContext == null) return 0;

            final AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);    		
            final int maxVolume = am.getStreamMaxVolume(getStreamType());
            // The inverse conversion, truncated: volume 3 of a maximum of 5 reports 60.
            int vol = (int)(am.getStreamVolume(getStreamType()) * 100f / maxVolume);
            Log.d("WaveOut", "getVolumeLevel: vol=" + vol);
            return vol;
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    	
    	return 0;
    }

    /**
     * Returns the track's playback head position in frames, or -1 when no track exists or the
     * write throws.
     */
    private synchronized long writeBuffer(byte[] data, int nBytes) {
    	try {
            if (mTrack == null) {
                return -1;
            }

            // Zeroing changes the caller's array, across its full length rather than only the
            // first nBytes.
            if (MUTE_PLAYBACK) {
                for (int i=0; i<data.length; i++) {
                    data[i] = 0;
                }
            }

            if (isStereoDevice) {
                // duplicate each 16-bit mono sample into both stereo channels
    			int newLen = nBytes * 2;
    			// Requires an even nBytes of 16-bit samples. For example, 4 bytes a0 a1 b0 b1
    			// become 8 bytes a0 a1 a0 a1 b0 b1 b0 b1.
    			if (dataStereo == null || dataStereo.length < newLen) {
    				dataStereo = new byte[newLen];
    			}
            	for (int i=0; i<nBytes; i+=2) {
            		byte b1 = data[i];
            		byte b2 = data[i+1];
             		dataStereo[2*i] = b1;
            		dataStereo[2*i+1] = b2;
            		dataStereo[2*i+2] = b1;
            		dataStereo[2*i+3] = b2;
            	}
            	data = dataStereo;
            	nBytes = newLen;
            }

            boolean lastSpeakerOn = isSpeakerOn;
            final long writeStartTime = System.currentTimeMillis();
            mTrack.write(data, 0, nBytes);

            final long writeElapsedTimeMillis = System.currentTimeMillis() - writeStartTime;

            // A write taking over 25 ms adds its time beyond 20 ms to accumulatedDelay; for
            // example, 40 ms adds 20.
            if (writeElapsedTimeMillis > 25) {
            	accumulatedDelay += writeElapsedTimeMillis - 20;
            }
            
            // Playback begins only after the first buffer has been queued. The enhancer is built
            // again at that point, using the speaker state current at that moment.
            if (!isPlaying) {
                initLoudnessEnhancer();
        		mTrack.play();
            	isPlaying = true;
            }

    		return mTrack.getPlaybackHeadPosition();

    	}
        catch (Throwable e) {
    		Log.d("waveout", "writeBuffer threw exception");
    		e.printStackTrace();
    		return -1;
    	}
    }

    /**
     * Does nothing to audio when no track exists, but still clears the static instance if it
     * points here.
     */
    public void close() {
    	try {
            if (mTrack != null) {

            	Log.d("waveout", "close: mTrack.stop");
        		mTrack.stop();
        		Log.d("waveout", "close: mTrack.release");
        		try {
        			long startTime = System.currentTimeMillis();
                    // Waits for the track to report the stopped state, polling through
                    // WaveAudio.spinSleep(1), and gives up after about one second so close cannot
                    // block for long.
                    while (mTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        if ((System.currentTimeMillis() - startTime) < 1000) {
                            WaveAudio.spinSleep(1);
                        }
                        else break;
                    } 
        		}
        		catch (Exception e) {
        			e.printStackTrace();
        		}
        		
                // Releasing and clearing mTrack under the lock means a synchronized writeBuffer
                // call sees either a live track or null, which it answers with -1.
                synchronized (this) {
                    mTrack.release();
                    mTrack = null;
                    isPlaying = false;
                    accumulatedDelay = 0;
                }
            }
        	Log.d("waveout", "close done");
            if (instance == this) instance = null;
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
    }

    private static native void attach(Context context);
    private static native void detach();

	/**
	 * Returns true only for the three matched device names; any other device is treated as able to
	 * take mono output.
	 */
	public static boolean isDeviceStereoOnly() {
		if ("msm8974".equals(Build.DEVICE)) {
			return true;
		}
		else if ("l0".equals(Build.DEVICE) && "lge".equalsIgnoreCase(Build.MANUFACTURER)) {
			return true;
		}
		else if ("elden".equals(Build.DEVICE)) {
			return true;
		}
		
		return false;
	}
}
