/*
 * Answers device and platform capability questions with static checks against Build.DEVICE,
 * Build.MANUFACTURER and Build.VERSION.SDK_INT, plus one reflective read of a system property.
 * Each check compares the running device with a fixed set of names, held either in the non-final
 * DEVICE_* fields or written inline, so a check's answer changes if one of those fields is
 * reassigned at run time. Every method is static and keeps no state, so the order of calls does
 * not matter.
 */
package oblafen.device;

import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;

import com.meldevo.utils.Log;

import java.lang.reflect.Method;

public class DeviceSupport {
	/**
	 * Log tag used only by the Log.log calls in isInCallPowerManagerEnabled.
	 */
	public static String TAG = "a";
	public static String MANUFACTURER_LGE = "lge";
	public static String MANUFACTURER_SAMSUNG = "samsung";
	public static String DEVICE_L0 = "l0";
	public static String DEVICE_CAYMAN = "cayman";
	public static String DEVICE_MS910 = "MS910";
	public static String DEVICE_LG_MS870 = "LG-MS870";
	public static String DEVICE_L1M = "l1m";
	public static String DEVICE_FX3 = "fx3";
	public static String DEVICE_GEEB = "geeb";
	public static String DEVICE_CP5860E = "CP5860E";
	public static String DEVICE_D2MTR = "d2mtr";
	public static String DEVICE_SCH_R920 = "SCH-R920";
	public static String DEVICE_SCH_R940 = "SCH-R940";
	public static String DEVICE_SCH_R820 = "SCH-R820";
	public static String DEVICE_SGH_I717M = "SGH-I717M";
	public static String DEVICE_ONEPLUS3 = "OnePlus3";
	public static String DEVICE_DREAMLTE = "dreamlte";
	public static String DEVICE_GT_B7510L = "GT-B7510L";
	public static String DEVICE_ONE_TOUCH_916_GSM = "one_touch_916_gsm";
	public static String DEVICE_GT_S6102 = "GT-S6102";
	public static String DEVICE_K00C = "K00C";
	public static String DEVICE_GT_S5360L = "GT-S5360L";
	public static String DEVICE_SGH_I757M = "SGH-I757M";
	public static String DEVICE_GHOST = "ghost";
	public static String DEVICE_ARTHUR4G = "arthur4g";
	public static String DEVICE_ELDEN = "elden";
	public static String DEVICE_HWM920 = "hwm920";
	public static String DEVICE_HWM931 = "hwm931";

	// The device names as the callers spell them.
	public static final String L0 = DEVICE_L0;
	/**
	 * Like L0 above, each final alias copies its DEVICE_* value once, at class initialization.
	 * Reassigning a DEVICE_* field later changes what the checks below compare against, but it
	 * does not change these aliases.
	 */
	public static final String CAYMAN = DEVICE_CAYMAN;
	public static final String MS910 = DEVICE_MS910;
	public static final String LG_MS870 = DEVICE_LG_MS870;
	public static final String CP5860E = DEVICE_CP5860E;
	public static final String D2MTR = DEVICE_D2MTR;
	public static final String SCH_R920 = DEVICE_SCH_R920;
	public static final String SCH_R940 = DEVICE_SCH_R940;
	public static final String SCH_R820 = DEVICE_SCH_R820;
	public static final String SGH_I717M = DEVICE_SGH_I717M;
	public static final String ONEPLUS3 = DEVICE_ONEPLUS3;
	public static final String ARTHUR4G = DEVICE_ARTHUR4G;
	public static final String HWM920 = DEVICE_HWM920;
	// The device whose videos open in the fixed movie viewer.
	public static final String MOVIE_VIEW_DEVICE = DEVICE_SGH_I757M;

	public DeviceSupport(){}

	public static boolean isPhoneSupported() {


		// Exact, case-sensitive match of Build.DEVICE, so only a device named exactly "cayman"
		// reports false.
		if (DEVICE_CAYMAN.equals(Build.DEVICE)) {
			return false;
		}

		return true;
	}

	public static boolean hasLocationData() {


		// Same single exclusion as isPhoneSupported: the result is false only when Build.DEVICE is
		// exactly "cayman".
		if (DEVICE_CAYMAN.equals(Build.DEVICE)) {
			return false;
		}

		return true;
	}

	/**
	 * Every device but the arthur4g supports the sync account.
	 */
	static public boolean supportsJoynSyncAccount() {
		if(DEVICE_ARTHUR4G.equals(Build.DEVICE)){
			Log.debug("Devices: supportsJoynSyncAccount: sync account not supported on this device");
			return false;
		}
		return true;
	}

	public static boolean hasAutoscale() {

		// True for six exact device names. Four come from DEVICE_* fields; "grouper" and "msm8974"
		// are written inline, so no field can change them.
		if (DEVICE_HWM920.equals(Build.DEVICE) ||
				DEVICE_CAYMAN.equals(Build.DEVICE) ||
				DEVICE_MS910.equals(Build.DEVICE) ||
				"grouper".equals(Build.DEVICE) ||
				DEVICE_SGH_I717M.equals(Build.DEVICE) ||
				"msm8974".equals(Build.DEVICE)) {

			return true;
		}

		return false;
	}

	/*
	 * Reads the VoLTE system property on cayman devices
	 */
	public static boolean isVoLTEPropertySupported() {
		// Only cayman devices read persist.radio.volte_enable. Every other device returns false
		// without touching the property.
		if(DEVICE_CAYMAN.equals(Build.DEVICE)) {
			String supported = getNativeProperty("persist.radio.volte_enable");
			// The value is not interpreted. Any non-empty string, "0" included, yields true; null
			// from a failed lookup, or an empty string, yields false.
			if(supported!= null && supported.length() > 0) {
				return true;
			}
		}
		return false;
	}

