/*
 * Collects one call's details and device data at construction and, when run, posts them as a
 * multipart form with a log file attached. doRun calls postData, which builds the fields with
 * contact data and passes them to postReport. postReport writes one form part per field, then the
 * file part, then the closing boundary, and logs the reply. buildParams is also called by
 * SendCallStatsTask to get the same fields without contact data.
 */
package com.meldevo.portal.controllers;

import android.content.ContentResolver;
import android.content.Context;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

/**
 * Task that uploads the call analytics as a multipart form.
 */
@Deprecated
class UploadAnalyticsTask extends RunnableTask {

    private final String remoteUri;

    private String connectionType;

    private final String device;

    private final String identity;

    private final String callLength;

    private final String videoResolution;

    private final String email;

    private final String filename;

    /**
     * Stays null when the contact lookup throws or finds nothing; contactName is then empty.
     */
    private Contact contact;

    private String contactName;

    private final HistoryEntry historyEntry;

    UploadAnalyticsTask(Context context, HistoryEntry entry, String remoteUri, long duration, int endReason, int errorCode, int connectivityType) {
        Log.log("CallAnalyticsUpload: UploadAnalyticsCapTask: entry=", entry, ", remoteUri=", remoteUri);

        this.remoteUri = remoteUri;
        historyEntry = entry;

        // A null entry or any content4 other than "0" gives "mobile".
        if (entry != null && String.valueOf(0).equals(entry.content4)) {
            connectionType = "wifi";
        } else {
            connectionType = "mobile";
        }

        // This local shadows the field and is copied into it after the lookup.
        String contactName = "";
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri contactUri = new Uri(remoteUri, (String) null);
            contact = ContactHelper.getContactByAndroidUri(contentResolver, contactUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (contact == null) {
            contactName = "";
        } else {
            contactName = contact.displayName;
        }

        this.contactName = contactName;
        device = android.os.Build.MANUFACTURER + " " +
                android.os.Build.MODEL + " (" + android.os.Build.DEVICE + ")";

        // The first digit of the millisecond time is dropped, e.g. 1234567890123 becomes
        // "234567890123.csv".
        filename = String.valueOf(System.currentTimeMillis())
                .substring(1) + ".csv";

        identity = OblafenController.getInstance().getLocalUserUri();
        callLength = String.valueOf(duration);

        // Expects a width and height, e.g. {640, 480} gives "640x480".
        int[] videoSize = OblafenController.getPreferredVideoResolution(context);
        videoResolution = String.valueOf(videoSize[0]) + "x" + String.valueOf(videoSize[1]);

        email = "";
    }

    @Override
    public void doRun() {
        try {
            postData();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Contact fields are added only when addContactInfo is true; codec entries are fixed values.
     */
    public HashMap<String, String> buildParams(boolean addContactInfo) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Action", "post");
        hashMap.put("Audio_RecvCodec", "");
        hashMap.put("Audio_SendCodec", "");
        hashMap.put("connection", connectionType);
        hashMap.put("device", device);
        hashMap.put("filename", filename);
        hashMap.put("identity", identity);
        hashMap.put("length", callLength);
        if (addContactInfo) {
            hashMap.put("uri", remoteUri);
            hashMap.put("name", contactName);
            hashMap.put("email", email);
        }

        // timestamp in seconds
        hashMap.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000L)));
        hashMap.put("Video_RecvCodec", "H264/90000");
        hashMap.put("Video_RecvResolution", "");
        hashMap.put("Video_SendCodec", "H264/90000");
        hashMap.put("Video_SendH264Level", "");
        hashMap.put("Video_SendResolution", videoResolution);

        return hashMap;
    }

    private void postData() throws IOException {
        String logFilePath = "/sdcard/call_stats.log";

        Log.log("CallAnalyticsUpload: postData: entry=", historyEntry);

        final String sUrl = "https://ios.provider.example/statistics/";

        // Contact data is included here, unlike the fields SendCallStatsTask sends.
        HashMap<String, String> hashMap = buildParams(true);
        postReport(sUrl, hashMap, "call", logFilePath);
    }

    public void postReport(String sUrl, Map<String, String> postParams, String fileName, String logFileName) throws
            IOException {
        Log.log("POST: postReport: urlString=" + sUrl);

        URL url = new URL(sUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");

        // Each part starts with "--" plus this boundary and the body ends with "--boundary--".
        String boundary = "*****MyMultiPartBoundary";
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

        connection.connect();
        DataOutputStream request = new DataOutputStream(connection.getOutputStream());

        // HashMap iteration order is unspecified, so the order of fields in the body can vary.
        for (String paramKey : postParams.keySet()) {
            writeFormField(request, boundary, paramKey, postParams.get(paramKey));
        }

        // Sent under the form name "call" with fileName as its file name; logFileName is the path
        // that is read.
        writeFilePart(request, boundary, "call", fileName, logFileName);

        request.writeBytes("--");
        request.writeBytes(boundary);
        request.writeBytes("--");
        request.flush();
        request.close();

        DataInputStream in = new DataInputStream(connection.getInputStream());
        byte[] buf = new byte[1024];
        // Only the first 1024 bytes of the reply are read for logging; an empty reply gives -1 and
        // a null result.
        int readLen = in.read(buf, 0, 1024);
        in.close();
        int statusCode = connection.getResponseCode();
        String result = null;
        if (readLen > 0) {
            result = new String(buf, 0, readLen);
        }

        Log.log("POST: postReport: status code = " + statusCode);
        Log.log("POST: postReport: response = " + result);
    }

    /**
     * The file is written after the form fields, so a missing file throws partway through the body
     * and the closing boundary is never written.
     */
    private void writeFilePart(DataOutputStream request, String boundary, String key, String fileName, String path) throws IOException {
        request.writeBytes("--");
        request.writeBytes(boundary);
        request.writeBytes("\r\n");
        request.writeBytes("Content-Disposition: form-data;name=\"");
        request.writeBytes(key);
        request.writeBytes("\"; filename=\"" + fileName + "\"");
        request.writeBytes("\r\n");
        request.writeBytes("\r\n");
        FileInputStream fis = new FileInputStream(path);
        byte[] buf = new byte[5 * 1024];
        int count = 0;
        // Copies in 5 KB chunks until read returns -1; zero-length reads write nothing.
        while (count > -1) {
            count = fis.read(buf);
            if (count <= 0) {
                continue;
            }
            request.write(buf, 0, count);
        }

        fis.close();
        request.writeBytes("\r\n");
    }

    private void writeFormField(DataOutputStream request, String boundary, String name, String value) throws IOException {
        request.writeBytes("--");
        request.writeBytes(boundary);
        request.writeBytes("\r\n");
        request.writeBytes("Content-Disposition: form-data;name=\"");
        request.writeBytes(name);
        request.writeBytes("\"");
        request.writeBytes("\r\n");
        request.writeBytes("\r\n");

        // A null field value goes out as the text "null".
        if (value == null) {
            value = "null";
        }

        request.writeBytes(value);
        request.writeBytes("\r\n");
    }
}
