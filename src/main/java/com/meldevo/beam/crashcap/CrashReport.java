package com.meldevo.beam.crashcap;

/**
 * One crash as it is sent to the CAP server (Cap2Utilities.sendCapCrashRequest).
 */
public class CrashReport {

    public String logs;
    public String userId;
    public String stackTrace;
    public String manufacturer;
    public String device;
    public String buildType;
    public int osVersion;
    public String osCodename;
    public int batteryLevel;
    public boolean isUserLoggedIn;
    public boolean isRooted;
    public boolean isRoaming;
}
