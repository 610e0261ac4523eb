/*
 * Sends one call's rating and statistics as a JSON report to the CAP. The constructor builds a
 * "call_info" object (product, version, revision, user) and an "info" object (rating, comment,
 * device, call figures and the five problem flags). doRun runs later on the scheduler: it takes
 * form fields from the UploadAnalyticsTask without contact data and posts them, the JSON and a log
 * file path in one blocking call.
 */
package com.meldevo.portal.controllers;

import android.os.Build;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.HashMap;

import oblafen.Uri;
import oblafen.config.StackConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that sends the call stats to the CAP.
 */
class SendCallStatsTask extends RunnableTask {

    final CallStatsData callStats;

    private final UploadAnalyticsTask uploadTask;

    private final JSONObject jsonDocument;

    private final String jsonString;

    /**
     * The JSON is built once here, so device details and call figures are taken at construction,
     * not when the task runs.
     */
    public SendCallStatsTask(CallStatsData data, String rating, String comment, final UploadAnalyticsTask uploadTask, boolean[] errors) throws JSONException {
        super();
        this.callStats = data;
        this.uploadTask = uploadTask;

        String localSystemId = OblafenController.getInstance().getLocalUserUri();
        String androidVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String model = android.os.Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        StackConfig stackConfig = BeamApp.getOblafenConfig();

        jsonDocument = new JSONObject();
        JSONObject call_infoObj = new JSONObject();
        JSONObject infoObj = new JSONObject();

        call_infoObj.put("product", stackConfig.productName);
        // A null version is written as the text "null" rather than a JSON null.
        call_infoObj.put("product_version", data.version == null ? "null" : data.version);
        call_infoObj.put("product_revision", stackConfig.productRevision);
        // Only the username part of the local user URI is reported.
        call_infoObj.put("user_id", new Uri(localSystemId).getUsername());
        jsonDocument.put("call_info", call_infoObj);

        infoObj.put("rating", rating);
        infoObj.put("duration", data.duration);
        infoObj.put("model", model);
        infoObj.put("manufacturer", manufacturer);
        infoObj.put("android_version", androidVersion);
        infoObj.put("comment", comment);
        infoObj.put("packet_loss_ratio", data.packetLossRatio);

        // With a null array all five flag keys are left out; a non-null array must have at least
        // five entries.
        if (errors != null) {
            if (errors[0]) {
                infoObj.put("noisy_audio", true);
            } else {
                infoObj.put("noisy_audio", false);
            }
            if (errors[1]) {
                infoObj.put("choppy_audio", true);
            } else {
                infoObj.put("choppy_audio", false);
            }
            if (errors[2]) {
                infoObj.put("call_disconnected", true);
            } else {
                infoObj.put("call_disconnected", false);
            }
            if (errors[3]) {
                infoObj.put("call_never_established", true);
            } else {
                infoObj.put("call_never_established", false);
            }
            if (errors[4]) {
                infoObj.put("volume_was_too_low", true);
            } else {
                infoObj.put("volume_was_too_low", false);
            }
        }

        if (data.sessionId != null)
            infoObj.put("call_id", data.sessionId);
        // A connectivity type of 1 maps to "wifi" and every other value, including 0, to "mobile
        // data"; the raw number is still sent as connectivity_type.
        if (data.connectivityType == 1) {
            infoObj.put("connectivity", "wifi");
        } else {
            infoObj.put("connectivity", "mobile data");
        }

        infoObj.put("connectivity_type", data.connectivityType);
        infoObj.put("end_reason", data.endReason);
        // A code of -1 leaves the key out; for example 486 is sent as "error_code": 486.
        if (data.errorCode != -1) {
            infoObj.put("error_code", data.errorCode);
        }
        jsonDocument.put("info", infoObj);

        jsonString = jsonDocument.toString();

        Log.logToSinks("SendCallStatsToCap: jsonDocument = ", jsonString);
    }

    @Override
    public void doRun() {
        // Passing false leaves out uri, name and email; the timestamp in these fields is taken
        // now, at run time.
        HashMap<String, String> hashMap = uploadTask.buildParams(false);

        Log.logToSinks("SendCallStatsToCap: doRun : jsonObj.toString() = ", jsonDocument.toString());

        // File names differ between runs because they come from the current time in milliseconds.
        String fileName = "call_" + System.currentTimeMillis();

        // Blocking upload to the CAP
        boolean success = CapUrlProvider.postCallRatingAndAnalytics(CapUrlProvider.getCapBaseUrl(ActivityTracker.getContext(),
                OblafenController.getOblafenClient()), hashMap, jsonDocument, fileName,
                "/sdcard/call_stats.log");

        Log.logToSinks("SendCallStatsToCap: doRun : upload to cap success=", success);
    }
}
