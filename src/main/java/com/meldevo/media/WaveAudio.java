/*
 * Static entry point for the audio layer. initialize builds the singleton around the context,
 * initializes input and output, hands the context to native code and sets microphone sensitivity
 * before marking the layer initialized. terminate tears input and output down by reflection, at
 * most once per initialize. The instance methods switch the AudioManager mode and restore it,
 * check Bluetooth SCO, and choose a recording source from the platform level and the device.
 */
package com.meldevo.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;

public class WaveAudio
{
    public static final String DEVICE_LG_MOTION_4G = "l0";
    public static final String DEVICE_NEXUS_ONE = "passion";
    public static final String DEVICE_ZTE_N9120 = "elden";
    public static final String DEVICE_HTC_MECHA = "mecha";
    public static final String DEVICE_HTC_ONE_X = "endeavoru";
    public static final String DEVICE_LG_M870 = "l1m";
    public static final String DEVICE_HUAWEI_M931 = "hwm931";
    public static final String DEVICE_SAMSUNG_GALAXY_S2_HD = "SGH-I757M";
    public static final String DEVICE_HTC_EVO = "supersonic";
	/**
	 * A value of -1 means this class has no mode of its own currently applied.
	 */
	private int lastModeSet = -1;
    /**
     * The same value as MediaRecorder.AudioSource.VOICE_COMMUNICATION.
     */
    public static final int STREAM_VOICE_COMMUNICATION = 0x7;
    private final Context mContext;
    private static WaveAudio instance;
	
	private WaveAudio(final Context context){
		mContext = context;		
	}
    /**
     * This is set only after every initialize step has returned, so if a step throws, terminate
     * does nothing.
     */
    private static boolean isInitialized;
    public static void initialize(final Context context){
    	instance = new WaveAudio(context);
    	WaveIn.initialize(context);
    	WaveOut.initialize(context);
    	WaveAudio.setAndroidObjects(context);
        WaveAgc.initDeviceSensitivity();
        isInitialized = true;
    	
    }
    
    private static native void setAndroidObjects(final Context context);
    public static void terminate(){
        if (isInitialized) {
            // The flag is cleared first so that repeated terminate calls skip the teardown.
            isInitialized = false;

            // Input and output are torn down separately, so a failure in one is logged without
            // stopping the other.
            try {
                Class.forName("com.meldevo.media.WaveIn").getMethod("terminate").invoke(null);
            } catch (ClassNotFoundException|NoSuchMethodException|IllegalAccessException|InvocationTargetException e) {
                Log.addLog("WaveAudio: terminate(): WaveIn failed");
                e.printStackTrace();
            }
            try {
                Class.forName("com.meldevo.media.WaveOut").getMethod("terminate").invoke(null);
            } catch (ClassNotFoundException|NoSuchMethodException|IllegalAccessException|InvocationTargetException e) {
                Log.addLog("WaveAudio: terminate(): WaveOut failed");
                e.printStackTrace();
            }
        }
    }

    public static WaveAudio getInstance(){
    	return instance;
    }
    public void setMode(final AudioManager am, final int audioMode){
		 final int currentMode = am.getMode();
		 Log.addLog("WaveAudio: resetMode: mode=", audioMode, ", currentMode=", currentMode);
		 // When the mode already matches, lastModeSet is left unchanged, so resetMode will not
		 // undo a mode this call did not apply.
		 if (currentMode == audioMode) {
		 	return;
		 }
		 am.setMode(audioMode);
		 lastModeSet = audioMode;
		
	}
	public void resetMode(final AudioManager am){
		Log.addLog("WaveAudio: resetMode: lastModeSet=", lastModeSet);
		 if (lastModeSet == -1) {
	            return;
	        }
	        // Normal mode is restored only if nothing has changed the mode since setMode;
	        // otherwise both the mode and lastModeSet stay as they are.
	        if (am.getMode() != lastModeSet) {
	            return;
	        }
	        Log.addLog("WaveAudio: resetMode: mode reset to normal");
	        am.setMode(AudioManager.MODE_NORMAL);
	        lastModeSet = -1;
	}
	
	private AudioManager getAudioManager(){
		return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	public boolean isBluetoothScoOn(){
		// Any exception, including one from looking up the service, yields false.
		try {
            final AudioManager audioManager = getAudioManager();
            return audioManager.isBluetoothScoOn();
        } catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
	}
    public int getWaveInStream() {
        final int maxStreamNumber = MediaRecorder.getAudioSourceMax();
        Log.addLog("WaveAudio: getWaveInStream: maxStreamNumber=", maxStreamNumber);

        // Device-specific sources for Bluetooth SCO take precedence over the general choice below.
        if (isBluetoothScoOn()) {
            if (DEVICE_LG_MOTION_4G.equals(android.os.Build.DEVICE)) {
                return MediaRecorder.AudioSource.VOICE_CALL;
            } else if (DEVICE_LG_M870.equals(android.os.Build.DEVICE)
                    || DEVICE_HUAWEI_M931.equals(android.os.Build.DEVICE)) {
                return  MediaRecorder.AudioSource.VOICE_RECOGNITION;
            }
        }
        // VOICE_COMMUNICATION is returned when the platform reports it or the API level is at
        // least Honeycomb; otherwise one listed device gets VOICE_RECOGNITION and all others get
        // MIC.
        if (maxStreamNumber >= MediaRecorder.AudioSource.VOICE_COMMUNICATION) { // 7
            return MediaRecorder.AudioSource.VOICE_COMMUNICATION; // 7
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        } else if (DEVICE_HTC_EVO.equals(android.os.Build.DEVICE)) {
            return MediaRecorder.AudioSource.VOICE_RECOGNITION;
        } else {
            return MediaRecorder.AudioSource.MIC;
        }
    }

    public static void spinSleep(long microSecond) {
    	// The argument in microseconds is converted to nanoseconds, so 500 gives 500000 ns. The
    	// thread yields in a loop instead of sleeping, and it yields at least once even for zero.
    	final long end = System.nanoTime() + microSecond * 1000;
    	do {
    		Thread.yield();
    	} while (System.nanoTime() < end);
	}
}
