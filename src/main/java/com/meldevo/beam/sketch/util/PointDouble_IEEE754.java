/*
 * Serializes point lists as Base64 text in which each point is 16 bytes, x then y, each an IEEE
 * 754 double in big-endian order. encode fills the bytes with putFloat64. decodes reverses this
 * with getFloat64 and keeps the decoded arrays in a shared LRU cache keyed by the SHA-1 of the
 * encoded text. Callers always receive clones, so their changes never reach the cached points.
 */
package com.meldevo.beam.sketch.util;

import android.support.v4.util.LruCache;
import android.util.Base64;

import com.meldevo.utils.Log;

import java.util.List;

/**
 * This class can convert List<PointDouble> to encoded Base64 String and back
 * 
 */
public class PointDouble_IEEE754 {

	public static final String TAG			= PointDouble_IEEE754.class.getSimpleName();
	
	public static final String BASE64 		= "Base64";

	/**
	 * With the default sizeOf, LruCache counts entries, so at most 1024 decoded arrays are kept,
	 * shared by all callers.
	 */
	private static final LruCache<String, PointDouble[]> mCacheArray = new LruCache<String, PointDouble[]>(1024);

	public static double getFloat64(byte[] data, int base) {
		// & 0xffL stops sign extension, so byte -1 becomes 255 before the shift. The eight terms
		// use disjoint bits, so their sum equals a bitwise OR.
		long l1 = (data[base + 0] & 0xffL) << 56; 
		long l2 = (data[base + 1] & 0xffL) << 48; 
		long l3 = (data[base + 2] & 0xffL) << 40; 
		long l4 = (data[base + 3] & 0xffL) << 32; 
		long l5 = (data[base + 4] & 0xffL) << 24; 
		long l6 = (data[base + 5] & 0xffL) << 16; 
		long l7 = (data[base + 6] & 0xffL) << 8; 
		long l8 = (data[base + 7] & 0xffL) << 0; 
		
		long l = l1 + l2 + l3 + l4 + l5 + l6 + l7 + l8;
		
		return Double.longBitsToDouble(l);
	}

	/**
	 * The encoder name is matched case-insensitively here but case-sensitively in encode.
	 */
	public static PointDouble[] decodes(String encoder, String encoded) {
		if (!BASE64.equalsIgnoreCase(encoder))
				throw new IllegalArgumentException("error unknow encoder " + encoder);

		String hash = SHA1.build(encoded);
		// SHA1.build returns null for empty text or on failure, and then the cache is neither read
		// nor filled.
		PointDouble[] points = (hash == null) ? null : mCacheArray.get(hash);
		
		if (points == null) {
			byte[] data = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
			// each point takes 16 bytes (two doubles)
			if ((data.length%16) > 0) 
				throw new IllegalArgumentException("Invalid length " + Integer.toString(data.length));

			points = new PointDouble[(data.length/16)];
			
			int base = 0;
			for (int i = 0; base < data.length; base+=16, ++ i) {
				double x = getFloat64(data, base+0);
				double y = getFloat64(data, base+8);
				points[i] = new PointDouble(x, y);
			}
			if (hash != null)
				mCacheArray.put(hash, points);
		} 
		try {
			// The cached array stays private, and each call hands out fresh point objects.
			PointDouble[] clone = new PointDouble[points.length];
			for (int i = 0; i < points.length; ++ i) 
				clone[i] = (PointDouble)(points[i].clone());
			return clone;
		} catch (Throwable t) { t.printStackTrace(); }
		return null;
	}
	
	public static String encode(String encoder, List<PointDouble> sketch) {
		String str = null;
		Log.log(TAG, " encode");
		// For example, 3 points need 48 bytes, which Base64 encodes as 64 characters.
		// Base64.DEFAULT also inserts line breaks in longer output.
		byte[] data = new byte[sketch.size()*(8+8)];
		int index = 0;
		for (PointDouble point : sketch) {
			encodeAsBytes(point.getX(), point.getY(), data, index);
			index+= (8+8);
		}
		
		if (BASE64.equals(encoder)) {
			str = Base64.encodeToString(data, Base64.DEFAULT);
		} else
			throw new IllegalArgumentException("error unknow encoder " + encoder);

		return str;
	}

	public static void putFloat64(double d, byte[] data, int base) {
		long l = Double.doubleToLongBits(d);
		// The most significant byte goes first, matching the order getFloat64 reads.
		data[base + 0] = (byte)((l >> 56) & 0xffL);
		data[base + 1] = (byte)((l >> 48) & 0xffL);
		data[base + 2] = (byte)((l >> 40) & 0xffL);
		data[base + 3] = (byte)((l >> 32) & 0xffL);
		data[base + 4] = (byte)((l >> 24) & 0xffL);
		data[base + 5] = (byte)((l >> 16) & 0xffL);
		data[base + 6] = (byte)((l >> 8) & 0xffL);
		data[base + 7] = (byte)((l >> 0) & 0xffL);
	}
	
	private static void encodeAsBytes(double x, double y, byte[] data, int base) {
		putFloat64(x, data, base+0);
		putFloat64(y, data, base+8);
	}
}
