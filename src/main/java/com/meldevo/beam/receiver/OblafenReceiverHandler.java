/*
 * Routes service broadcasts to UI reactions: incoming calls, chat and file-transfer notifications,
 * missed calls, provisioning, end-user dialogs and screen refreshes. onReceive handles the two
 * end-user message actions at once. It posts every other action to the application handler when
 * the service is connected, and otherwise queues the intent until processQueuedIntents replays it.
 * dispatchAction matches the action string to a handler method, which reads intent extras and
 * often calls one of the public on... methods, which subclasses can override. These consult
 * ActivityTracker for the current activity, foreground state and screen state to choose between
 * updating the open screen, posting a notification or launching an activity, and they share the
 * static pendingNotifications map and refresh the launcher badge.
 */
package com.meldevo.beam.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meldevo.beam.AlertActivity;
import com.meldevo.beam.AllowRoamingDialogActivity;
import com.meldevo.beam.BeamDialogActivity;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.DialerNativeOverlayActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.IncomingCallWhileOnCSActivity;
import com.meldevo.beam.IncomingFileTransferActivity;
import com.meldevo.beam.IncomingFileTransferSimpleActivity;
import com.meldevo.beam.IncomingSecondaryCallActivity;
import com.meldevo.beam.IncomingVideoOverVowifiActivity;
import com.meldevo.beam.IncomingVideoShareActivity;
import com.meldevo.beam.IncomingVoiceCallActivity;
import com.meldevo.beam.OtaAccessDialogActivity;
import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.UserAgreementActivity;
import com.meldevo.beam.UserAgreementConfirmationActivity;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.VideoShareActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.database.MuteNotificationDatabase;
import com.meldevo.beam.history.CallLogLoader;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityHost;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.tool.Cap2Utilities;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.HashMap;
import java.util.Vector;

import me.leolin.shortcutbadger.ShortcutBadger;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.Uri;
import oblafen.config.StackConfig;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferService;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.MMtelSession;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.utils.ClientVersion;

/**
 * Handler to handle broadcast intent with "com.oblafen.service." action prefix.
 */
public class OblafenReceiverHandler {

    /**
     * Holds intents that arrive while the service is not connected, or while no application
     * handler exists, in arrival order until processQueuedIntents drains them. Vector's
     * synchronized methods keep each single add, toArray and clear call consistent across threads.
     */
    private final Vector<Intent> queuedIntents = new Vector<Intent>(5);

    /**
     * New intent.
     */
    public void onReceive(final Context context, final Intent intent) {

        // Starts true so that any action that is neither handled at once nor posted falls through
        // to the queue at the end.
        boolean queue = true;
        final String action = intent.getAction();

        // End-user message and confirmation actions are handled synchronously even when the
        // service is disconnected, so they never wait in the queue. Because equalsIgnoreCase
        // compares whole strings, the "1.2" action cannot be caught by this first branch.
        if (action.equalsIgnoreCase("com.oblafen.service.END_USER_MESSAGE")) {
            handleUserAgreement(context, intent);
            queue = false;
        } else if (action.equalsIgnoreCase("com.oblafen.service.END_USER_MESSAGE1.2")) {
            handleEndUserConfirmation(context, intent);
            queue = false;
        } else if (BeamApp.getInstance().isOblafenServiceConnected()) {
            final BeamApp app = BeamApp.getInstance();
            if (app != null) {
                final Handler h = app.getHandler();
                if (h != null) {
                    h.post(new Runnable() {
                        public void run() {
                            dispatchAction(context, intent);
                        }
                    });
                    queue = false;
                }
            }
        }

        // Reached by actions that need the service while it is disconnected, or when no handler
        // could take the post.
        if (queue) {
            Log.logToSinks("OblafenReceiverHandler: onReceive: queueing action=", action);
            queuedIntents.add(intent);
        }
    }

