/*
 * Funnels logging into up to three sinks: Android logcat when debug is enabled, the crash log when
 * it is initialized, and Crashlytics when Fabric is initialized. The level-named methods all end
 * in logToSinks, so the name chosen does not filter or change the output. The exception variants
 * send only their message strings to the sinks and print the stack trace separately. The remaining
 * helpers describe an Intent, a Uri's capabilities or the VM's reference tables as ordinary log
 * lines.
 */
package com.meldevo.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.crashlytics.android.Crashlytics;
import com.meldevo.beam.crashcap.CrashCap;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Method;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

/**
 * A utility class that performs logging-related services
 *
 */
public class Log {
    /**
     * The log tag used for logcat output.
     */
    public static String tag = "Oblafen";
	
	/**
	 * Gates only the logcat sink; the crash log and Crashlytics are written regardless of this
	 * flag.
	 */
	private static boolean debugEnabled;
	
	/**
     * Logs the details of the supplied parameters to all the
     * log sinks that were registered by this class.
     *
     * @param params the parameters to log
     */	
	public static void log(Object... params){
        logToSinks(params);
	}
	public static boolean isDebugEnabled() { return debugEnabled; }

	public static void debug(Object... params) {
		logToSinks(params);
	}

	public static void info(Object... params) {
		logToSinks(params);
	}

	public static void verbose(Object... params) {
		logToSinks(params);
	}

	public static void error(Throwable ex, String... msgs) {
		logError(ex, msgs);
	}

	public static void logExceptionToSinks(Throwable ex, String... msgs) {
		logException(ex, msgs);
	}

	/**
	 * Joins the tag and message with ": ", so logTagged("Net", "up") logs "Net: up".
	 */
	public static void logTagged(String tag, String msg) {
		logToSinks(tag, ": ", msg);
	}

	/** Entry points that com.meldevo.media.Log looks up by reflection. */
	public static void addLog(Object... params) {
		logToSinks(params);
	}

	/**
	 * Same output as logTagged; logcat always receives these at debug priority whatever the method
	 * name.
	 */
	public static void d(String tag, String msg) {
		logToSinks(tag, ": ", msg);
	}

	public static void i(String tag, String msg) {
		logToSinks(tag, ": ", msg);
	}

	public static void w(String tag, String msg) {
		logToSinks(tag, ": ", msg);
	}

	public static void e(String tag, String msg) {
		logToSinks(tag, ": ", msg);
	}
	
	/**
	 * Logs the parameters to Android logcat (when debug is enabled), the
	 * crash log (if available) and Crashlytics (if Fabric is initialized).
	 * 
	 * @param params
	 *            parameters to log
	 */
	public static void logToSinks(Object... params) {
		if (debugEnabled) {
			// Parameters are concatenated with no separator, and a null parameter appears as
			// "null".
			StringBuilder buf = new StringBuilder();
			for (Object param : params) {
				buf.append(param);
			}
			android.util.Log.d(tag, buf.toString());
		}

		if (CrashCap.isInitialized()) {
			// The crash log gets the thread-id-prefixed form from formatMessage, while logcat and
			// Crashlytics get the bare text.
			String msg = formatMessage(params);
			CrashCap.log(msg);
		}

		if (Fabric.isInitialized()) {
			StringBuilder buf = new StringBuilder();
			for (Object param : params) {
				buf.append(param);
			}
			Crashlytics.log(buf.toString());
		}
	}

	public static void logException(Throwable ex, String... msgs) {
		if (debugEnabled) {
			StringBuilder buf = new StringBuilder();
			for (String msg : msgs) {
				buf.append(msg);
			}
			android.util.Log.d(tag, buf.toString());
		}

		if (CrashCap.isInitialized()) {
			String msg = formatMessage(msgs);
			CrashCap.log(msg);
		}
		// The stack trace is printed through printStackTrace rather than passed to any of the
		// three sinks.
		ex.printStackTrace();

		if (Fabric.isInitialized()) {
			StringBuilder buf = new StringBuilder();
			for (String msg : msgs) {
				buf.append(msg);
			}
			Crashlytics.log(buf.toString());
		}
	}

	/**
	 * Produces the same output as logException.
	 */
	public static void logError(Throwable ex, String... msgs) {
		if (debugEnabled) {
			StringBuilder buf = new StringBuilder();
			for (String msg : msgs) {
				buf.append(msg);
			}
			android.util.Log.d(tag, buf.toString());
		}

		if (CrashCap.isInitialized()) {
			String msg = formatMessage(msgs);
			CrashCap.log(msg);
		}
		ex.printStackTrace();

		if (Fabric.isInitialized()) {
			StringBuilder buf = new StringBuilder();
			for (String msg : msgs) {
				buf.append(msg);
			}
			Crashlytics.log(buf.toString());
		}
	}

    private static String formatMessage(Object... arr) {
        StringBuilder msgBuilder = new StringBuilder();
        // The prefix holds the calling thread's id right-aligned in eight columns, so thread 1234
        // gives "        [    1234] ".
        msgBuilder.append(String.format("        [%8d] ", Process.myTid()));
        for (Object s : arr) {
        	if(s == null) {
        		msgBuilder.append("null");
        	} else {
        		msgBuilder.append(s);
        	}
        }
        return msgBuilder.toString();
	}

