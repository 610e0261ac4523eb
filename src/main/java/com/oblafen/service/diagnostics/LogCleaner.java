/*
 * Captures the device log with logcat into files in the app's logs folder, and deletes old
 * capture, trace and bug-report files there. The shared instance from getInstance must get init
 * first, which sets the context and logs folder that later calls use. initCapture prunes earlier
 * log files and picks a fresh file name, startCapture launches logcat writing to that name, and
 * stopCapture kills the process. getLogcatStatus reads RUNNING, PAUSED or STOPPED from the kept
 * Process, and startCapture uses that state to choose between overwriting the file and writing a
 * numbered continuation file.
 */
package com.oblafen.service.diagnostics;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.beam.UiCommons;
import com.meldevo.tool.FileUtils;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * This class allows to initialize and launch the log capture and to clean the log folder and
 * output files.
 */
public class LogCleaner {

    private static final String TAG = "LogTraceController";

    private Context context;
    private File logsFolder;
    private String customerCareLog = null;

    private static LogCleaner instance;

    public static LogCleaner getInstance() {
        if (instance == null) {
            instance = new LogCleaner();
        }
        return instance;
    }

    /**
     * Must run before initCapture or cleanLogTraceFiles, because both use the context or
     * logsFolder set here.
     */
    public void init(Context context) {
        Log.log(TAG, ": init");
        this.context = context;
        logsFolder = UiCommons.getLogsFolder(this.context);
        customerCareLog = getCustomerCareLogPath(this.context);
    }

    /**
     * Path of the current session's capture file; it is null until initCapture runs, and
     * startCapture will not start while it is empty.
     */
    private String logFile = null;
    public void initCapture(boolean cleanAll) {
        Log.log(TAG, ": initCapture: cleanAll=",cleanAll);
        // Delete older log files
        cleanLogTraceFiles(cleanAll, true);

        // Create the file name for this log session
        long currentTime = System.currentTimeMillis();
        // Gives names like summit_log_123.log, which the summit_log_ prefix test in
        // cleanLogTraceFiles matches later.
        logFile = logsFolder + "/summit_log_" + currentTime + ".log";
        Log.log(TAG, ": initCapture: mLogFile=", logFile);
    }

    /**
     * Handle to the logcat child process; null means it was never started or was stopped through
     * stopCapture.
     */
    private Process logcatProcess;

    public void startCapture() throws IOException {
        Log.log(TAG, ": startCapture");
        LogcatState logcatStatus = getInstance().getLogcatStatus();
        Log.log(TAG, ": startCapture: mLogcatProcessStatus=", logcatStatus);
        // RUNNING means the child has not exited, so a second logcat is never launched onto the
        // same file.
        if (logcatStatus == LogcatState.RUNNING) {
            Log.log(TAG, ": startCapture: not starting because already started");
        } else  {
            Log.log(TAG, ": startCapture: mLogFile=" + logFile);
            if (!TextUtils.isEmpty(logFile)) {
                FileUtils.checkFilePath(logFile);
                // STOPPED means capture was never run or was stopped explicitly, so any file left
                // at this name is removed and logcat starts it afresh.
                if (logcatStatus == LogcatState.STOPPED) {
                    File logcatFile = new File(logFile);
                    if (logcatFile.exists()) {
                        logcatFile.delete();
                        Log.log(TAG, ": startCapture: deleting previous file");
                    }
                } else if (logcatStatus == LogcatState.PAUSED) {
                    if (logFile.contains("@")) {
                        int versionFile = Character.getNumericValue(logFile.charAt(logFile.indexOf("@")+1));
                        versionFile = versionFile+1;
                        Log.log(TAG, ": startCapture: version of the file=", versionFile);
                        logFile = logFile.substring(0, logFile.indexOf("@"))+"@"+versionFile+".log";
                        Log.log(TAG, ": startCapture: mLogFile=", logFile);
                    } else {
                        logFile = logFile.substring(0, logFile.indexOf(".log"))+"@"+1+".log";
                        Log.log(TAG, ": startCapture: version of the file=", 1);
                        Log.log(TAG, ": startCapture: mLogFile=", logFile);
                    }
                }
                logcatProcess = new ProcessBuilder("logcat", "-f", logFile).start();
                Log.log(TAG, ": startCapture: started");
            } else {
                Log.log(TAG, ": startCapture: mLogFile is empty");
            }
        }
    }

    /**
     * Drops the handle after killing the process, so the next getLogcatStatus reports STOPPED and
     * a later startCapture overwrites the file rather than numbering a new one.
     */
    public void stopCapture() {
        Log.log(TAG, ": stopCapture");
        if (logcatProcess != null) {
        	logcatProcess.destroy();
        	logcatProcess = null;
        }
        Log.log(TAG, ": stopCapture: stopped");
    }

