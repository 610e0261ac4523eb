/*
 * Builds CAP events as string maps and sends them through an OblafenClient, and manages the
 * startup and customer care capture files kept in the app cache directory. Each public sender
 * fills a map and passes it to sendCapRequest, which takes the client from OblafenController, or
 * to sendCapRequestFromService, which takes it from ServiceLocator for code running inside the
 * service process. Both check isCapDeactivated and whether the client is ready, and turn any
 * exception thrown by the send into false. The static flag IS_STARTUP_PCAP_STARTED is set by
 * startStartupPcapTimer and cleared by resetPcapFiles. The log sender zips whichever capture files
 * exist and sends the zip's path, and the two dialog helpers show the log prompt and its error as
 * overlay windows.
 */
package com.meldevo.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.oblafen.service.OblafenService;
import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.crashcap.CrashReport;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oblafen.OblafenClient;

/**
 * Static helpers for capture files and for the CAP events sent through the Oblafen client. Send
 * methods return false when the client is not ready or the send throws.
 */
public class Cap2Utilities {
    private static final String TAG = "Cap2Utilities";

    /**
     * Base names for the capture files; the ".sdump" and ".pcap" suffixes are appended in the
     * cache directory, and resetPcapFiles, deleteCustomerCarePcapFile and sendCapLogsRequest each
     * rebuild the same paths, so the names must stay in step across them.
     */
    public static final String STARTUP_PCAP_FILENAME = "startup";
    public static final String CUSTOMER_CARE_PCAP_FILENAME = "customer_care";
    /**
     * Mutable static flag: written true only by startStartupPcapTimer and false only by
     * resetPcapFiles within this class; the timer thread never changes it.
     */
    public static boolean IS_STARTUP_PCAP_STARTED = false;
    private static final boolean IS_ACTIVE = false;

    /**
     * Kinds of UX flow events; sendCapUXFlowRequest turns each constant into the event name string
     * that is sent.
     */
    public enum UX_FLOW_TYPE {
        SESSION_START, SESSION_END, ENTER_PAGE, LEAVE_PAGE, PAGE_ACTION, APP_BACKGROUND, APP_FOREGROUND
    }

    /**
     * Clears the startup flag and removes both startup files and both customer care files;
     * File.delete returns false for a missing file and the result is ignored, so a clean cache is
     * handled without error.
     */
    public static void resetPcapFiles(Context context) {
        Log.log("Cap2Utilities: resetPcapFiles");

        IS_STARTUP_PCAP_STARTED = false;

        File startupSdumpFile = new File(context.getCacheDir(), STARTUP_PCAP_FILENAME + ".sdump");
        startupSdumpFile.delete();

        File startupPcapFile = new File(context.getCacheDir(), STARTUP_PCAP_FILENAME + ".pcap");
        startupPcapFile.delete();

        deleteCustomerCarePcapFile(context);
    }

    /**
     * Removes only the customer care pair, leaving any startup captures in place.
     */
    public static void deleteCustomerCarePcapFile(Context context) {
        File customerCareSdumpFile = new File(context.getCacheDir(), CUSTOMER_CARE_PCAP_FILENAME + ".sdump");
        customerCareSdumpFile.delete();

        File customerCarePcapFile = new File(context.getCacheDir(), CUSTOMER_CARE_PCAP_FILENAME + ".pcap");
        customerCarePcapFile.delete();
    }

