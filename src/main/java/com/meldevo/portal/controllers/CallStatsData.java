/*
 * Captures the figures of one ended call from an MMtel session, carries them between components as
 * a Bundle, and delivers the user's rating for that call. sendCallStats first stores the rating in
 * the call's history entry and then picks a delivery path from the "CallMgr.CallStats" config
 * value. Any value other than "1" sends the rating and five audio-problem flags straight through
 * OblafenController. A value of "1" builds an UploadAnalyticsTask for the form fields and a
 * SendCallStatsTask for the JSON report, then schedules the latter.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.os.Bundle;

import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.MMtelSession;

/**
 * The CallStats data model.
 */
public class CallStatsData {

    /**
     * Used for the content resolver in sendCallStats and handed on to UploadAnalyticsTask.
     */
    private final Context context;

    /**
     * Package-visible so SendCallStatsTask can read it when building its JSON; also the message id
     * used to find the call's history entry.
     */
    final String sessionId;

    final long duration;

    private final String remoteUri;

    final int endReason;

    final int errorCode;

    final int connectivityType;

    /**
     * Not final because it is set inside a try; it stays null when getVersionName throws, and
     * SendCallStatsTask then writes the text "null".
     */
    String version;

    /**
     * Raw statistic string from the session; it may be null, and it is copied into the JSON report
     * as is.
     */
    final String packetLossRatio;

    public CallStatsData(Context context, MMtelSession session) {
        this.context = context;

        // Fetch and save session call data-> these are the parameters that will be sent to the CAP and/or on stats URL:
        sessionId = session.getSessionId();
        duration = session.getDuration();
        remoteUri = session.getRemoteURI();
        endReason = session.getEndReason();
        errorCode = session.getResponseStatusCode();
        connectivityType = session.getCallConnectionType();
        packetLossRatio = session.getCallStatistic("A_PacketLossRatio");

        try {
            // A failure here is only printed, so a missing version never stops the stats from
            // being built.
            version = ClientLicensing.getVersionName(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the keys written by toBundle; a missing key yields the Bundle default, null for
     * strings and 0 for the numeric fields.
     */
    public CallStatsData(Context context, Bundle bundle) {
        this.context = context;

        sessionId = bundle.getString("sessionId");
        duration = bundle.getLong("duration");
        remoteUri = bundle.getString("remoteUri");
        endReason = bundle.getInt("endReason");
        errorCode = bundle.getInt("errorCode");
        connectivityType = bundle.getInt("connectivity");
        version = bundle.getString("version");
        packetLossRatio = bundle.getString("packetloss");
    }

    /**
     * Every key written here must match the names read by the Bundle constructor, or that field is
     * lost in the round trip.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("sessionId", sessionId);
        bundle.putLong("duration", duration);
        bundle.putString("remoteUri", remoteUri);

        bundle.putString("sessionId", sessionId);
        bundle.putInt("endReason", endReason);
        bundle.putInt("errorCode", errorCode);
        bundle.putInt("connectivity", connectivityType);
        bundle.putString("version", version);
        bundle.putString("packetloss", packetLossRatio);

        return bundle;
    }

    /**
     * On the direct path errorVector must hold at least five entries; a shorter or null array
     * throws inside the outer try, so no rating is sent.
     */
    public void sendCallStats(String rating, String comment, boolean[] errorVector) {
        String identity = OblafenController.getInstance().getLocalUserUri();
        // Looks up the call's entry by type, session id and local user, so a session with no
        // logged call yields null and the rating is not stored.
        HistoryEntry historyEntry = HistoryHandler.getEntryByTypeAndMsgId(context.getContentResolver(),
                HistoryEntry.TYPE_2, sessionId, identity);
        
        Log.log("SendCallStatsToCap: saveData: entry=", historyEntry, ", sessionId=", sessionId, ", duration=",
                duration);
        
        // Storing the rating is best effort: any Throwable is printed and sending still goes
        // ahead.
        if (historyEntry != null) {
	        try {
                // set the rating to the database
	            long timestamp = historyEntry.timestamp;
	            GregorianCalendar.getInstance().setTimeInMillis(timestamp);
	            
	            historyEntry.content6 = rating;
	            // update the history table
	            HistoryHandler.updateEntry(context.getContentResolver(), historyEntry);
	        } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        try {
            // This second lookup uses the message id without a type filter; its content4 later
            // decides the connection label in UploadAnalyticsTask.
            HistoryEntry historyEntry2 = HistoryHandler.getEntryByMsgId(context.getContentResolver(), sessionId,
                    OblafenController.getInstance().getLocalUserUri());

            String useAnalyticsUpload = OblafenController.getInstance().getConfig("CallMgr.CallStats");
            // Only the exact string "1" selects the upload path; null or any other value sends the
            // rating directly.
            boolean useCapFlag = "1".equals(useAnalyticsUpload);

            if (!useCapFlag) {
                // Send the rating directly
                String sid = sessionId;
                Map<String, String> audio_map = new HashMap<String, String>();
                // Flags go in a fixed order: noisy, choppy, disconnected, never established,
                // volume too low, each as "1" or "0".
                audio_map.put("noisy_audio", errorVector[0] ? "1" : "0");
                audio_map.put("choppy_audio", errorVector[1] ? "1" : "0");
                audio_map.put("call_disconnected", errorVector[2] ? "1" : "0");
                audio_map.put("call_never_established", errorVector[3] ? "1" : "0");
                audio_map.put("volume_was_too_low", errorVector[4] ? "1" : "0");
                OblafenController.sendCallRating(sid, rating, comment, audio_map);
            } else { // Send the call stats to the CAP:
                
                // 1) Prep the upload task, saving the entry
                UploadAnalyticsTask uploadAnalyticsTask = new UploadAnalyticsTask(context, historyEntry2, remoteUri,
                        duration, endReason, errorCode, connectivityType);
                
                // 2) Prep the task that sends CALL STATS, providing the upload task:
                SendCallStatsTask sendCallStatsTask = new SendCallStatsTask(this, rating, comment,
                        uploadAnalyticsTask, errorVector);

                // 3) Schedule the SEND CALL STATS task:
                TaskScheduler.schedule(sendCallStatsTask, 0);
            }
        } catch (Exception e1) {
            // A JSONException from building SendCallStatsTask or a bad errorVector ends up here;
            // nothing is sent in that case.
            e1.printStackTrace();
        }
    }
}
