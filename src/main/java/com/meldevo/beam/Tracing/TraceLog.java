package com.meldevo.beam.Tracing;

import android.os.SystemClock;

import com.meldevo.utils.Log;

import java.util.HashMap;

/**
 * Timing traces of UI work: begin and end of a named section (per tag), and the steps in between,
 * each logged with the milliseconds since the section began.
 */
public final class TraceLog {
    private static final HashMap<String, Long> started = new HashMap<>();

    private TraceLog() {
    }

    public static void begin(String tag, String name) {
        synchronized (started) {
            started.put(tag + "." + name, SystemClock.elapsedRealtime());
        }
        Log.verbose(tag, ": trace begin ", name);
    }

    public static void end(String tag, String name) {
        Long start;
        synchronized (started) {
            start = started.remove(tag + "." + name);
        }
        Log.verbose(tag, ": trace end ", name, start == null ? "" : " after " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    /**
     * Drops the sections that were begun and never ended, so that they do not pile up.
     */
    public static void flush() {
        synchronized (started) {
            started.clear();
        }
    }

    public static void step(String tag, String name, String step) {
        Long start;
        synchronized (started) {
            start = started.get(tag + "." + name);
        }
        Log.verbose(tag, ": trace ", name, " ", step, start == null ? "" : " at " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    public static void trace(String tag, String name) {
        Log.verbose(tag, ": trace ", name);
    }

    public static void start(String tag, String name) {
        begin(tag, name);
    }

    public static void traceEnter(String tag, String name) {
        begin(tag, name);
    }

    public static void traceExit(String tag, String name) {
        end(tag, name);
    }

    public static void mark(String tag, String name, String step) {
        step(tag, name, step);
    }

    public static void log(String tag, String name, String step) {
        step(tag, name, step);
    }
}