    /**
     * Schedules a STOP_PCAP intent to OblafenService 60000 ms (one minute) after this call. The
     * Timer thread is not cancelled and lives until it fires.
     */
    public static void startStartupPcapTimer(final Context context) {
        // The flag turns true when the timer is scheduled, not when it fires, and stays true after
        // the stop intent is sent until resetPcapFiles runs.
        IS_STARTUP_PCAP_STARTED = true;

        // Each call creates its own Timer and thread, so calling this twice schedules two stop
        // intents.
        Timer myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent stopPcapIntent = new Intent(context, OblafenService.class);
                // This action string is the only thing marking the intent as a stop request for
                // the service.
                stopPcapIntent.setAction("com.meldevo.logger.STOP_PCAP");
                // Runs on the timer's thread, using the context captured when the timer was
                // scheduled.
                context.startService(stopPcapIntent);
            }
        }, 60000);
    }


    /**
     * Always throws one of four unchecked exceptions, picked by truncating Math.random() * 4; it
     * never returns normally. For example 2.7 truncates to 2 and a RuntimeException is thrown.
     */
    public static void generateCrash() {
        // The value lies in [0, 4), so the int cast gives 0, 1, 2 or 3, each with about equal
        // chance; the final else covers 3.
        double random = Math.random() * 4;

        if (((int)random) == 0) {
            throw new NullPointerException("Attempt to invoke virtual method 'java.lang.String com.oblafen.service.controllers.OblafenController.getMyselfUri()' on a null object reference");
        } else if (((int)random) == 1) {
            throw new IllegalStateException("The content of the adapter has changed\n" +
                    "but ListView did not receive a notification. Make sure the content of\n" +
                    "your adapter is not modified from a background thread, but only from the\n" +
                    "UI thread.");
        } else if (((int)random) == 2) {
            throw new RuntimeException("Unable to instantiate activity ComponentInfo{com.verizon.onetalk.HomeActivity}: java.lang.ClassNotFoundException:");
        } else {
            throw new IndexOutOfBoundsException("Invalid index 3, size is 3");
        }
    }

    /**
     * Asks whether to send capture logs; Yes calls sendCapLogsRequest with the local user URI from
     * OblafenController and, when that returns false, dismisses and shows showSendCapLogsError; No
     * only dismisses.
     */
    public static void showSendCapLogs(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pns_title);
        builder.setMessage(R.string.pns_logs_description);
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Click handlers run on the UI thread, so zipping and sending happen synchronously
                // there before the dialog reacts.
                boolean succes = Cap2Utilities.sendCapLogsRequest(context, OblafenController.getInstance().getLocalUserUri());

                if (!succes) {
                    dialog.dismiss();
                    Cap2Utilities.showSendCapLogsError(context);
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        showAsOverlay(alertDialog);
    }

    /**
     * An overlay window type lets the dialog show from a non-activity context; the app needs
     * overlay permission for it.
     */
    private static void showAsOverlay(AlertDialog alertDialog) {
        // From API 26 the overlay type is TYPE_APPLICATION_OVERLAY; older releases do not have it,
        // so TYPE_SYSTEM_ALERT is used instead. The type is set before show so the window is added
        // with it.
        alertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }

    /**
     * Error notice with a single OK button, shown the same overlay way as the prompt.
     */
    public static void showSendCapLogsError(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pns_title);
        builder.setMessage(R.string.pns_logs_error_description);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        showAsOverlay(alertDialog);
    }

    /**
     * Only "Step" is put here; sendCapUXFlowRequest adds Timestamp (current millis as text) and
     * Session_id to this same map.
     */
    public static boolean sendUxFlowMapForAppBackgroundForeground(UX_FLOW_TYPE type, String sessionId, String step) {
        if (isCapDeactivated())
            return false;

        Map<String, String> values = new HashMap<>();

        values.put("Step", step);

        boolean success = sendCapUXFlowRequest(type, String.valueOf(System.currentTimeMillis()), sessionId, values);

        return success;
    }

    /**
     * Starts with an empty map, so the timestamp and session id are the only values sent.
     */
    public static boolean sendUxFlowMapForSessionStartEnd(UX_FLOW_TYPE type, String sessionId) {
        if (isCapDeactivated())
            return false;

        HashMap<String, String> values = new HashMap<String, String>();

        boolean success = sendCapUXFlowRequest(type, String.valueOf(System.currentTimeMillis()), sessionId, values);

        return success;
    }

    /**
     * Puts Page_name and Step; sendCapUXFlowRequest then adds Timestamp and Session_id.
     */
    public static boolean sendUxFlowMapForPageEnterLeave(UX_FLOW_TYPE type, String pageName, String step, String sessionId) {
        if (isCapDeactivated())
            return false;

        Map<String, String> values = new HashMap<String, String>();

        values.put("Page_name", pageName);
        values.put("Step", step);

        boolean success = sendCapUXFlowRequest(type, String.valueOf(System.currentTimeMillis()), sessionId, values);

        return success;
    }

    /**
     * Like the page enter and leave sender, plus an "Action" value.
     */
    public static boolean sendUxFlowMapForPageAction(UX_FLOW_TYPE type, String pageName, String action, String step, String sessionId) {
        if (isCapDeactivated())
            return false;

        Map<String, String> values = new HashMap<String, String>();

        values.put("Page_name", pageName);
        values.put("Step", step);
        values.put("Action", action);

        boolean success = sendCapUXFlowRequest(type, String.valueOf(System.currentTimeMillis()), sessionId, values);

        return success;
    }

    /**
     * Adds Timestamp and Session_id to the caller's map in place, maps the type to an event name
     * and sends it with the session id as event id. For example ENTER_PAGE with page "Home" and
     * step "1" sends event "enterPage" with Page_name, Step, Timestamp and Session_id. A null map
     * is replaced by a new one.
     */
    private static boolean sendCapUXFlowRequest(UX_FLOW_TYPE type, String timeStamp, String sessionId, Map<String, String> values) {
        if (isCapDeactivated())
            return false;

        if(values == null) {
            values = new HashMap<>();
        }

        values.put("Timestamp", timeStamp);
        values.put("Session_id", sessionId);

        // Every enum constant has a branch below, so the empty name is only sent when type is
        // null.
        String event = "";

        if(type == UX_FLOW_TYPE.SESSION_START)
            event = "sessionStart";
        else
        if(type == UX_FLOW_TYPE.SESSION_END)
            event = "sessionEnd";
        else
        if(type == UX_FLOW_TYPE.ENTER_PAGE)
            event = "enterPage";
        else
        if(type == UX_FLOW_TYPE.LEAVE_PAGE)
            event = "leavePage";
        else
        if(type == UX_FLOW_TYPE.PAGE_ACTION)
            event = "pageAction";
        else
        if(type == UX_FLOW_TYPE.APP_BACKGROUND)
            event = "appBackground";
        else
        if(type == UX_FLOW_TYPE.APP_FOREGROUND)
            event = "appForeground";

        // The session id goes out as the event id, so the timestamp travels only inside values.
        return sendCapRequest(event, sessionId, values);
    }

    /**
     * Adds, in order, the startup sdump, startup pcap, customer care sdump and customer care pcap
     * when each exists, zips them into a cache file and sends a "log" event whose event id is the
     * zip's absolute path. Part_id and Total are fixed at "1", so the logs go as one part. An
     * IOException while zipping returns false.
     */
    public static boolean sendCapLogsRequest(Context context, String userUri) {
        if (isCapDeactivated())
            return false;

        Map<String, String> values = new HashMap<>();

        values.put("Uri", userUri);
        values.put("Part_id", "1");
        values.put("Total", "1");

        List<String> files = new ArrayList<>();

        // startup dump
        File startupSdumpFile = new File(context.getCacheDir(), STARTUP_PCAP_FILENAME + ".sdump");
        boolean startupPcapFileExists = startupSdumpFile.exists();
        Log.log("Cap2Utilities: sendCapLogsRequest: startupPcapFileExists=" + startupPcapFileExists);
        if (startupPcapFileExists) {
            files.add(startupSdumpFile.getAbsolutePath());
        }

        // startup pcap
        File startupPcapFile = new File(context.getCacheDir(), STARTUP_PCAP_FILENAME + ".pcap");
        boolean startupPcapFileExists1 = startupPcapFile.exists();
        Log.log("Cap2Utilities: sendCapLogsRequest: startupPcapFileExists=" + startupPcapFileExists1);
        if (startupPcapFileExists1) {
            files.add(startupPcapFile.getAbsolutePath());
        }

        // customer care sdump
        File customerCareSdumpFile = new File(context.getCacheDir(), CUSTOMER_CARE_PCAP_FILENAME + ".sdump");
        if (customerCareSdumpFile.exists()) {
            files.add(customerCareSdumpFile.getAbsolutePath());
        }

        // customer care pcap
        File customerCarePcapFile = new File(context.getCacheDir(), CUSTOMER_CARE_PCAP_FILENAME + ".pcap");
        if (customerCarePcapFile.exists()) {
            files.add(customerCarePcapFile.getAbsolutePath());
        }

        // zip file
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The name is the ANDROID_ID, an underscore and the current millis; for example ID "abc"
        // at 12345 gives "abc_12345.zip", which is also sent as Stacktrace_id.
        String zipFilename = deviceId + "_" + System.currentTimeMillis() + ".zip";
        File zipFile = new File(context.getCacheDir(), zipFilename);

        values.put("Stacktrace_id", zipFilename);

        try {
            zip(files, zipFile);
            boolean success = sendCapRequest("log", zipFile.getAbsolutePath(), values);

            return success;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true when CAP is deactivated, where most senders return false. Language and
     * Os_locale both get Locale.getDefault().toString(), for example "en_US", and the current
     * millis is the event id.
     */
    public static boolean sendCapNewUserRequest() {
        if (isCapDeactivated())
            return true;

        Map<String, String> values = new HashMap<>();
        values.put("Model", Build.MODEL);
        values.put("Manufacturer", Build.MANUFACTURER);
        values.put("Language", Locale.getDefault().toString());
        values.put("Os_locale", Locale.getDefault().toString());

        // This goes through ServiceLocator, for use inside the service process, where
        // OblafenController may not be created.
        boolean success = sendCapRequestFromService("newDevice", String.valueOf(System.currentTimeMillis()), values);

        return success;
    }

    /**
     * Copies the crash report into string values, adding Log only when it is non-empty, and sends
     * a "crash" event keyed by the current millis; like the new device sender it returns true when
     * deactivated.
     */
    public static boolean sendCapCrashRequest(CrashReport crashReport) {
        if (isCapDeactivated())
            return true;

        Map<String, String> values = new HashMap<>();

        if (!TextUtils.isEmpty(crashReport.logs)) {
            values.put("Log", crashReport.logs);
        }
        values.put("Id", crashReport.userId);
        values.put("Stacktrace", crashReport.stackTrace);
        values.put("Manufacturer", crashReport.manufacturer);
        values.put("Device", crashReport.device);
        values.put("Type", crashReport.buildType);
        values.put("Os_version", String.valueOf(crashReport.osVersion));
        values.put("Os_name", crashReport.osCodename);
        values.put("Os", "Android");
        values.put("Battery_level", String.valueOf(crashReport.batteryLevel));
        values.put("Is_in_call", String.valueOf(crashReport.isUserLoggedIn));
        values.put("Is_wake_lock_held", String.valueOf(crashReport.isRooted));
        values.put("Roaming", String.valueOf(crashReport.isRoaming));

        boolean success = sendCapRequest("crash", String.valueOf(System.currentTimeMillis()), values);

        return success;
    }

    /**
     * A non-null brandedCriteria map is sent as it is, and rating and comment are then ignored;
     * otherwise Rating and an optional Comment are sent. The contact id is the event id.
     */
    public static boolean sendCapCallRatingRequest(String contactId, String rating, String comment, Map<String, String> brandedCriteria) {
        if (isCapDeactivated())
            return false;

        Map<String, String> values;

        if (brandedCriteria == null) {
            values = new HashMap<>();
            values.put("Rating", rating);
            if (!TextUtils.isEmpty(comment)) {
                values.put("Comment", comment);//only put this if a comment was entered.
            }
        } else {
            values = brandedCriteria;
        }

        boolean success = sendCapRequest("call", contactId, values);

        return success;
    }

    /**
     * Comment is put even when empty, unlike the call rating sender; the event id is null.
     */
    public static boolean sendCapFeedbackRequest(String rating, String comment) {
        if (isCapDeactivated())
            return false;

        Map<String, String> values = new HashMap<>();
        values.put("Rating", rating);
        values.put("Comment", comment);

        boolean success = sendCapRequest("feedback", null, values);

        return success;
    }

    /**
     * The platform goes under "Type" in a "referral" event with a null event id.
     */
    public static boolean sendCapReferralRequest(String platform) {
        if (isCapDeactivated())
            return false;

        Map<String, String> values = new HashMap<>();
        values.put("Type", platform);

        boolean success = sendCapRequest("referral", null, values);

        return success;
    }

    /**
     * Returns false without sending when isActive is false, so a sent Is_active is always "true".
     * The device id is the ANDROID_ID, and the client comes from OblafenController.
     */
    public static boolean sendActiveUser(Context context, String uri, boolean isActive) {
        if (isCapDeactivated() || isActive == false)
            return false;

        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, String> values = new HashMap<>();
        values.put("Is_active", String.valueOf(isActive));
        values.put("Uri", uri);
        values.put("Device_id", deviceId);

        boolean success = sendCapRequest("activity", null, values);

        return success;
    }

    /**
     * Same values as sendActiveUser, sent through ServiceLocator for use inside the service
     * process.
     */
    public static boolean sendActiveUserFromService(Context context, String uri, boolean isActive) {
        if (isCapDeactivated() || isActive == false)
            return false;

        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, String> values = new HashMap<>();
        values.put("Is_active", String.valueOf(isActive));
        values.put("Uri", uri);
        values.put("Device_id", deviceId);

        boolean success = sendCapRequestFromService("activity", null, values);

        return success;
    }

    /**
     * Sends only when OblafenController reports a created client; otherwise returns false and the
     * event is not kept for later. The log line prints every value before the send.
     */
    public static boolean sendCapRequest(String event, String eventId, Map<String, String> values) {
        if (isCapDeactivated())
            return false;

        boolean success = false;
        boolean isInitialized = OblafenController.isClientCreated();

        Log.logTagged(TAG, ": sendCapRequest: isInitialized=" + isInitialized + " event=" + event + " eventId=" + eventId + " values=" + values);

        if (isInitialized) {
            OblafenClient oblafenClient = OblafenController.getOblafenClient();

            try {
                success = oblafenClient.sendCapRequest(event, eventId, values);
            } catch (Exception e) {
                success = false;
            }
        }

        return success;
    }

    /**
     * Same as sendCapRequest, but readiness is ServiceLocator.initialized and the client comes
     * from ServiceLocator.
     */
    public static boolean sendCapRequestFromService(String event, String eventId, Map<String, String> values) {
        if (isCapDeactivated())
            return false;

        boolean success = false;
        boolean isInitialized = ServiceLocator.initialized;

        Log.logTagged(TAG, ": sendCapRequest: isInitialized=" + isInitialized + " event=" + event + " eventId=" + eventId + " values=" + values);

        if (isInitialized) {
            OblafenClient oblafenClient = ServiceLocator.getOblafenClient();

            try {
                success = oblafenClient.sendCapRequest(event, eventId, values);
            } catch (Exception e) {
                success = false;
            }
        }

        return success;
    }

    /**
     * Zip files method.
     */
    private static void zip(List<String> sourcePaths, File zipFile) throws IOException{
        // Writes each non-null path as one entry named by the text after its last '/', for example
        // ".../cache/startup.pcap" becomes "startup.pcap", so two paths with the same base name
        // would make putNextEntry throw ZipException for a duplicate entry.
        Log.logTagged(TAG, ": zipFilename = " + zipFile.getAbsolutePath());


        FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
        ZipOutputStream zipOutputStream = new ZipOutputStream(
                new BufferedOutputStream(fileOutputStream));

        /*
         2 KB buffer.
          */
        byte data[] = new byte[2048];

        for (String srcFile : sourcePaths)
        {
            Log.logTagged(TAG, "Compress: Adding:" + srcFile);
            // Null paths are skipped; a path whose file is missing makes FileInputStream throw
            // FileNotFoundException, which reaches the caller as an IOException.
            if (srcFile != null)
            {
                FileInputStream fileInputStream = new FileInputStream(
                        srcFile);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(
                        fileInputStream,
                        2048);

                ZipEntry zipEntry = new ZipEntry(
                        srcFile.substring(srcFile.lastIndexOf("/") + 1));
                zipOutputStream.putNextEntry(zipEntry);

                int count;

                // Each read returns up to 2048 bytes; exactly count bytes are written, and -1
                // marks the end of the file.
                while ((count = bufferedInputStream.read(data,
                                                         0,
                                                         2048)) != -1)
                {
                    zipOutputStream.write(data,
                                          0,
                                          count);
                }
                bufferedInputStream.close();
            }
        }
        // Closing writes the zip's central directory and closes the underlying file stream; the
        // zip is not readable before this.
        zipOutputStream.close();

    }

    /**
     * Returns false, so every isCapDeactivated guard in this class lets the send go ahead.
     */
    private static boolean isCapDeactivated()
    {
        return false;
    }
}