    /**
     * Replays queued intents in arrival order on the caller's own thread, without posting to the
     * handler.
     */
    public void processQueuedIntents(Context context) {
        Log.logToSinks("OblafenReceiverHandler: processQueuedIntents");
        // The queue is copied to an array and then cleared before dispatching, so anything
        // onReceive queues during the replay stays for the next call.
        Intent[] intents = queuedIntents.toArray(new Intent[queuedIntents.size()]);
        queuedIntents.clear();
        for (Intent intent : intents) {
            // An exception from one intent is printed and does not stop the remaining intents from
            // being dispatched.
            try {
                dispatchAction(context, intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on the application handler thread for posted intents, or on the caller's thread during
     * a queue replay. Any Throwable thrown by a handler is printed and swallowed here, so one bad
     * intent cannot break the posting handler or the replay loop.
     */
    void dispatchAction(Context context, Intent intent) {

        final String action = intent.getAction();

        Log.logToSinks("OblafenReceiverHandler: onReceive: action=", action);

        try {
            // The earlier actions are matched case-insensitively, while the later ones use equals,
            // so those later action strings must match case exactly.
            if (action.equalsIgnoreCase("com.oblafen.service.mmtel.INCOMING_VOICE_CALL")) {
                Log.logToSinks("OblafenReceiverHandler: action == ACTION_INCOMING_VOICE_CALL");
                handleIncomingVoiceCall(context, intent);
            } else if (action.equalsIgnoreCase("com.oblafen.service.mmtel.INCOMING_VIDEO_CALL")) {
                Log.logToSinks("OblafenReceiverHandler: action == ACTION_INCOMING_VIDEO_CALL");
                handleIncomingVideoCall(context, intent);
            } else if (action.equalsIgnoreCase("com.oblafen.service.history.NEW_HISTORY_ENTRY")) {
                handleNewHistoryEntry(context, intent);
            } else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_FT_SESSION")) {
                handleIncomingFtSession(context, intent);
            } else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_IM_SESSION")) {
                handleIncomingImSession(context, intent);
            } else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_VIDEO_SHARE")) {
                handleVideoShareState(context, intent);
            } else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_VOICEMAIL_INDICATOR")) {
                handleVoicemailIndicator(context, intent);
            } else if (action.equalsIgnoreCase("com.oblafen.service.ASYNC_ERROR")) {
                handleAsyncError(context, intent);
            } else if (action.equals("com.oblafen.service.im.GROUP_IM_SESSION_ENDED")) {
                handleGroupImSessionEnded(context, intent);
            } else if (action.equals("com.oblafen.service.provision.INCOMING_PROVISION")) {
                handleProvision(context, intent);
            } else if (action.equals("com.oblafen.service.im.INCOMING_GROUP_CHAT")) {
                handleIncomingGroupChat(context, intent);
            } else if ("com.oblafen.service.mmtel.BACK_TO_INCOMING_CALL".equals(action)) {
                handleBackToIncomingCall(context, intent);
            } else if ("com.oblafen.service.mmtel.BACK_TO_CALL".equals(action)) {
                handleBackToCall(context, intent);
            } else if ("com.oblafen.service.im.OUTGOING_FT_COMPLETED".equals(action)) {
                handleOutgoingFtCompleted(context, intent);
            } else if ("com.oblafen.service.im.INCOMING_FT_COMPLETED".equals(action)) {
                handleIncomingFtCompleted(context, intent);
            } else if ("com.oblafen.service.im.ACTION_OUTGOING_IM_FAILED".equals(action)) {
                handleOutgoingImFailed(context, intent);
            } else if (action.equalsIgnoreCase("ACTION_MEDIA_BUTTON_SHORT_PRESS")) {
                handleMediaButtonReceived(context, intent);
            } else if (action.equalsIgnoreCase("com.meldevo.beam.UNREGISTER_REG_INFO")) {
                handleRegInfoReceived(context, intent);
            } else if (action.equalsIgnoreCase("com.meldevo.beam.ACTION_CALL_CONTINUITY")) {
                handleCallContinuityReceived(context, intent);
            } else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_SEND_CAPS_LOG")) {
                sendCapsLog(context);
            }
            // Refresh actions are matched in a second chain that runs after the handler chain
            // above, so every action string is checked against both chains.
            if (action.equalsIgnoreCase("com.oblafen.service.ACTION_REFRESH_CHAT_HISTORY")) {
                refreshChatHistory(context);
            } else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_REFRESH_CALL_HISTORY")) {
                refreshCallHistory(context);
            } else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_REFRESH_MESSAGE_SYNC_BANNER")) {
                refreshMessageSyncBanner(context);
            } else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_REFRESH_CALL_SYNC_BANNER")) {
                refreshCallSyncBanner(context);
            } else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_REFRESH_CHAT_VIEW_IMAP")) {
                refreshChatViewImap(context);
            } else {
                Log.logToSinks("OblafenReceiverHandler: action == unknown");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only a HomeActivityPager that is the current activity is refreshed. With no current
     * activity, or with any other screen on top, nothing happens and the request is not remembered
     * for later.
     */
    private void refreshChatHistory(Context context) {

        if (ActivityTracker.getCurrentActivity() != null) {
            if (ActivityTracker.getCurrentActivity() instanceof HomeActivityPager) {
                ((HomeActivityPager) ActivityTracker.getCurrentActivity()).refreshChatHistoryScreen();
            }
        }

    }

    /**
     * Follows the same pattern as refreshChatHistory, but the call-history action refreshes the
     * pager's keypad screen instead.
     */
    private void refreshCallHistory(Context context) {

        if (ActivityTracker.getCurrentActivity() != null) {
            if (ActivityTracker.getCurrentActivity() instanceof HomeActivityPager) {
                ((HomeActivityPager) ActivityTracker.getCurrentActivity()).refreshKeypadScreen();
            }
        }

    }

    /**
     * Refreshes the message sync banner only while HomeActivityPager is the current activity.
     */
    private void refreshMessageSyncBanner(Context context) {
        if (ActivityTracker.getCurrentActivity() != null) {
            if (ActivityTracker.getCurrentActivity() instanceof HomeActivityPager) {
                ((HomeActivityPager) ActivityTracker.getCurrentActivity()).refreshMessageSyncBanner();
            }
        }

    }

    /**
     * Refreshes the call sync banner only while HomeActivityPager is the current activity.
     */
    private void refreshCallSyncBanner(Context context) {
        if (ActivityTracker.getCurrentActivity() != null) {
            if (ActivityTracker.getCurrentActivity() instanceof HomeActivityPager) {
                ((HomeActivityPager) ActivityTracker.getCurrentActivity()).refreshCallSyncBanner();
            }
        }
    }


    /**
     * Asks an open ChatActivity to reload its history; any other current screen ignores the
     * action.
     */
    private void refreshChatViewImap(Context context) {

        if (ActivityTracker.getCurrentActivity() != null) {
            if (ActivityTracker.getCurrentActivity() instanceof ChatActivity) {
                ((ChatActivity) ActivityTracker.getCurrentActivity()).requestHistoryRefresh();
            }
        }

    }

    /**
     * Handles a short press of a media button. With a ringing call the press answers it: a voice
     * call, with video media type 0, is placed as an HD call to the caller's remote URI, and a
     * video call opens the video call screen for transfer. Without a ringing call, but with
     * isRinging true, the press hangs up the foreground call instead.
     */
    private void handleMediaButtonReceived(Context context, Intent intent) {

        Log.log("OblafenReceiverHandler: handleMediaButtonReceived");

        if (VoiceCallHandler.getInstance().getRingingCall2() != null) {

            MMtelSession ringingCall = VoiceCallHandler.getInstance().getRingingCall2();
            SoundEffectController.getInstance().stopSound(-100);

            if (ringingCall.getVideoMediaType() == 0) {
                //We have an incoming voice call

                //Answer by just starting a call
                TaskScheduler.schedule(new Runnable() {

                    public void run() {
                    }
                }, 0);

                // The ringing call's remote URI becomes the destination, so answering works by
                // placing a call to the same party.
                String destination = ringingCall.getRemoteURI();

                //Open the call screen
                try {
                    // With a current activity, an incoming call screen on top is finished first,
                    // and the HD call is placed from the current activity. With no activity, the
                    // audio variant is started from the receiver's context. Any exception is
                    // printed.
                    if (ActivityTracker.getCurrentActivity() != null) {
                        if (ActivityTracker.getCurrentActivity() instanceof IncomingVoiceCallActivity) {
                            ActivityTracker.getCurrentActivity().finish();
                        }
                        DialerInCallActivity.placeHdCall(ActivityTracker.getCurrentActivity(), destination, 0);
                    } else
                        DialerInCallActivity.placeHdCallAudio(context, destination, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else { //We have incoming video call
                // A ringing video call is only opened when an activity is current; in the
                // background the press does nothing for it.
                if (ActivityTracker.getCurrentActivity() != null) {
                    String remoteUri = ringingCall.getRemoteURI();
                    UiCommons.openVideoCallForTransfer(ActivityTracker.getCurrentActivity(), remoteUri, true);
                }
            }
        } else if (VoiceCallHandler.getInstance().isRinging()) {
            //If in call, the button press will hang up
            VoiceCallHandler.getInstance().hangUpForeground();
            if ((ActivityTracker.getCurrentActivity() != null) && (ActivityTracker.getCurrentActivity() instanceof DialerInCallActivity)){
                ((DialerInCallActivity) ActivityTracker.getCurrentActivity()).endCall();
            }
            // After hanging up, the audio mode is set back to MODE_NORMAL.
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * If an activity is current, the registration-info popup is posted to the UI handler and shown
     * at once. Otherwise a preference flag is stored so that it is shown on resume, as the logs
     * state.
     */
    private void handleRegInfoReceived(final Context context, Intent intent) {

        Log.log("OblafenReceiverHandler: handleRegInfoReceived");


        if (ActivityTracker.getCurrentActivity() != null) {
            //We're resumed
            Log.log("OblafenReceiverHandler: handleRegInfoReceived: show popup now");
            ActivityTracker.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // BeamDialogActivity.REG_INFO selects the registration-info dialog. No extra
                    // data is passed.
                    BeamDialogActivity.postNotification(context, true, BeamDialogActivity.REG_INFO, null);
                }
            });
        } else {
            Log.log("OblafenReceiverHandler: handleRegInfoReceived: show popup on resume");
            PreferencesController.setPreference(ActivityTracker.getAppContext(), "SHOW_REG_INFO_POP_UP_ON_RESUME", true);

        }
    }

    private void sendCapsLog(Context context) {

        Cap2Utilities.showSendCapLogs(context);
    }

    /**
     * The boolean extra tells whether call continuity is in progress and defaults to false when
     * absent. True plays loud sound 7 and shows the continuity UI on an open DialerInCallActivity.
     * False re-adds VoiceCallHandler as a listener on the foreground call, hides the UI and
     * refreshes the voice session. In both cases the in-call notification is refreshed, and any
     * exception is printed.
     */
    private void handleCallContinuityReceived(Context context, Intent intent) {

        try {
            Log.log("OblafenReceiverHandler: handleCallContinuityReceived");
            boolean callContinuityInProgress = intent.getBooleanExtra("com.meldevo.beam.ACTION_CALL_CONTINUITY.state", false);

            if (callContinuityInProgress) {
                Log.log("OblafenReceiverHandler: handleCallContinuityReceived: advise User CC in progress");
                SoundEffectController.getInstance().playLoudSound(7);
            } else {
                MMtelSession activeCall = VoiceCallHandler.getInstance().getForegroundCall2();
                // The listener is only added when a foreground call exists; with no active call
                // this step is skipped.
                if (activeCall != null)
                    activeCall.addListener(VoiceCallHandler.getInstance());
            }
            if ((ActivityTracker.getCurrentActivity() != null) && (ActivityTracker.getCurrentActivity() instanceof DialerInCallActivity)) {
                Log.log("OblafenReceiverHandler: handleCallContinuityReceived: show/hide CC now");
                if (callContinuityInProgress) {
                    ((DialerInCallActivity) ActivityTracker.getCurrentActivity()).showCallContinuityUi(true);
                } else {
                    ((DialerInCallActivity) ActivityTracker.getCurrentActivity()).showCallContinuityUi(false);
                    ((DialerInCallActivity) ActivityTracker.getCurrentActivity()).refreshVoiceSession();
                }
            } else if ((ActivityTracker.getCurrentActivity() != null) && (ActivityTracker.getCurrentActivity() instanceof VideoCallActivity)) {
                Log.log("OblafenReceiverHandler: handleCallContinuityReceived: show/hide CC now");
            } else {
                Log.log("OblafenReceiverHandler: handleRegInfoReceived: show popup on resume");
            }
            BeamNotifications.refreshInCallNotification(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle failure on outgoing Im.
     */
    private void handleOutgoingImFailed(Context context, Intent intent) {

        // Only error code -10 together with a message id is handled; every other failure is
        // ignored here. A missing errorCode extra defaults to 0 and so is skipped.
        final String messageId = intent.getStringExtra("messageId");
        final int errorCode = intent.getIntExtra("errorCode", 0);

        if ((messageId != null) && (errorCode == -10)) {

            // Looks up the failed message's TYPE_0 history entry by its message id. If no entry is
            // found, nothing is shown.
            HistoryEntry entry = HistoryHandler.getEntryByTypeAndMsgId(context.getContentResolver(), HistoryEntry.TYPE_0, messageId, null);

            if (entry != null) {
                Uri uri = new Uri(entry.remoteUri, entry.remoteDisplayName);
                Activity activity = ActivityTracker.getCurrentActivity();
                if (activity instanceof ChatActivity) {
                    ChatActivity ca = (ChatActivity) activity;
                    // When the open chat is the conversation of the failed message, its statuses
                    // are refreshed and the method returns without posting a notification.
                    if (ca.isSetupWithRemoteUri(uri, null)) {
                        ca.refreshStatuses();
                        return;
                    }
                }
                Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(entry.remoteUri, entry.remoteDisplayName));

                // Get Screen Status
                boolean isScreenOff = UiCommons.isScreenOn(context);

                // Show Window on top Dialog
                if (!isScreenOff) {
                    // Holds a 5000 ms screen wake lock, only when the screen is off.
                    UiCommons.acquireScreenWakeLock(context, 5000);
                }

                // Trigger App resume
                ActivityTracker.postDelayedRefresh(500);

                BeamNotifications.showMessageTimedOutNotification(context, contact, entry);
            }
        }
    }

    /**
     * Notifies about a completed incoming file transfer unless its chat is open on a lit screen,
     * then recomputes the launcher badge. The badge step runs even when the lookup or notification
     * step throws, because that step has its own catch.
     */
    private void handleIncomingFtCompleted(Context context, Intent intent) {

        String sessionId = intent.getStringExtra("session_id");

        Log.log("OblafenReceiverHandler: handleIncomingFTCompleted: onFileTransferComplete ft incoming ");

        // Consider not showing notification if a relevant chat screen is open
        Activity activity = ActivityTracker.getCurrentActivity();

        Log.log("OblafenReceiverHandler: handleIncomingFTCompleted: showAutoAcceptFileTransferNotificationBigPicture");
        try {
            FileTransferService ftService =
                    (FileTransferService) OblafenController.getInstance().getService2("ft2");
            final FileTransferInfo ft = ftService.getFileTransferInfo(sessionId);
            // unlockScreen is true when the screen is off. That alone permits a notification, even
            // when the matching chat is open.
            boolean unlockScreen = !UiCommons.isScreenOn(context);
            boolean areSameUris = false;
            Uri dummyUri = new Uri(ft.remoteUri, ft.remoteDisplayName);
            Log.logToSinks("OblafenReceiverHandler: handleIncomingFTCompleted: remoteUri=", ft.remoteUri,
                    ", isGroupChat=", ft.isGroupChat);
            if (activity != null && activity instanceof ChatActivity) {
                String groupContributionId = null;
                // For group transfers, the contribution id is passed so that the open chat matches
                // only the same group. One-to-one transfers compare by URI with a null id.
                if (ft.isGroupChat) {
                    groupContributionId = ft.contributionId;
                }
                areSameUris = ((ChatActivity) activity).isSetupWithRemoteUri(dummyUri, groupContributionId);
            }
            String gsma_on = OblafenController.getInstance().getConfig("RCS_IMAGE_SHARE_SAVE_TO_HISTORY");
            // Image shares stay silent unless the config value is exactly "1". For example,
            // isImageShare true with a config of "0" or null gives ignoreNotification true, while
            // a normal file, or an image share with "1", gives false.
            boolean ignoreNotification = ft.isImageShare && !"1".equals(gsma_on);
            Log.logToSinks("OblafenReceiverHandler: handleIncomingFTCompleted: ignoreNotification=", ignoreNotification);
            // Notifies only when the app is not in the foreground, and either the screen is off or
            // the open chat is a different conversation.
            if ((unlockScreen || !areSameUris) && !ignoreNotification && !ActivityTracker.isInForeground()) {
                // The history entry found by the transfer's message id goes through the same
                // notification path as chat messages, and the floating file-transfer view is then
                // made visible for this transfer.
                HistoryEntry dummyEntry =
                        HistoryHandler.getEntryByMsgIdOrContent5(context.getContentResolver(), ft.msgId);
                UiCommons.showHistoryNotifications(context, dummyEntry, pendingNotifications);
                ActivityTracker.setFloatingFileTransferVisibility(true, ft);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.log("OblafenReceiverHandler: handleIncomingFTCompleted: context=", context);
        // The badge is missed calls plus unread chats plus presence invitations. For example, 2
        // missed calls, 3 unread chats and 1 invitation apply a badge of 6.
        final int unreadMissedCallsCount = CallLogLoader.getMissedCallCount(context);
        final int numberOfUnreadChat =
                ActivityTracker.getUnreadChatCount(context) + ContactHelper.getPresenceInvitationCount();

        int total_unread_count = numberOfUnreadChat + unreadMissedCallsCount;

        // ShortcutBadger failures, such as a launcher it does not support, are printed and ignored
        // so the handler still completes.
        try {
            ShortcutBadger.applyCount(context, total_unread_count);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only when both the contribution id and the initiator extras are present and the
     * conversation is not muted. It then wakes a dark screen for 5000 ms and requests a refresh
     * after 500 ms. The subject extra is read but its value is not kept.
     */
    private void handleIncomingGroupChat(Context context, Intent intent) {
        String contribId = intent.getStringExtra("contribId");
        String from = intent.getStringExtra("initiator");
        intent.getStringExtra("subject");

        if ((contribId != null) && (from != null)
                && (!MuteNotificationDatabase.getInstance().isConversationMuted(contribId))) {
            Log.logToSinks("OblafenReceiverHandler: handleIncomingGroupChat: called: isInForeground ", ActivityTracker.isInForeground());

            ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(from));
            boolean unlockScreen = !UiCommons.isScreenOn(context);

            final HistoryEntry dummyEntry = new HistoryEntry();
            dummyEntry.type = HistoryEntry.TYPE_14;
            dummyEntry.content2 = contribId;

            if (unlockScreen) {
                UiCommons.acquireScreenWakeLock(context, 5000);
            }
            ActivityTracker.postDelayedRefresh(500);
        }

    }

    /**
     * While a call is still ringing, the incoming call screen is reopened. Once no call rings,
     * only the incoming call notification is refreshed. Any Throwable is printed.
     */
    private void handleBackToIncomingCall(Context context, Intent intent) {

        try {
            if (VoiceCallHandler.getInstance().getRingingCall2() != null) {
                UiCommons.openIncomingVoiceCall(context, true);
            } else {
                BeamNotifications.refreshIncomingCallNotification(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void handleBackToCall(Context context, Intent intent) {

        try {

            // isRinging serves as the test for an active call on this path.
            boolean isInCall = VoiceCallHandler.getInstance().isRinging();

            Log.log("OblafenReceiverHandler: handleBackToCall: isInCall=", isInCall);

            if (isInCall) {

                boolean isInForground = ActivityTracker.isInForeground();
                // isVideoCall only feeds the log; both branches below resume the same call screen
                // whatever the media type.
                boolean isVideoCall =
                        VoiceCallHandler.getInstance().getForegroundCall2().getVideoMediaType() != 0;

                Log.log("OblafenReceiverHandler: handleBackToCall: isInForground=", isInForground,
                        ", isVideoCall=", isVideoCall);

                if (isInForground) {
                    // In the foreground, the call screen resumes from the current activity with
                    // false. In the background, it resumes from the receiver context with true.
                    UiCommons.resumeCallScreen((Context) ActivityTracker.getCurrentActivity(), false);

                } else {
                    UiCommons.resumeCallScreen(context, true);
                }
            } else {
                // With no active call, only the in-call notification is refreshed.
                BeamNotifications.refreshInCallNotification(context);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only the "new_request" action does any work. When a request is pending and the screen is off
     * or the app is in the background, it posts a provisioning notification, wakes the screen for
     * 5000 ms and requests a refresh. Otherwise it posts BeamDialogActivity with code 3. The
     * "found" and "result" actions are accepted without action, and any other value is logged.
     */
    private void handleProvision(Context context, Intent intent) {

        String action = intent.getStringExtra("action");

        Log.logToSinks("OblafenReceiverHandler: handlerProvision : action", action);

        boolean isScreenOff = !UiCommons.isScreenOn(context);
        boolean isAPPforground = ActivityTracker.isInForeground();

        if ("found".equals(action)) {
            // Nothing to do
        } else if ("result".equals(action)) {
            String result = intent.getStringExtra("result");
            if ("complete".equals(result)) {
                // Nothing to do
            } else if ("failed".equals(result)) {
                intent.getIntExtra("reason", -1);
            }
        } else if ("new_request".equals(action)) {
            Log.logToSinks("OblafenReceiverHandler: handlerProvision : action: new_request isScreenOff : ", isScreenOff, " isAPPforground ", isAPPforground);
            // Trigger Dialer Activity resume
            ProvisioningDevice request = OblafenController.getInstance().getProvisioning().getProvisioningRequest();
            // A new_request with no pending provisioning request shows nothing.
            if (request != null) {
                if (isScreenOff || !isAPPforground) {
                    BeamNotifications.showProvisioningNotification(context, request);
                    UiCommons.acquireScreenWakeLock(context, 5000);
                    ActivityTracker.postDelayedRefresh(500);
                } else {
                    BeamDialogActivity.postNotification(context, true, 3, null);
                }
            }
        } else {
            Log.logToSinks("OblafenReceiverHandler: handlerProvision : unexpected", action);

        }

    }

    /**
     * Handles an end-user message parcel. Type 3 with error code 12 is checked first and always
     * opens the roaming dialog, even over SignInServiceActivity. Other type 3 messages are left to
     * SignInServiceActivity when it is current. Any remaining message is shown now when the app is
     * in the foreground, or saved for later.
     */
    private void handleUserAgreement(Context context, Intent intent) {
        EndUserMessage endUserMsg = intent.getParcelableExtra("message");
        Log.logToSinks("OblafenReceiverHandler: handleUserAgreement, endUserMsg=", endUserMsg);
        if (endUserMsg == null) {
            Log.logToSinks("OblafenReceiverHandler: handleUserAgreement, msg is null");
            return;
        }
        Log.logToSinks("OblafenReceiverHandler: handleUserAgreement, endUserMsg.text=", endUserMsg.text);
        Activity activity = ActivityTracker.getCurrentActivity();
        if ((endUserMsg.type == 3) && (endUserMsg.errorCode == 12)) {
            if (activity == null) {
                // With no current activity, the roaming dialog starts from the receiver context
                // with flag true. Otherwise it starts from the activity with false.
                AllowRoamingDialogActivity.launch(context, true);
            } else {
                AllowRoamingDialogActivity.launch(activity, false);
            }
        } else if ((activity instanceof SignInServiceActivity) && (endUserMsg.type == 3)) {
            // Handled in screen.
            Log.logToSinks("OblafenReceiverHandler: handleUserAgreement, ignore, error will be handled by SignInServiceActivity");
        } else {
            if (ActivityTracker.isInForeground()) {
                Log.logToSinks("OblafenReceiverHandler: handleUserAgreement, isAppInForeground show dialog");
                UserAgreementActivity.start(activity, endUserMsg, false, false);
            } else {
                Log.logToSinks("OblafenReceiverHandler: handleUserAgreement, isAppInBackground save dialog for later");
                // Gson turns the parcel's fields into a JSON string, so the message can be stored
                // as a string preference under END_USER_MESSAGE.
                PreferencesController.setPreference(context, "END_USER_MESSAGE", new Gson().toJson(endUserMsg));
            }
        }
    }

    /**
     * Confirmations are shown whether or not the app is in the foreground. With no current
     * activity they start from the receiver context with the first flag true; otherwise they start
     * from the activity with false. A missing parcel is logged and dropped.
     */
    private void handleEndUserConfirmation(Context context, Intent intent) {
        EndUserConfirmation confirmation = intent.getParcelableExtra("message");
        if (confirmation == null) {
            Log.logToSinks("OblafenReceiverHandler: handleEndUserConfirmation, msg is null");
            return;
        }

        Activity activity = ActivityTracker.getCurrentActivity();
        if (activity == null) {
            UserAgreementConfirmationActivity.show(context, confirmation, true, false);
        } else {
            UserAgreementConfirmationActivity.show(activity, confirmation, false, false);
        }
    }

    private void handleVideoShareState(Context context, Intent intent) {

        // The state defaults to -1 when the extra is missing, which can never pass the state == 1
        // check in onVideoShareStateChanged.
        int state = intent.getIntExtra("state", -1);
        boolean isIncoming = Boolean.valueOf(intent.getBooleanExtra("is_incoming", false));

        onVideoShareStateChanged(isIncoming, state);
    }

    private void handleIncomingImSession(Context context, Intent intent) {

        // The session id and group flag go to legacySessionStub, so any reaction to an incoming IM
        // session comes from an override of that method.
        String session_id = intent.getStringExtra("session_id");
        boolean is_groupChat = intent.getBooleanExtra("is_group_chat", false);
        legacySessionStub(context, session_id, is_groupChat);
    }

    private void handleIncomingFtSession(Context context, Intent intent) {

        // Looks up the transfer info for the session id in the "ft2" service and passes it to
        // onDisplayIncomingFileTransferDialog. Any exception during this, such as from a missing
        // service, is printed and the transfer gets no UI from here.
        String sessionId = intent.getStringExtra("session_id");
        Log.log("OblafenReceiverHandler: handleIncomingFTSession");
        try {
            FileTransferService ftService =
                    (FileTransferService) OblafenController.getInstance().getService2("ft2");
            FileTransferInfo ftInfo = ftService.getFileTransferInfo(sessionId);
            onDisplayIncomingFileTransferDialog(context, ftInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleOutgoingFtCompleted(Context context, Intent intent) {
        intent.getStringExtra("session_id");
    }

    /**
     * New incoming video call event.
     */
    private void handleIncomingVideoCall(Context context, Intent intent) {
        // Video and voice calls share one display method. Only the isVideo flag differs, and it
        // selects which feature check applies.
        String remoteUri = intent.getStringExtra("remote_uri");
        onDisplayIncomingVoiceCallDialog(context, remoteUri, true);
    }

    private boolean handleNewHistoryEntry(Context context, Intent intent) {
        // A missing entry returns true. dispatchAction ignores the returned value in both cases.
        final HistoryEntry dummyEntry = intent.getParcelableExtra("entry");
        if (dummyEntry == null) {
            Log.logToSinks("OblafenReceiverHandler: handleNewHistoryEntry, entry == null");
            return true;
        }
        return onNewHistoryEntry(context, dummyEntry);
    }

    /**
     * New incoming call event.
     */
    private void handleIncomingVoiceCall(Context context, Intent intent) {
        String remoteUri = intent.getStringExtra("remote_uri");
        onDisplayIncomingVoiceCallDialog(context, remoteUri, false);
    }

    /**
     * Pending voicemail indicator event.
     */
    private void handleVoicemailIndicator(Context context, Intent intent) {
        // count defaults to 0 and info to null when the extras are absent; both go unchanged to
        // onPendingVoicemailIndicator.
        int newMessages = intent.getIntExtra("count", 0);
        String info = intent.getStringExtra("info");
        onPendingVoicemailIndicator(newMessages, info);
    }

    /**
     * Handle async error.
     */
    private void handleAsyncError(Context context, Intent intent) {
        // Error code 1 launches the OTA access dialog. Code 2 retries sign-in, but only while
        // SignInServiceActivity is current. Code 3 checks the client version. Any other code,
        // including the default 0 for a missing extra, is only logged.
        int errorCode = intent.getIntExtra("error_code", 0);
        Log.logToSinks("OblafenReceiverHandler: handleAsyncError: errorCode=", errorCode);
        Activity activity = ActivityTracker.getCurrentActivity();
        if (errorCode == 1) {
            OtaAccessDialogActivity.launch(context, false);
        } else if (errorCode == 2) {
            if (activity instanceof SignInServiceActivity) {
                ((SignInServiceActivity) activity).retrySignIn();
            }
        } else if (errorCode == 3) {
            showClientVersionAlert();
        }
    }

    /**
     * Shows the client-version alert only when the status is not "ok" and either the stack config
     * forces upgrades or the status is "upgrade-optional". For example, "upgrade-optional" with
     * forceUpgrade false shows it, while any other non-ok status with forceUpgrade false shows
     * nothing. Exceptions are printed.
     */
    private void showClientVersionAlert() {
        try {
            ClientVersion clientVersion = BeamApp.getInstance().getOblafenService().getImsSdk().getClientVersion();
            if (clientVersion != null) {
                if (!"ok".equalsIgnoreCase(clientVersion.status)) {
                    boolean forceServer = BeamApp.getOblafenConfig().forceUpgrade;
                    if (forceServer ? true : "upgrade-optional".equalsIgnoreCase(clientVersion.status)) {
                        // With no current activity, the alert starts from the application context
                        // and isOnResume is true; this flag is passed to AlertActivity.
                        Context activity = ActivityTracker.getCurrentActivity();
                        boolean isOnResume = activity == null;
                        if (isOnResume) {
                            activity = ActivityTracker.getAppContext();
                        }
                        // Show Alert
                        AlertActivity.showSerializableDialog(activity, 3,
                                clientVersion, isOnResume, false);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the group chat invitation notification for the ended session. A missing session id is
     * ignored.
     */
    private void handleGroupImSessionEnded(Context context, Intent intent) {
        String sessionId = intent.getStringExtra("session_id");
        if (sessionId != null) {
            UiCommons.clearGroupChatInvitationNotification(context, sessionId);
        }
    }

    /**
     * Can be used to override to modify behavior.
     */
    public boolean onDisplayIncomingGroupChatMsgDialog(Context context, HistoryEntry dummyEntry, boolean showIfAlreadyInForeground) {

        // Consider not showing notification if a relevant chat screen is open
        Activity activity = ActivityTracker.getCurrentActivity();
        // Decides how a group chat message is surfaced and returns whether an open chat screen
        // consumed it. Three cases are checked in order: screen off, then app in foreground, then
        // background.
        boolean isChatScreen = activity instanceof ChatActivity;
        boolean isInForegroundIncoming = ActivityTracker.isInForeground();

        Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingGroupChatMsgDialog: called!: isChatScreenOpen =",
                isChatScreen, "isInForeground ", isInForegroundIncoming);

        Contact contact =
                ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(dummyEntry.remoteUri, dummyEntry.remoteDisplayName));

        // Get Screen Status
        boolean isScreenOff = !UiCommons.isScreenOn(context);

        // Muting only applies when the group notification setting is on and the entry has
        // content2, which is used as the conversation key. In every other case the message counts
        // as unmuted.
        boolean isConversationMuted = false;

        if ((BeamApp.getInstance().isGroupChatNotificationSettingEnabled) && (dummyEntry.hasContent2())) {
            isConversationMuted = MuteNotificationDatabase.getInstance().isConversationMuted(dummyEntry.content2);
            Log.log("OblafenReceiverHandler: onDisplayIncomingGroupChatMsgDialog:  isConversationMuted=",
                    isConversationMuted);
        }

        // This branch is taken when the screen is off and the conversation is not muted. It wakes
        // the screen, notifies, marks unread, refreshes and reports the entry as not handled.
        if ((isScreenOff) && (!isConversationMuted)) {
            UiCommons.acquireScreenWakeLock(context, 5000);

            // Show notifications on top of lockscreen
            UiCommons.showHistoryNotifications(context, dummyEntry, pendingNotifications);

            // Notify status bar
            ActivityTracker.notifyUnread(true, contact, dummyEntry);

            // Trigger Dialer Activity resume
            ActivityTracker.postDelayedRefresh(500);
            return false;
        } else if (isInForegroundIncoming) {
            // In the foreground, mute is not checked. An open ChatActivity gets the first chance
            // to consume the entry. If it does not, a notification is shown when the caller asks
            // for one or when no chat screen is open. onNewHistoryEntry passes true, so from that
            // path every unconsumed entry is notified.
            boolean isHandled = false;
            if (isChatScreen) {
                isHandled = ((ChatActivity) activity).onNewChatHistoryEntry(dummyEntry);
            }
            if ((!isHandled) && (showIfAlreadyInForeground)) {
                UiCommons.showHistoryNotifications(context, dummyEntry, pendingNotifications);
            } else if ((!isHandled) && (!isChatScreen)) {
                UiCommons.showHistoryNotifications(context, dummyEntry, pendingNotifications);
            }
            return isHandled;
        } else {
            // In the background, a muted conversation gets no notification, no unread marking and
            // no refresh, and false is still returned.
            if (!isConversationMuted) {
                UiCommons.showHistoryNotifications(context, dummyEntry, pendingNotifications);

                // Notify status bar
                ActivityTracker.notifyUnread(true, contact, dummyEntry);

                ActivityTracker.postDelayedRefresh(500);
            }
            return false;
        }
    }

    /**
     * Can be used to override to modify behavior.
     */
    public boolean onDisplayIncomingChatMsgDialog(Context context, HistoryEntry dummyEntry) {

        // Consider not showing notification if a relevant chat screen is open
        Activity activity = ActivityTracker.getCurrentActivity();
        // Decides how a one-to-one chat message is surfaced, and returns true only when an open
        // ChatActivity consumed it.
        boolean isChatScreen = activity instanceof ChatActivity;
        boolean isFtScreen = activity instanceof IncomingFileTransferSimpleActivity;
        // The dialer overlay, or an ActivityHost whose window type ordinal is 1, 2 or 3, sets
        // preferStatusWithPopUpDialog.
        boolean preferStatusWithPopUpDialog = activity instanceof DialerNativeOverlayActivity;
        if (activity != null && activity instanceof ActivityHost) {
            //Honour the preferences specified by the activity for which the notification arrives
            ActivityHost host = (ActivityHost) activity;
            int function = host.getWindowType().ordinal();
            Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: function: ", function);
            if (function == 2 || function == 1 || function == 3) {
                preferStatusWithPopUpDialog = true;
            }
        }

        boolean isInForegroundIncoming = ActivityTracker.isInForeground();
        Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: preferStatusWithPopUpDialog: "
                , preferStatusWithPopUpDialog, " isChatScreenOpen : ", isChatScreen, " isInForeground ", isInForegroundIncoming);

        // Blocked senders get no notification in any branch. Read-aloud below is still attempted
        // for them, since it runs before any block check.
        boolean isBlockedUser = OblafenController.getInstance().getRcsMessaging().isBlockedUri(dummyEntry.remoteUri);

        Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: isInForeground 1: ", isInForegroundIncoming,
                ", isBlockedUser=", isBlockedUser);

        if (isInForegroundIncoming) {
            Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: current activity : ", activity);
        }

        Context appContext = ActivityTracker.getAppContext();

        // Get Screen Status
        boolean isScreenOff = !UiCommons.isScreenOn(context);

        Contact contact =
                ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(dummyEntry.remoteUri, dummyEntry.remoteDisplayName));

        // Read-aloud needs both the app-wide flag and the user preference, and it runs before
        // muting and blocking are considered.
        if ((BeamApp.getInstance().readAloudEnabled) && PreferencesController.isReadIncomingMsgALoudEnabled(context)) {

            UiCommons.speakIncomingMessage(appContext, dummyEntry, contact);
        }

        boolean isConversationMuted = false;

        if ((dummyEntry != null) && (BeamApp.getInstance().isGroupChatNotificationSettingEnabled) && (dummyEntry.hasContent2())) {
            isConversationMuted = MuteNotificationDatabase.getInstance().isConversationMuted(dummyEntry.content2);
        }

        Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: isScreenOff=" + isScreenOff);
        // This branch is taken when the screen is off and the sender is not blocked. The
        // notification always shows, but refresh and unread marking are skipped for muted
        // conversations, and unread is only marked when backgrounded.
        if ((isScreenOff) && (!isBlockedUser)) {

            UiCommons.acquireScreenWakeLock(appContext, 5000);
            // Show notifications on top of lockscreen

            UiCommons.showHistoryNotifications(context, dummyEntry, pendingNotifications);
            if (!isConversationMuted) {
                // Notify status bar
                // Trigger Dialer Activity resume
                ActivityTracker.postDelayedRefresh(500);
                if (!isInForegroundIncoming) {
                    ActivityTracker.notifyUnread(true, contact, dummyEntry);
                }
            }
            return false;
        } else if (isInForegroundIncoming) {
            boolean isHandled = false;
            if (isChatScreen) {
                isHandled = ((ChatActivity) activity).onNewChatHistoryEntry(dummyEntry);
            }
            // Both sub-branches post a notification; the branch that prefers the status pop-up
            // also requests a refresh after 500 ms.
            if ((!isHandled) && (!isBlockedUser) && (!isConversationMuted)) {
                if (preferStatusWithPopUpDialog) {
                    //Do not show a pop-up dialog for the chat activity screen if currently on the call screen
                    UiCommons.showHistoryNotifications(context, dummyEntry, pendingNotifications);
                    // Trigger Dialer Activity resume
                    ActivityTracker.postDelayedRefresh(500);
                } else {
                    UiCommons.showHistoryNotifications(context, dummyEntry, pendingNotifications);
                }
            }
            return isHandled;
        } else {
            // In the background, a sender that is neither blocked nor muted gets a notification,
            // unread marking and a refresh. Every background case returns false.
            if ((!isBlockedUser) && (!isConversationMuted)) {
                UiCommons.showHistoryNotifications(context, dummyEntry, pendingNotifications);

                // Notify status bar
                ActivityTracker.notifyUnread(true, contact, dummyEntry);

                // Trigger Dialer Activity resume
                ActivityTracker.postDelayedRefresh(500);
            }
            return false;
        }
    }

    /**
     * Launches the incoming video share screen only for an incoming event with state 1 while the
     * outgoing state is 0 and the gaming API is off. For example, isIncoming true, state 1 and
     * stateOutgoing 2 return at the check below with no UI.
     */
    public void onVideoShareStateChanged(boolean isIncoming, int state) {


        if (BeamApp.getOblafenConfig().gamingApiActive) {
            Log.logToSinks("OblafenReceiverHandler: onVideoShareStateChanged: ignored because of gaming api");
            return;
        } else {

            int stateOutgoing = OblafenController.getInstance().getVideoShare().getOutgoingState();

            Log.logToSinks("OblafenReceiverHandler: onVideoShareStateChanged: isIncoming=", isIncoming,
                    ", state=", state, ", stateOutgoing=", stateOutgoing);

            if ((!isIncoming) || (state != 1) || (stateOutgoing != 0)) {
                return;
            }
            // When isUserActivity(1) is true, the event is left to the open video share screen and
            // nothing is launched. Otherwise any call log detail is closed first.
            if (BeamApp.getInstance().isUserActivity(1)) {
                Log.logToSinks("OblafenReceiverHandler: onVideoShareStateChanged: ignore, event will be handled in the video share screen");
            } else {
                UiCommons.closeCallLogDetailIfOpen();
                IncomingVideoShareActivity.launch(ActivityTracker.getAppContext());
            }
        }
    }

    /**
     * Decides what to do with a ringing call: hand it to the native phone, reject it, or show a
     * screen for a call in progress, a waiting call, or a normal incoming call. The checks run in
     * this order, and each of the earlier cases returns early.
     */
    public void onDisplayIncomingVoiceCallDialog(Context context, String remoteUri, boolean isVideo) {

        StackConfig config = BeamApp.getOblafenConfig();

        Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: stackConfig.isNativePhoneMode=", config.isNativePhoneMode);

        // In native phone mode, the ringing session's id goes into both extras of an
        // IMS_INCOMING_CALL broadcast, and this app shows no screen.
        if (config.isNativePhoneMode) {
            Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: will be handle by the native phone");
            MMtelSession incomingCall = VoiceCallHandler.getInstance().getRingingCall2();
            Intent intent = new Intent("com.android.phone.IMS_INCOMING_CALL");
            intent.putExtra("android:sipCallID", incomingCall.getSessionId());
            intent.putExtra("android:sipOfferSD", incomingCall.getSessionId());
            context.sendBroadcast(intent);
            return;
        }

        boolean disableIncomingCall;

        // Video calls need the video feature and voice calls need the HD voice feature. A disabled
        // feature rejects the call with code 488.
        if (isVideo) { //Incoming video

            disableIncomingCall = !UiCommons.isVideoCallEnabled();

        } else { //Incoming hd voice

            disableIncomingCall = !UiCommons.isHdVoiceCallEnabled();
        }

        boolean isVoiceCallBlockedByRoaming = false;

        // Only voice calls are checked against the current network, so a video call is never
        // rejected by this check.
        if (!disableIncomingCall) { //Let's check if HD Voice is being received on the right bearer
            if (!isVideo) {
                if (!UiCommons.isVoiceCallEnabledOnCurrentNetwork(context)) {
                    isVoiceCallBlockedByRoaming = true;
                }
            }
        }

        if (disableIncomingCall) {
            Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: calls are disabled in this build");
            //If calls are disabled on this build we need to reject
            VoiceCallHandler.getInstance().declineInvitationWithCode(488);
            return;
        }

        if (isVoiceCallBlockedByRoaming) {
            Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: auto-reject this call, the call is coming on the wrong bearer.");
            //If hdvoice is not enabled configured for the current bearer, then we need to reject accordingly
            VoiceCallHandler.getInstance().declineInvitationWithCode(488);
            return;
        }

        //Should we show a notification or launch the screen
        boolean asNotification = !ActivityTracker.isInForeground();

        //Should we launch from the current activity
        Context dialog = ActivityTracker.getCurrentActivity();
        // Screens start from the current activity when there is one, and otherwise from the
        // receiver context.
        if (dialog == null) {
            dialog = context;
        }

        // A call already reported by ActivityTracker.isCallInProgress takes priority and opens
        // IncomingCallWhileOnCSActivity.
        if (ActivityTracker.isCallInProgress(context)) {
            Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: incoming call while on CS");
            IncomingCallWhileOnCSActivity.start(dialog, asNotification);
            return;
        }
        boolean hasForegroundCall = VoiceCallHandler.getInstance().hasForegroundCall2();

        Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: hasFgCall=", hasForegroundCall);

        // With a foreground call, the new call is a waiting call, and nothing is shown while
        // VideoCallActivity is current. With secondary calls enabled, allowVowifiSecondary set and
        // the same number as the active call, a waiting video call launches the video-over-VoWiFi
        // screen and a waiting voice call is declined. Any other waiting call gets the
        // call-waiting screen. With secondary calls disabled, the waiting call is declined.
        if (hasForegroundCall) {
            //Launch a call waiting screen, except if in video
            if (!(dialog instanceof VideoCallActivity)) {

                if (BeamApp.getOblafenConfig().secondaryCallsEnabled) {

                    MMtelSession activeCall = VoiceCallHandler.getInstance().getForegroundCall2();
                    MMtelSession waitingCall = VoiceCallHandler.getInstance().getRingingCall2();
                    boolean sameNumber = UiCommons.isSameNumber(new Uri(activeCall.getRemoteURI()),
                            new Uri(waitingCall.getRemoteURI()));
                    if (BeamApp.getOblafenConfig().allowVowifiSecondary && sameNumber) {
                        if (waitingCall.getVideoMediaType() != 0) {
                            IncomingVideoOverVowifiActivity.launch();
                        } else {
                            VoiceCallHandler.getInstance().declineInvitation();
                        }
                    } else {
                        IncomingSecondaryCallActivity.launch(); //Launch call waiting screen
                    }
                } else {
                    Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: secondary calls are disabled");
                    VoiceCallHandler.getInstance().declineInvitation();
                }
            }
        } else {

            Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: setFloatingIncomingEnrichedVisibility if 1="
                    , !BeamApp.getOblafenConfig().floatingIncomingEnriched);

            // When floatingIncomingEnriched is set, no screen is started here. Otherwise any call
            // log detail is closed before the incoming call screen is shown.
            if (!BeamApp.getOblafenConfig().floatingIncomingEnriched) {
                UiCommons.closeCallLogDetailIfOpen();
                IncomingVoiceCallActivity.show(dialog, asNotification);
            }
        }

    }

    /**
     * Can be used to override to modify behavior.
     */
    public void onDisplayIncomingFileTransferDialog(Context context, FileTransferInfo ftInfo) {

        // With file transfer disabled, the incoming transfer is rejected by its id and nothing is
        // shown. A failure to reject is printed.
        if (!BeamApp.getOblafenConfig().ftEnabled) {
            Log.logToSinks("OblafenReceiverHandler: onDisplayIncomingFileTransferDialog: ft disabled");
            try {
                ((FileTransferService) OblafenController.getInstance().getService2("ft2")).rejectIncoming(ftInfo.ftId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        boolean isMinimized = !ActivityTracker.isInForeground();

        //Should we launch from the current activity
        Activity activity = ActivityTracker.getCurrentActivity();
        Context dialog = activity;
        if (dialog == null) {
            dialog = context;
        }

        boolean isConversationMuted = false;
        // Mute is looked up by contribution id only when one is present and the group notification
        // setting is on.
        boolean hasContributionId = !TextUtils.isEmpty(ftInfo.contributionId);

        if ((BeamApp.getInstance().isGroupChatNotificationSettingEnabled) && (hasContributionId)) {
            isConversationMuted = MuteNotificationDatabase.getInstance().isConversationMuted(ftInfo.contributionId);
            Log.log("OblafenReceiverHandler: onDisplayIncomingFileTransferDialog:  isConversationMuted=",
                    isConversationMuted);
        }

        // Only image shares get UI here; other transfers are only logged. An image share is
        // skipped when VideoShareActivity is current or isUserActivity(1) is true. Otherwise
        // IncomingFileTransferActivity is shown, minimized when the app is in the background, and
        // a refresh is requested after 300 ms unless the conversation is muted.
        if (ftInfo.isImageShare) {

            String saveToChat =
                    OblafenController.getInstance().getConfig("RCS_IMAGE_SHARE_SAVE_TO_HISTORY");
            Log.logToSinks("OblafenReceiverHandler: ftSession is image share, isMinimized=", isMinimized,
                    ", saveToChat=", saveToChat);
            //Let's check if we are already listening
            if ((activity instanceof VideoShareActivity) || (BeamApp.getInstance().isUserActivity(1))) {
                Log.logToSinks("OblafenReceiverHandler: ignore image share event, to be handled in video share screen directly");
            } else {
                IncomingFileTransferActivity.show(dialog, ftInfo, isMinimized);
                if (!isConversationMuted) {
                    ActivityTracker.postDelayedRefresh(300);
                }
            }
        } else {

            Log.logToSinks("OblafenReceiverHandler: ftSession, filename=", ftInfo.filename, " messagid: ", ftInfo.ftId,
                    ", state=", ftInfo.state, ", contributionId =", ftInfo.contributionId,
                    ", info.isGroupChat=", ftInfo.isGroupChat);

        }
    }

    /**
     * Reacts to a stored history entry by its type. It returns the entry's visible flag, or the
     * consumed result for chat messages. Before that, it flags a chat history refresh and lets an
     * OblafenActivity or OblafenListActivity check the entry.
     */
    public boolean onNewHistoryEntry(Context context, HistoryEntry dummyEntry) {

        Log.logToSinks("OblafenReceiverHandler: onNewHistoryEntry: called!");
        Context appContext;

        //Handle background or foreground
        if (ActivityTracker.getCurrentActivity() == null) {
            appContext = context;
        } else {
            appContext = ActivityTracker.getCurrentActivity();
        }

        //Flag that the chat history has changed
        Activity activity = ActivityTracker.getCurrentActivity();
        // SHOULD_REFRESH_CHAT_HISTORY is set whenever HomeActivityPager is not the current
        // activity, including when no activity is current at all.
        if (!(activity instanceof HomeActivityPager)) {
            Log.logToSinks("OblafenReceiverHandler: onNewHistoryEntry: SHOULD_REFRESH_CHAT_HISTORY");
            PreferencesController.setPreference(appContext, "SHOULD_REFRESH_CHAT_HISTORY",
                    true, true);
        }

        if (activity instanceof OblafenActivity) {
            OblafenActivity oblafenActivity = (OblafenActivity) activity;
            oblafenActivity.isHistoryEntryFlagged(dummyEntry);
        } else if (activity instanceof OblafenListActivity) {
            OblafenListActivity oblafenListActivity = (OblafenListActivity) activity;
            oblafenListActivity.isHistoryEntryFlagged(dummyEntry);
        } else if (activity instanceof OblafenActivity) {
            OblafenActivity oblafenActivity = (OblafenActivity) activity;
            oblafenActivity.isHistoryEntryFlagged(dummyEntry);
        }

        Log.logToSinks("OblafenReceiverHandler: onNewHistoryEntry: entry.msgType = " + dummyEntry.type);

        // Incoming TYPE_11 entries, which the code's comment calls location shares, are ignored
        // for blocked senders. Otherwise a ChatActivity that consumes the entry while the screen
        // is on ends the method early. In the remaining cases, a dark screen is woken, a
        // notification and unread mark are added when in the background, the incoming sound plays
        // unless muted, and a refresh is requested.
        if ((HistoryEntry.TYPE_11 == dummyEntry.type) && (!dummyEntry.outgoing)) {
            if (OblafenController.getInstance().getRcsMessaging().isBlockedUri(dummyEntry.remoteUri)) {
                //Ignore incoming location share from blocked contacts
                Log.logToSinks("OblafenReceiverHandler: onNewHistoryEntry: incoming location share for blocked contact : remoteUri : ", dummyEntry.remoteUri);
            } else {

                // Get Screen Status
                boolean isScreenOff = !UiCommons.isScreenOn(appContext);
                Log.logToSinks("OblafenReceiverHandler: onNewHistoryEntry: 1  activity = ", activity);

                if (activity instanceof ChatActivity) {
                    boolean isHandled = ((ChatActivity) activity).onNewChatHistoryEntry(dummyEntry);
                    Log.logToSinks("OblafenReceiverHandler: onNewHistoryEntry:  2 isHandled =", isHandled, " isScreenOff =", isScreenOff);
                    // Consumption only short-circuits while the screen is on. With the screen off,
                    // the method continues so the wake lock and the later steps still run.
                    if (isHandled && !isScreenOff) {
                        return dummyEntry.visible;
                    }
                }

                if (isScreenOff) {
                    UiCommons.acquireScreenWakeLock(context, 5000);
                }
                boolean isInForeground = ActivityTracker.isInForeground();

                Log.logToSinks("OblafenReceiverHandler: onNewHistoryEntry: isInForeground=", isInForeground);
                if (!isInForeground) {
                    UiCommons.showHistoryNotifications(appContext, dummyEntry, pendingNotifications);

                    Contact contact =
                            ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(dummyEntry.remoteUri, dummyEntry.remoteDisplayName));

                    ActivityTracker.notifyUnread(true, contact, dummyEntry);
                }

                boolean isConversationMuted = false;

                if ((BeamApp.getInstance().isGroupChatNotificationSettingEnabled) && (dummyEntry.hasContent2())) {
                    isConversationMuted = MuteNotificationDatabase.getInstance().isConversationMuted(dummyEntry.content2);
                    Log.log("OblafenReceiverHandler: onNewHistoryEntry: isConversationMuted=", isConversationMuted);
                }

                if (!isConversationMuted) {
                    SoundEffectController.getInstance().playIncomingIMDefault(11);
                }
                ActivityTracker.postDelayedRefresh(500);

                Log.log("OblafenReceiverHandler: onNewHistoryEntry: context=", appContext);
                final int unreadMissedCallsCount = CallLogLoader.getMissedCallCount(appContext);
                final int numberOfUnreadChat =
                        ActivityTracker.getUnreadChatCount(appContext) + ContactHelper.getPresenceInvitationCount();

                int total_unread_count = numberOfUnreadChat + unreadMissedCallsCount;

                try {
                    ShortcutBadger.applyCount(appContext, total_unread_count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The badge is recomputed here for every incoming TYPE_11 entry, including those from
            // blocked senders.
            final int unreadMissedCallsCount = CallLogLoader.getMissedCallCount(appContext);
            final int numberOfUnreadChat =
                    ActivityTracker.getUnreadChatCount(appContext) + ContactHelper.getPresenceInvitationCount();

            int total_unread_count = numberOfUnreadChat + unreadMissedCallsCount;

            try {
                ShortcutBadger.applyCount(appContext, total_unread_count);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ((HistoryEntry.TYPE_4 == dummyEntry.type)) {
            // Nothing to do
        } else if ((HistoryEntry.TYPE_0 == dummyEntry.type) || (HistoryEntry.TYPE_9 == dummyEntry.type)) {
            Log.logToSinks("OblafenReciverHandler: onNewHistoryEntry HistoryEntry.TYPE_0 == entry.msgType || HistoryEntry.TYPE_9 == entry.msgType!");
            // TYPE_9 goes to the group chat path with showIfAlreadyInForeground true, and TYPE_0
            // goes to the one-to-one path. The badge is then refreshed, and the consumed result is
            // returned instead of visible.
            boolean isHandled = false;
            if (HistoryEntry.TYPE_9 == dummyEntry.type) {
                isHandled = onDisplayIncomingGroupChatMsgDialog(context, dummyEntry, true);
            } else {
                isHandled = onDisplayIncomingChatMsgDialog(context, dummyEntry);
            }

            Log.log("OblafenReceiverHandler: onNewHistoryEntry: context=", appContext);
            final int unreadMissedCallsCount = CallLogLoader.getMissedCallCount(appContext);
            final int numberOfUnreadChat =
                    ActivityTracker.getUnreadChatCount(appContext) + ContactHelper.getPresenceInvitationCount();

            int total_unread_count = numberOfUnreadChat + unreadMissedCallsCount;

            try {
                ShortcutBadger.applyCount(appContext, total_unread_count);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isHandled;
        } else if ((HistoryEntry.TYPE_2 == dummyEntry.type) || (HistoryEntry.TYPE_3 == dummyEntry.type)) {
            // The value 4 in extraFlags marks a missed call, as the log's EXTRA_MISSED label
            // shows. For example, extraFlags 5 gives 5 & 4 = 4, so the call is missed, while
            // extraFlags 3 gives 0.
            boolean isMissed = (dummyEntry.extraFlags & 4) != 0;

            Log.logToSinks("OblafenReceiverHandler: onNewHistoryEntry: isMissed=", isMissed, ", HistoryEntry.EXTRA_MISSED=", 4, ", entry.isOutgoing=", dummyEntry.outgoing);

            // Only incoming missed calls update the notification. The count read from the call log
            // decides its form: below 1 clears it, exactly 1 names the contact, and 2 or more
            // shows the count without a name. For a single call, the last argument is true only
            // for TYPE_3.
            if (isMissed && (!dummyEntry.outgoing)) {

                String myselfUri = OblafenController.getInstance().getLocalUserUri();
                int count = CallLogLoader.getMissedCallCount(appContext);

                Log.logToSinks("OblafenReceiverHandler: onNewHistoryEntry: count=", count, ", myselfUri=", myselfUri);

                if (count < 1) {
                    BeamNotifications.clearMissedCallNotification(context);
                } else if (count == 1) {
                    Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(dummyEntry.remoteUri, dummyEntry.remoteDisplayName));
                    if (HistoryEntry.TYPE_3 == dummyEntry.type) {
                        BeamNotifications.showMissedCallNotification(context, count, contact.displayName, true);
                    } else {
                        BeamNotifications.showMissedCallNotification(context, count, contact.displayName, false);
                    }
                } else {
                    BeamNotifications.showMissedCallNotification(context, count, null, false);
                }

                Log.log("OblafenReceiverHandler: onNewHistoryEntry: context=", appContext);
                // This badge adds the missed-call count already read instead of reading it again.
                // For example, 4 unread chats, a count of 2 and no invitations give 6.
                final int numberOfUnreadChat =
                        ActivityTracker.getUnreadChatCount(appContext) + count + ContactHelper.getPresenceInvitationCount();

                try {
                    ShortcutBadger.applyCount(appContext, numberOfUnreadChat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (HistoryEntry.TYPE_7 == dummyEntry.type) {
            // TYPE_7 entries only post a history notification, with no wake lock, sound or badge
            // change.
            UiCommons.showHistoryNotifications(appContext, dummyEntry, pendingNotifications);
        }

        // TYPE_4 and any type not listed above reach this return after only the refresh flag and
        // the activity check at the top.
        return dummyEntry.visible;
    }

    /**
     * Logs the count and info, then forwards them unchanged to
     * UiCommons.showVoicemailNotification.
     */
    public void onPendingVoicemailIndicator(int newMessages, String info) {
        Log.logToSinks("OblafenReceiverHandler: onPendingVoicemailIndicator: count=", newMessages, ", info=", info);
        UiCommons.showVoicemailNotification(newMessages, info);
    }

    /**
     * Called by handleIncomingImSession with the session id and group flag. Any behavior for
     * incoming IM sessions comes from a subclass override of this method.
     */
    @Deprecated
    public void legacySessionStub(Context ctx, String ftId, boolean isEnhanced) {
    }

    /**
     * Static, so every handler instance shares this map. It is passed to each
     * UiCommons.showHistoryNotifications call in this class and is emptied only by
     * clearPendingNotifications. HashMap has no synchronization of its own.
     */
    private static final HashMap<String, HistoryEntry> pendingNotifications = new HashMap<String, HistoryEntry>();

    public static void clearPendingNotifications() {
        pendingNotifications.clear();
    }

}
