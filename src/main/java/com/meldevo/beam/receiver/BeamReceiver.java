/*
 * Handles the app's own command broadcasts and drops any intent that UiCommons does not accept as
 * coming from this app. onReceive dispatches on the action string: start a video call, send a chat
 * message and open the chat screen, start a file or image transfer, accept or reject an incoming
 * video share, or refresh a contact's service capabilities. Most branches turn the phone number
 * extra into a SIP Uri through phoneNumberToUri, which BeamCallReceiver also uses when dialing.
 * Every branch runs inside one Throwable catch, so a failure in any action is only logged.
 */
package com.meldevo.beam.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.mmtel.AlreadyOnCallException;

public class BeamReceiver extends BroadcastReceiver {

    public final static String logTag = BeamReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!UiCommons.isIntentFromBeamApp(context, intent)){
            return;
        }
        try {
            Log.logToSinks(logTag, " onReceive: action: ", intent.getAction());
            String action = intent.getAction();
            // A null action makes equals throw here; the Throwable catch below absorbs it.
            if(action.equals("com.meldevo.beam.shutdown")) {
                BeamApp.shutdown();
            }
            else if(action.equals("com.meldevo.beam.video.call")){
                String phoneNumber = intent.getStringExtra("com.meldevo.beam.phone.number");
                // Both the video-call and add-video-share actions place a video call with call
                // type 1.
                placeCall(true, phoneNumber, 1);
            }
            else if(action.equals("com.meldevo.beam.start.im")){
                String text = intent.getStringExtra("com.meldevo.beam.text");
                Log.logToSinks(logTag, " onReceive: text  ", text);
                String phoneNumber = intent.getStringExtra("com.meldevo.beam.phone.number");
                // The plain phone number extra takes priority over the SIP number extra. The text
                // is sent first and the chat screen then opens for the same Uri, so a missing or
                // empty text just opens the chat.
                if(phoneNumber != null){
                    Log.logToSinks(logTag, " onReceive: phoneNumber ", phoneNumber);
                    try {
                        Uri uri = phoneNumberToUri(phoneNumber);
                        sendMessage(uri, text);
                        Intent imIntent = ChatActivity.buildChatIntent(context, uri, -1);
                        // A receiver's context is not an activity, so NEW_TASK is needed to start
                        // one; adding MULTIPLE_TASK creates a new task each time.
                        imIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        imIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        context.startActivity(imIntent);
                    }
                    catch(InvalidNumberException ex){
                        ex.printStackTrace();
                    }
                }
                else{
                    String sipPhoneNumber = intent.getStringExtra("com.meldevo.beam.sip.phone.number");
                    if(sipPhoneNumber != null){
                        Log.logToSinks(logTag, " onReceive: sipPhoneNumber ", sipPhoneNumber);
                        try {
                            // The SIP number extra is used as the Uri string as is, without the
                            // phone number formatting applied above.
                            Uri uri = new Uri(sipPhoneNumber);
                            sendMessage(uri, text);
                            Intent imIntent = ChatActivity.buildChatIntent(context, uri, -1);
                            imIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            imIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            context.startActivity(imIntent);
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            }
            else if(action.equals("com.meldevo.beam.video.add.video.share")){
                String phoneNumber = intent.getStringExtra("com.meldevo.beam.phone.number");
                placeCall(true, phoneNumber, 1);
            }
            else if(action.equals("com.meldevo.beam.file.transfer")) {
                String phoneNumber = intent.getStringExtra("com.meldevo.beam.phone.number");
                startFileTransfer(context, phoneNumber, false);
            }
            else if(action.equals("com.meldevo.beam.image.share")) {
                String phoneNumber = intent.getStringExtra("com.meldevo.beam.phone.number");
                startFileTransfer(context, phoneNumber, true);
            }
            else if(action.equals("com.meldevo.beam.videoshare.accept")) {
                acceptVideoShareRequest();
            }
            else if(action.equals("com.meldevo.beam.videoshare.reject")) {
                rejectVideoShareRequest();
            }
            else if(action.equals("com.meldevo.beam.voice.call.hold")) {
                // Hold is only logged; no call state changes.
                Log.logToSinks(logTag, " onReceive: action: ACTION_BEAM_VOICE_CALL_HOLD");
            }
            else if(action.equals("com.meldevo.beam.service.cap.refresh.action")) {
                refreshServiceCap(context, intent);
            }
        }
        catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Sends only non-empty text; send errors are logged and swallowed, so the caller still opens
     * the chat screen.
     */
    private void sendMessage(Uri remoteUri, String message){
        Log.logToSinks("BeamReceiver: sendMessage: remoteUri=", remoteUri, ", message=", message);
        if(message != null && message.length() > 0){
            try {
                OblafenController.getInstance().getRcsMessaging().sendMessage(remoteUri.getUriString(), message);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private void refreshServiceCap(Context context, Intent intent) {
        // The contact id extra defaults to -1, which is treated as absent; an id with no matching
        // contact is only logged.
        long nativeId = intent.getLongExtra("com.meldevo.beam.contact.id", -1L);
        Log.logToSinks(logTag, " ACTION_REFRESH_SERVICE_CAP:  look for native id:  ", String.valueOf(nativeId));
        if(nativeId != -1L) {
            Contact contact1 = ContactHelper.getContactById(context.getContentResolver(), nativeId);
            if(contact1 != null) {
                Log.logToSinks(logTag, " ACTION_REFRESH_SERVICE_CAP: contact has been found");
                ContactHelper.discoverCaps(context.getContentResolver(), contact1); // save the refreshed contact
            }
            else{
                Log.logToSinks(logTag, " ACTION_REFRESH_SERVICE_CAP: no contact found for id ", nativeId);
            }
        }
    }

    private void acceptVideoShareRequest() {
        Log.logToSinks( logTag, " acceptVideoShareRequest");
        // Opens the incoming video share on whichever activity is current, with mode 1.
        UiCommons.openIncomingVideoShare(ActivityTracker.getCurrentActivity(), 1);
    }

    private void rejectVideoShareRequest() {
        Log.logToSinks( logTag, " rejectVideoShareRequest");
        OblafenController.getInstance().getVideoShare().rejectIncoming();
    }

    /**
     * Formats the number into a SIP URI string through ContactHelper and wraps it in a Uri;
     * BeamCallReceiver.placeVoiceCall also relies on this.
     */
    public static Uri phoneNumberToUri(String phoneNumber) {
        Log.logToSinks(logTag, " phoneNumberToUri phoneNumber: ", phoneNumber);
        String uriString = ContactHelper.toSipUri(phoneNumber);
        Log.logToSinks(logTag, " phoneNumberToUri phoneNumber after formatting: ", uriString);
        return new Uri(uriString);
    }

    /**
     * Builds a one-recipient list for the transfer screen; imageShare is passed through so the
     * image-share action can be told apart from plain file transfer.
     */
    private void startFileTransfer(final Context context, String phoneNumber, boolean imageShare) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(phoneNumberToUri(phoneNumber));
        Intent intent = FileTransferActivity.createIntent(context, uris, 1, imageShare);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

    /**
     * Null or empty numbers return at once. Only a video path exists, so with placeVideoCall false
     * the number is formatted and nothing else happens. An invalid number shows a dialog on the
     * current activity, and an existing call notifies the tracker that this call was dismissed.
     */
    private void placeCall(boolean placeVideoCall, String numToCall, int callType) {
        Log.logToSinks(logTag, " placeCall type", callType, " Phone number : ", numToCall);
        if(numToCall == null || numToCall.length() == 0){
            return;
        }

        try {
            String dialUri = phoneNumberToUri(numToCall).getUriString();
            Log.logToSinks(logTag, " onReceive: dialString : ", numToCall, " dialUri: ", dialUri);
            if(dialUri != null && dialUri.length() != 0) {
                if (placeVideoCall) {
                    Log.logToSinks(logTag, " placeCall start video call!!");
                    startVideoCall(ActivityTracker.getCurrentActivity(), dialUri, callType);
                }
            }
        }
        catch(InvalidNumberException ex){
            ex.printStackTrace();
            UiCommons.showInvalidNumberDialog(ActivityTracker.getCurrentActivity(), false);
        }
        catch(AlreadyOnCallException ex){
            ex.printStackTrace();
            ActivityTracker.notifyCallDismissed();
        }
    }

    private void startVideoCall(Activity activity, String dialUri, int callType) throws AlreadyOnCallException {
        VideoCallActivity.showAndCreateSession(activity, dialUri, callType, true);
    }
}
