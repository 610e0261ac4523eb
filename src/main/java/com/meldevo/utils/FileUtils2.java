package com.meldevo.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils2 {
    private static final String TAG = "j";

    /**
     * Writes str to a cache file only when it is longer than 50000 chars.
     * @param str
     * @return the written file, or null
     */
    public static File writeIfLarge(Context cntx, String str) {
        // Strictly greater, so a string of exactly 50000 chars is not written. A null result means
        // either short input or a failed write.
        if (str.length() > 50000) {
            return writeToCache(cntx, str);
        }
        return null;
    }

    /**
     * @param str
     * @return the written file, or null on failure
     */
    public static File writeToCache(Context cntx, String str) {

            File dir = cntx.getCacheDir();
            // The name is the current time in milliseconds plus ".sth", placed in the app cache
            // directory.
            File file = new File(dir, System.currentTimeMillis() + ".sth");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(str.getBytes());
            } catch (Throwable e) {
                e.printStackTrace();
                // A failed write deletes the partial file and returns null.
                file.delete();
                file = null;

            } finally {
                if (out != null) {
                    try {
                        // A failure while closing is only logged, and the file is still returned.
                        out.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            return file;

    }

    /**
     * @param filePath
     * @return the file's contents, or null if it could not be read
     */
    public static byte[] readFileBytes(String filePath) {
        FileInputStream in = null;
        byte[] data = null;
        try {
            int n;
            in = new FileInputStream(filePath);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads in 1024-byte chunks until end of stream. An empty file yields an empty array;
            // any failure yields null.
            while ((n = in.read(buf)) > 0) {
                outStream.write(buf, 0, n);
            }
            data = outStream.toByteArray();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return data;
    }
}