    /**
     * Prunes files whose names start with summit_log_ (isLog true) or summit_trace_ (isLog false);
     * other files are left alone. With cleanAll every match is deleted; otherwise each match goes
     * to deleteOlderFile along with the newest file kept so far, which file1 carries across
     * iterations.
     */
    public void cleanLogTraceFiles(boolean cleanAll, boolean isLog) {
        File logsTraceFolder = UiCommons.getLogsFolder(context);
        Log.log(TAG, ": cleanLogTraceFiles: cleanAll=",cleanAll, " isLog=",isLog);
        // Delete saved log/trace files in the logs folder
        if (logsTraceFolder.exists()) {
            File[] files = logsTraceFolder.listFiles();
            if (files != null) {
                Log.log(TAG, ": cleanLogTraceFiles: files.length=", files.length);
                File file1 = null;
                for (int i=0; i<files.length; i++) {
                    File file0 = files[i];
                    Log.log(TAG, ": cleanLogTraceFiles: files name=", file0.getAbsolutePath());
                    //delete files corresponding to log or trace
                    if ((!isLog && file0.getName().startsWith("summit_trace_")) || (isLog && file0.getName().startsWith("summit_log_"))) {
                        File newestFile = deleteOlderFile(cleanAll, file0, file1);
                        // A null result means the current file was deleted or kept as part of the
                        // same session, so the previous newest file stays the reference.
                        if (newestFile != null) {
                            file1 = newestFile;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the file that becomes the new reference, or null to keep the caller's current one;
     * with file1 null and cleanAll false, file0 is returned untouched.
     */
    private File deleteOlderFile (boolean cleanAll, File file0, File file1) {
        Log.log(TAG, ": deleteOlderFile: currentFile=", file0, " currentNewestFile=", file1);
        File newNewestFile = file0;
        File fileToDelete = null;
        //If user wants to delete all logcat/traces files
        if (cleanAll) {
            file0.delete();
            Log.log(TAG, ": deleteOlderFile: file deleted");
            newNewestFile = null;
        } else {
            if(file1 != null) {
                //if currentFile and currentNewestFile has the same timestamp (logfile started, then paused then resumed)
                if (file0.getName().startsWith(file1.getName().replace(".log", ""))) {
                    Log.log(TAG, ": deleteOlderFile: same timestamp logfile (paused/resumed)");
                    newNewestFile = null;
                } else {
                    Date dateFile0 = new Date(file0.lastModified());
                    Date dateFile1 = new Date(file1.lastModified());
                    Log.log(TAG, ": deleteOlderFile: file0LastMod=", dateFile0.getTime());
                    Log.log(TAG, ": deleteOlderFile: file1LastMod=", dateFile1.getTime());

                    // If the current file is older, it is deleted and the reference stays; on
                    // equal or later times the old reference is deleted and file0 takes its place.
                    if (dateFile0.getTime()<dateFile1.getTime()) {
                        Log.log(TAG, ": deleteOlderFile: currentFile to delete");
                        fileToDelete = file0;
                        newNewestFile = null;
                    } else if (dateFile0.getTime() >= dateFile1.getTime()) {
                        Log.log(TAG, ": deleteOlderFile: file2 to delete");
                        fileToDelete = file1;
                    } else {
                        newNewestFile = null;
                    }
                }
            }
            if (fileToDelete != null) {
                Log.log(TAG, ": deleteOlderFile: fileToDelete=", fileToDelete);
                fileToDelete.delete();
                Log.log(TAG, ": deleteOlderFile: file deleted");
            }
        }
        Log.log(TAG, ": deleteOlderFile: newNewestFile=", newNewestFile);
        return newNewestFile;
    }

    /**
     * Unlike cleanLogTraceFiles, deletes every log, trace and summit_bug_report_ file at once,
     * with no age check, using whichever context is passed in.
     */
    public static void deleteLogTraceReportFiles(Context ctx) {
        File logsTraceFolder = UiCommons.getLogsFolder(ctx);
        Log.log(TAG, ": deleteLogTraceReportFiles: logsTraceFolder=", logsTraceFolder);
        if (logsTraceFolder.exists()) {
            File[] files=logsTraceFolder.listFiles();
            Log.log(TAG, ": deleteLogTraceReportFiles: files.length=", files.length);
            for (int i=0; i<files.length; i++) {
                File file = files[i];
                Log.log(TAG, ": deleteLogTraceReportFiles: file name=", file.getAbsolutePath());
                if(file.getName().startsWith("summit_trace_") || file.getName().startsWith("summit_log_") || file.getName().startsWith("summit_bug_report_")){
                    file.delete();
                    Log.log(TAG, ": deleteLogTraceReportFiles: file deleted");
                }
            }
        }

    }

    protected String folderPath;

    public String getPcapFilename() {
        return folderPath;
    }

    public void setPcapFilename(String folderPath) {
        this.folderPath = folderPath;
    }

    /**
     * Builds summit_trace_<millis>.sdump in the logs folder, a name that cleanLogTraceFiles (isLog
     * false) and deleteLogTraceReportFiles both match.
     */
    public static String newTraceFilePath(Context ctx) {
    	File f = UiCommons.getLogsFolder(ctx);
    	return f.getAbsolutePath() + "/" + "summit_trace_" + System.currentTimeMillis() + getDumpExtension();
    }
    
    /**
     * Lives in the cache directory, outside the logs folder, so none of the cleanup methods here
     * remove it.
     */
    public static String getCustomerCareLogPath(Context context) {
        return new File(context.getCacheDir(), "customer_care.log").getAbsolutePath();
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the child still runs, so getting
     * a value back means logcat ended on its own (PAUSED).
     */
    public LogcatState getLogcatStatus() {
        if (logcatProcess != null) {
            try {
                logcatProcess.exitValue();
                Log.log(TAG, ": getLogcatProcessStatus: PAUSED");
                return LogcatState.PAUSED;
            } catch (IllegalThreadStateException e) {
                Log.log(TAG, ": getLogcatProcessStatus: RUNNING");
                return LogcatState.RUNNING;
            }
        }
        Log.log(TAG, ": getLogcatProcessStatus: STOPPED (mLogcatProc=null)");
        return LogcatState.STOPPED;
    }
    
    private static String getDumpExtension() {
        return ".sdump";
    }
}
