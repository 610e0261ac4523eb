/*
 * Routes log calls through reflection to com.meldevo.utils.Log when that class and its methods
 * resolve, and falls back to android.util.Log otherwise. The static initializer resolves the
 * Method handles once. Each call then tries its handle and, if the handle is null or the invoke
 * fails, writes the message with the platform logger instead. addLog and add accept any objects
 * and, on fallback, concatenate them behind the current thread id; getHexString is a standalone
 * byte-to-hex helper.
 */
package com.meldevo.media;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Log wrapper that forwards to com.meldevo.utils.Log when that class is
 * present and falls back to android.util.Log otherwise.
 */
public class Log {

	/**
	 * Filled once by the static initializer; a null handle means that call always falls back to
	 * android.util.Log.
	 */
	private static Class logClass = null;
	private static Method addLogMethod = null;

	private static Method dMethod = null;
	private static Method iMethod = null;
	private static Method wMethod = null;
	private static Method eMethod = null;

	static {
		android.util.Log.d("Summit", "com.meldevo.media.Log static init");
		try {
			logClass = Class.forName("com.meldevo.utils.Log");
			if (logClass != null) {
				// Handles are resolved in this order, so a NoSuchMethodException on a later lookup
				// leaves the earlier ones set; addLog could then forward while w and e fall back.
				addLogMethod = logClass.getMethod("addLog",
						new Class[] { Object[].class });
				dMethod = logClass.getMethod("d",
						new Class[] { String.class, String.class });
				iMethod = logClass.getMethod("i",
						new Class[] { String.class, String.class });
				wMethod = logClass.getMethod("w",
						new Class[] { String.class, String.class });
				eMethod = logClass.getMethod("e",
						new Class[] { String.class, String.class });
			}
			// Reached only when every lookup succeeded.
			android.util.Log.d("Summit", "Found summit logging");
		} catch (ClassNotFoundException ex) {
			android.util.Log.e("Summit", ex.toString());
			android.util.Log.e("Summit", "Failed to find summit logging");
		} catch (SecurityException ex) {
			android.util.Log.e("Summit", ex.toString());
			android.util.Log.e("Summit", "Failed to find summit logging");
		} catch (NoSuchMethodException ex) {
			android.util.Log.e("Summit", ex.toString());
			android.util.Log.e("Summit", "Failed to find summit logging");
		}
	}

	/**
	 * Same forwarding and fallback as add, but the outer catch swallows every Throwable, such as
	 * the NullPointerException a null params array causes in the fallback loop, so this never
	 * throws.
	 */
	public static void addLog(Object... params) {

		try {

			if (addLogMethod != null) {
				try {
					// Wrapping params in an Object[] makes invoke pass the whole vararg array as
					// the single Object[] argument instead of spreading its elements.
					addLogMethod.invoke(null, new Object[] { params });
					return;
				} catch (IllegalArgumentException ex) {
					android.util.Log.d("Summit", ex.toString());
				} catch (IllegalAccessException ex) {
					android.util.Log.d("Summit", ex.toString());
				} catch (InvocationTargetException ex) {
					android.util.Log.d("Summit", ex.toString());
				}
			}

			StringBuilder s = new StringBuilder();
			// The fallback line is the thread id right-aligned in 8 columns, then the params with
			// no separator; thread 123 with ("a", 5) gives "        [     123] a5".
			s.append(String.format("        [%8d] ", android.os.Process.myTid()));
			for (Object param : params) {
				s.append(param);
			}
			android.util.Log.d("Summit", s.toString());

		} catch (Throwable ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Unlike addLog, a failure in the fallback path, such as a null params array, reaches the
	 * caller.
	 */
	public static void add(Object... params) {

		if (addLogMethod != null) {
			try {
				addLogMethod.invoke(null, new Object[] { params });
				return;
			} catch (IllegalArgumentException ex) {
				android.util.Log.d("Summit", ex.toString());
			} catch (IllegalAccessException ex) {
				android.util.Log.d("Summit", ex.toString());
			} catch (InvocationTargetException ex) {
				android.util.Log.d("Summit", ex.toString());
			}
		}

		StringBuilder s = new StringBuilder();
		s.append(String.format("        [%8d] ", android.os.Process.myTid()));
		for (Object param : params) {
			s.append(param);
		}
		android.util.Log.d("Summit", s.toString());

	}

	/**
	 * An invoke failure is logged under the fixed tag and the message is then still written with
	 * android.util.Log, so it is not lost; i and w follow the same pattern.
	 */
	public static void d(String tag, String msg) {
		if (dMethod != null) {
			try {
				dMethod.invoke(null, new Object[] { tag, msg });
				return;
			} catch (IllegalArgumentException ex) {
				android.util.Log.d("Summit", ex.toString());
			} catch (IllegalAccessException ex) {
				android.util.Log.d("Summit", ex.toString());
			} catch (InvocationTargetException ex) {
				android.util.Log.d("Summit", ex.toString());
			}
		}

		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (iMethod != null) {
			try {
				iMethod.invoke(null, new Object[] { tag, msg });
				return;
			} catch (IllegalArgumentException ex) {
				android.util.Log.d("Summit", ex.toString());
			} catch (IllegalAccessException ex) {
				android.util.Log.d("Summit", ex.toString());
			} catch (InvocationTargetException ex) {
				android.util.Log.d("Summit", ex.toString());
			}
		}
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (wMethod != null) {
			try {
				wMethod.invoke(null, new Object[] { tag, msg });
				return;
			} catch (IllegalArgumentException ex) {
				android.util.Log.d("Summit", ex.toString());
			} catch (InvocationTargetException ex) {
				android.util.Log.d("Summit", ex.toString());
			} catch (IllegalAccessException ex) {
				android.util.Log.d("Summit", ex.toString());
			}
		}
		android.util.Log.w(tag, msg);
	}

	/**
	 * Invoke failures here are reported at error level, unlike in d, i and w.
	 */
	public static void e(String tag, String msg) {
		if (eMethod != null) {
			try {
				eMethod.invoke(null, new Object[] { tag, msg });
				return;
			} catch (IllegalArgumentException ex) {
				android.util.Log.e("Summit", ex.toString());
			} catch (InvocationTargetException ex) {
				android.util.Log.e("Summit", ex.toString());
			} catch (IllegalAccessException ex) {
				android.util.Log.e("Summit", ex.toString());
			}

		}
		android.util.Log.e(tag, msg);
	}

	/**
	 * Digit table indexed by a 4-bit value, 0 to 15.
	 */
	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Emits two uppercase hex digits per byte, high nibble first, masking with 0xFF so negative
	 * bytes map to 80 through FF. It stops after length bytes or at the end of the array; {0x0A,
	 * (byte)0xFF} with length 1 gives "0A". The count is checked after appending, so length 0
	 * still emits the first byte.
	 */
	public static String getHexString(byte[] bytes, int length) {

		final StringBuilder sb = new StringBuilder(length);

		int i = 0;
		for (byte b : bytes) {

			final int v = b & 0xFF;
			sb.append(hexArray[v >>> 4]);
			sb.append(hexArray[v & 0x0F]);

			i++;
			if (i >= length)
				break;
		}

		return sb.toString();
	}

}
