/*
 * Hashes text with SHA-1 and renders the 20-byte digest as 40 lowercase hex characters.
 * PointDouble_IEEE754 uses the result as its cache key.
 */
package com.meldevo.beam.sketch.util;

import android.text.TextUtils;

import java.security.MessageDigest;

public class SHA1 {

	private static String convertToHex(byte[] data) { 
        StringBuilder buf = new StringBuilder();
        for (byte b : data) { 
            // The loop runs twice, high nibble then low nibble, so byte 0x3c becomes "3c".
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do { 
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while(two_halfs++ < 1);
        } 
        return buf.toString();
	} 

	public static String build(String text)  { 
		String sha1 = null;
		try {
			// Null or empty text gives null, and so does any exception.
			if (TextUtils.isEmpty(text))
				return null;
			
	        MessageDigest md = MessageDigest.getInstance("SHA-1"); 
	        // ISO-8859-1 gives one byte per char, so text.length() matches the byte count. Chars
	        // outside that set are replaced during encoding.
	        md.update(text.getBytes("iso-8859-1"), 0, text.length());
	        byte[] sha1hash = md.digest();
	        sha1 = convertToHex(sha1hash);
		} catch (Throwable t) { t.printStackTrace(); }
        return sha1;
	}
}
