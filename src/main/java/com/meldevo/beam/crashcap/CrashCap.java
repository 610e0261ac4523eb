package com.meldevo.beam.crashcap;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * Local crash capture: keeps the last log lines in memory and, when the app dies of an uncaught
 * exception, writes them with the stack trace to a file in the app's files folder ("crashes"),
 * then hands the exception on to the handler that was there before.
 */
public class CrashCap {

    private static final int MAX_LINES = 200;
    private static final ArrayDeque<String> lines = new ArrayDeque<String>(MAX_LINES);
    private static volatile File crashFolder;

    public static synchronized void initialize(Context context) {
        if (crashFolder != null) {
            return;
        }
        crashFolder = new File(context.getFilesDir(), "crashes");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                writeReport(thread, ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static boolean isInitialized() {
        return crashFolder != null;
    }

    /**
     * Keeps the line for the next crash report; the oldest lines go beyond MAX_LINES.
     */
    public static void log(String msg) {
        synchronized (lines) {
            if (lines.size() == MAX_LINES) {
                lines.removeFirst();
            }
            lines.addLast(msg);
        }
    }

    private static void writeReport(Thread thread, Throwable ex) {
        File folder = crashFolder;
        if (folder == null) {
            return;
        }
        folder.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(new File(folder, "crash_" + stamp + ".txt")));
            out.println("Thread: " + thread.getName());
            ex.printStackTrace(out);
            out.println();
            out.println("Last log lines:");
            synchronized (lines) {
                for (String line : lines) {
                    out.println(line);
                }
            }
        } catch (Exception e) {
            // nothing more can be done while the app is dying
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
