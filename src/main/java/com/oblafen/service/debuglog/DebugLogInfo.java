package com.oblafen.service.debuglog;

/**
 * A debug log to upload: where the logs lie, which files go, and the title and text sent with
 * them.
 */
public class DebugLogInfo {

    public String fileLocation;

    public String logDirectory;

    public String phoneNumber;

    public String[] logFiles;

    public boolean attachLogs;

    public String title;

    public String description;
}