	public static String getNativeProperty(String key) {
		String ret = null;
		try {
			// android.os.SystemProperties is hidden from the public SDK, so it is looked up by
			// name and its static get(String) is called through reflection. Because get is static,
			// the receiver passed to invoke is ignored.
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			ret = (String) get.invoke(c, key);
			Log.debug("Devices: getNativeProperty: ", key, "=", ret);

		} catch (final Throwable e) {
			Log.debug("Devices: getNativeProperty: could not fetch: ", key);
		}
		return ret;
	}


	static public boolean supportsMessageIdCallBack() {
		// ICE_CREAM_SANDWICH is API level 14, so this is true from Android 4.0 on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isHwmDevice() {
		return DEVICE_HWM920.equals(Build.DEVICE) || DEVICE_HWM931.equals(Build.DEVICE);
	}

	public static boolean isLgGeebDevice() {
		// Both conditions must hold: the device name must match exactly, and the manufacturer must
		// match ignoring case, so "LGE" also passes.
		return DEVICE_GEEB.equals(Build.DEVICE) && MANUFACTURER_LGE.equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean shouldEatAllVolumeKeys() {
		if (Build.DEVICE.equals(DEVICE_GT_B7510L) || Build.DEVICE.equals(DEVICE_K00C))
			return true;
		return false;
	}

	public static boolean supportsHTTPDirectSettings() {
        // Only the manufacturer string "Sony Ericsson", compared ignoring case, turns these
        // settings off. A plain "Sony" manufacturer still gets true.
        return !Build.MANUFACTURER.equalsIgnoreCase("Sony Ericsson");
	}

    public static boolean usesGPRSAlways() {
        // Unlike most device checks here, this one ignores case, so "WENU" also matches.
        if (Build.DEVICE.equalsIgnoreCase("wenu")) {
            return true;
        }
        return false;
    }

    public static boolean hasGalleryInContactIssue() {
        // Holds the same four devices as hasGalleryInVideoTelephonyIssue. The two lists are
        // separate, so editing one does not change the other.
        return "GT-S5830M".equals(Build.DEVICE) ||
            Build.DEVICE.equals(DEVICE_GT_B7510L) ||
            Build.DEVICE.equals(DEVICE_GT_S6102) ||
            Build.DEVICE.equals(DEVICE_GT_S5360L);
    }

    public static boolean hasGalleryInVideoTelephonyIssue() {
        return "GT-S5830M".equals(Build.DEVICE) ||
            Build.DEVICE.equals(DEVICE_GT_B7510L) ||
            Build.DEVICE.equals(DEVICE_GT_S6102) ||
            Build.DEVICE.equals(DEVICE_GT_S5360L);
    }

    public static boolean hasUtmsRequestIssue() {
        return Build.DEVICE.equals(DEVICE_GT_B7510L) ||
                Build.DEVICE.equals(DEVICE_ONE_TOUCH_916_GSM);
    }

    public static boolean supportsProximityScreenLock() {
        int currentVersion = Build.VERSION.SDK_INT;
        // From API 14 on, every manufacturer gets true here.
        if (currentVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }

        // below ICS only Sony devices from Jelly Bean on
        if("Sony".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;

    }

    public static boolean isInCallPowerManagerEnabled() {
        Log.log(TAG, ": isInCallPowerManagerEnabled=", "false,  Build.DEVICE=", Build.DEVICE);
        // Both the logged value and the return value depend only on the SDK level, true from API
        // 14 on. Build.DEVICE is logged but does not affect the result.
        boolean enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        Log.log(TAG, ": isInCallPowerManagerEnabled=", Boolean.valueOf(enabled), ", Build.VERSION.SDK_INT=",
                Integer.valueOf(Build.VERSION.SDK_INT));
        return enabled;
    }

    public static boolean isAcousticEchoCancelerAvailable() {
        // Delegates to the platform's AcousticEchoCanceler.isAvailable(), which reports whether
        // the device implements the effect. The class exists only from API 16.
        return AcousticEchoCanceler.isAvailable();
    }

    public static boolean needsLowerResolution() {
        // True for an exact "flo" device name, or for any manufacturer named Acer in any letter
        // case.
        return Build.DEVICE.equals("flo") || "Acer".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getMaxResolutionSuppored() {
        // Only flo gets a cap. Every other device gets null, including Acer devices for which
        // needsLowerResolution is true, so callers must handle null.
        if (Build.DEVICE.equalsIgnoreCase("flo") ){
            return "640x480";
        }
        return null;
    }

    public static boolean isH264AVCEncoderSupported() {
	// Reports false on every device and every API level.
	return false;
    }

    // The checks above under the names the callers ask by.
    public static boolean isWenu() {
        // Runs the same check as usesGPRSAlways, a case-insensitive comparison with "wenu".
        return usesGPRSAlways();
    }

    /**
     * On dreamlte the camera preview is detached on a background thread.
     */
    public static boolean isFeatureDisabled() {
        return DEVICE_DREAMLTE.equals(Build.DEVICE);
    }

    /**
     * The ghost and elden devices take pictures with the app's own camera screen.
     */
    public static boolean useInternalCamera() {
        return DEVICE_GHOST.equals(Build.DEVICE) || DEVICE_ELDEN.equals(Build.DEVICE);
    }

    /**
     * The camera app of l1m and fx3 does not write to the file passed as output extra.
     */
    public static boolean usesOutputExtraForPhoto() {
        // Negated check: true on every device except those named exactly l1m or fx3.
        return !(DEVICE_L1M.equals(Build.DEVICE) || DEVICE_FX3.equals(Build.DEVICE));
    }
}