	public static void logUsedReferences(String info) {
		try {
			logToSinks("Log: logUsedReferences -- ", info);
			// Looked up reflectively; if the class or method is absent, the exception is caught
			// and logged through logError instead of propagating.
			Class<?> vmDebugClass = Class.forName("dalvik.system.VMDebug");
			Method dump = vmDebugClass.getMethod("dumpReferenceTables", (Class[]) null);
			dump.invoke(vmDebugClass);
			logToSinks("Log: logUsedReferences -- done");
		} catch (Exception e) {
			logError(e, "Log: failed to invoke dalvik.system.VMDebug.dumpReferenceTables()");
		}
	}    

    /**
     * Logs the details of the supplied intent.
     * 
     * @param intent
     *            the intent to log
     */
    public static void logIntent(Intent intent) {
        // A null intent produces one line instead of the delimited block.
        if(intent == null) {
        	logToSinks("Log: logIntent: Intent: null");
        } else {
        	logToSinks("Log: logIntent: Intent--------");
        	logToSinks("Log: logIntent: action=",intent.getAction());
        	logToSinks("Log: logIntent: data =",intent.getData());
        	logToSinks("Log: logIntent: dataString=",intent.getDataString());
        	logToSinks("Log: logIntent: type=", intent.getType());
        	logToSinks("Log: logIntent: type=", intent.getPackage());
            Bundle extras = intent.getExtras();
            if(extras == null) {
            	logToSinks("Log: logIntent: extras=none");
            } else {
	            // Each extra is logged on its own line as key=value, using the value's string
	            // form.
	            for(String key: extras.keySet()) {
	            	logToSinks("Log: logIntent: extra: ",key,"=",extras.get(key));
	            }
            }
            logToSinks("Log: logIntent --------------");
        }
	}
    
    /**
     * Logs the capabilities of the supplied uri.
     * 
     * @param uri
     *            the uri to log
     */
    public static void logCapabilities(Uri uri) {
    	StringBuilder buf = new StringBuilder(100);
    	
        // Starts with the uri string and its raw capability value, then opens the list with "[ ".
        buf.append("Log: logCapabilities: uri=").append(uri.getUriString()).append(", value=" + uri.serviceCaps + ", caps: [ ");
        // Each capability flag that is present adds a short label followed by a comma.
        if(uri.hasCapability(Buddy.HAS_IM_SESSION)) buf.append("im-session,");
        if(uri.hasCapability(Buddy.HAS_FILE_TRANSFER)) buf.append("ft,");
        if(uri.hasCapability(Buddy.HAS_IMAGE_SHARE)) buf.append("image-share,");
        if(uri.hasCapability(Buddy.HAS_PRESENCE)) buf.append("sp,");
        if(uri.hasCapability(Buddy.HAS_RCS_INTMSG)) buf.append("rcs-intmsg,");
        if(uri.hasCapability(Buddy.HAS_PS_DISCOVERY)) buf.append("dp,");
        if(uri.hasCapability(Buddy.HAS_SUMMIT_EXTENSIONS)) buf.append("summit-ext,");
        if(uri.hasCapability(Buddy.HAS_RCSE)) buf.append("rcs-e,");
        if(uri.hasCapability(Buddy.HAS_VIDEO_SHARE)) buf.append("video-share,");
        if(uri.hasCapability(Buddy.HAS_VOLTE)) buf.append("volte,");
        if(uri.hasCapability(Buddy.HAS_VF_VOICE)) buf.append("vf-voice,");
        if(uri.hasCapability(Buddy.HAS_VF_VIDEO)) buf.append("vf-video,");
        if(uri.hasCapability(Buddy.HAS_VOLTE_VIDEO)) buf.append("volte-video,");
        if(uri.hasCapability(Buddy.HAS_VOLTE_VOICE)) buf.append("volte-voice,");
        if(uri.hasCapability(Buddy.HAS_GEO_PUSH)) buf.append("geo-push,");
        if(uri.hasCapability(Buddy.HAS_GEO_PULL_ST)) buf.append("geo-pull,");
        if(uri.hasCapability(Buddy.HAS_VIDEO_SHARE_OUTSIDE_CALL)) buf.append("video-share-out-of-cs,");
        if(uri.hasCapability(Buddy.HAS_RCS_INFERRED)) buf.append("rcs-inferred,");
        if(uri.hasCapability(Buddy.HAS_FILE_TRANSFER_STANDFW_HTTP)) buf.append("ft-http,");
        // Extra capability names not covered by the flags are appended as they are.
        if(uri.otherCaps != null) {
        	for(String tag: uri.otherCaps) {
        		buf.append(tag).append(",");
        	}
        }
        // Overwrites the last character with ']'. That is the trailing comma when any label was
        // added, otherwise the space after "[", so a uri with no capabilities ends in "caps: []".
        buf.setCharAt(buf.length()-1, ']');
		logToSinks(buf.toString());
    }
}
