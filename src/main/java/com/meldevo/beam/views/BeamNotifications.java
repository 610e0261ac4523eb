/*
 * Builds and posts the app's system notifications for calls, chat messages and device
 * provisioning. On Android O and later, createNotificationChannels registers three channels by
 * string id. The three new...NotificationBuilder factories bind each builder to one of those ids,
 * so the channels must exist before those notifications are posted; older versions get a builder
 * with no channel. Call notifications use fixed ids, so a later refresh or cancel replaces or
 * removes the same entry. Message notifications are keyed by conversation and stacked using a
 * caller-owned map of earlier entries. The in-call notification is not posted directly but handed
 * to the IMS SDK's startAppForeground, with stopAppForeground called when no call qualifies.
 */
package com.meldevo.beam.views;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;

import com.meldevo.beam.BeamDialogActivity;
import com.meldevo.beam.CallTab;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.IncomingVoiceCallActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.database.MuteNotificationDatabase;
import com.meldevo.beam.receiver.OblafenCallReceiver;
import com.meldevo.beam.receiver.OblafenReceiver;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.Uri;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.MMtelSession;
import oblafen.provisioning.ProvisioningDevice;

/**
 * Holds only static helpers and keeps no state of its own; every method takes the Context it needs
 * from the caller.
 */
public class BeamNotifications {
    private static final String TAG = BeamNotifications.class.getSimpleName();



    /**
     * Does nothing below API 26, because the builders created for older versions carry no channel
     * id and so need no channel.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createCallChannel(context);
            createMessageChannel(context);
            createOtherChannel(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createCallChannel(Context context) {
        String name = context.getString(R.string.notification_channel_call_name);
        String description = context.getString(R.string.notification_channel_call_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // The id string must match the one in newCallNotificationBuilder, or call notifications
        // would target a channel that does not exist. High importance lets incoming-call
        // notifications appear as heads-up alerts.
        NotificationChannel channel = new NotificationChannel("CHANNEL_CALL_ID", name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(context.getColor(R.color.skin_second_color));
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createMessageChannel(Context context) {
        String name = context.getString(R.string.notification_channel_message_name);
        String description = context.getString(R.string.notification_channel_message_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Uses the same id as newMessageNotificationBuilder. At default importance, messages make
        // sound but do not pop up over other apps. Unlike the call channel, no light colour is set
        // here.
        NotificationChannel channel = new NotificationChannel("CHANNEL_MESSAGE_ID", name, importance);
        channel.setDescription(description);
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createOtherChannel(Context context) {
        String name = context.getString(R.string.notification_channel_other_name);
        String description = context.getString(R.string.notification_channel_other_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Catch-all channel that newOtherNotificationBuilder targets, used for example by the
        // provisioning notification.
        NotificationChannel channel = new NotificationChannel("CHANNEL_OTHER_ID", name, importance);
        channel.setDescription(description);
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * On API 26+ the builder is bound to the call channel and tagged with the call category. On
     * older versions it has neither, so callers must set icon, colour and priority themselves.
     */
    public static NotificationCompat.Builder newCallNotificationBuilder(Context context) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder = new NotificationCompat.Builder(context, "CHANNEL_CALL_ID").setCategory(NotificationCompat.CATEGORY_CALL);
        }else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Same pattern as the call builder, but with the message channel and the message category.
     */
    public static NotificationCompat.Builder newMessageNotificationBuilder(Context context) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder = new NotificationCompat.Builder(context, "CHANNEL_MESSAGE_ID").setCategory(NotificationCompat.CATEGORY_MESSAGE);
        }else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Binds the builder to the catch-all channel and, unlike the other two factories, sets no
     * category.
     */
    public static NotificationCompat.Builder newOtherNotificationBuilder(Context context) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder = new NotificationCompat.Builder(context, "CHANNEL_OTHER_ID");
        }else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Posts under fixed id 7894532, so calling it again replaces the earlier provisioning
     * notification instead of stacking a second one.
     */
    public static void showProvisioningNotification(Context context, ProvisioningDevice mDevice) {
        String title = context.getString(R.string.provisioning_device_notification_title);
        String message = context.getString(R.string.provisioning_device_notification_desc);
        String ticker = context.getString(R.string.provisioning_device_notification_title);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = BeamDialogActivity.createIntent(context, true, 2, null);
        // With request code 0 and flags 0, a later call with an equal intent gets back the
        // existing PendingIntent, and its extras are not updated.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder builder = newOtherNotificationBuilder(context);
        builder.setSmallIcon(R.drawable.notification_icon_pair)
                .setColor(context.getResources().getColor(R.color.skin_second_color))
                .setContentText(message)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentIntent(pIntent)
                .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        // Auto-cancel is added to the built Notification, so tapping it also removes it from the
        // shade.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(7894532, notification);
    }

    /** Ringing call notification*/
    public static void refreshIncomingCallNotification(Context context) {
        // Each call either posts or cancels the ringing notification with id 784538884, so callers
        // can invoke it on any change in call or screen state.
        Log.log(TAG, " refreshIncomingCallNotification");
        MMtelSession session = null;
        // Any exception while reading the ringing call leaves session null, and that routes
        // control to the cancel branch below.
        try {
            if (VoiceCallHandler.getInstance() != null) {
                session = VoiceCallHandler.getInstance().getRingingCall2();
            }
        } catch (final Exception e) {
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The notification is shown only when a call is ringing and the user is neither in the app
        // nor on a call screen. In every other case it is removed, because the in-app screens
        // handle the call themselves.
        if (VoiceCallHandler.getInstance() != null && session != null && !ActivityTracker.isAppVisible() && !(
                ActivityTracker.getCurrentActivity() instanceof VideoCallActivity) && !(
                ActivityTracker.getCurrentActivity() instanceof IncomingVoiceCallActivity)) {
            //Notification title
            final String remoteDisplayName = session.getRemoteDisplayName();
            final String remoteURI = session.getRemoteURI();

            final Uri uri = new Uri(remoteURI, remoteDisplayName);
            final Contact contact =
                    ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
            Bitmap largeIcon = ActivityTracker.getContactAvatar(contact, 4, context);
            String contactTitle;
            // Unknown callers are titled with their formatted phone number. Known contacts get
            // their display name trimmed and stripped of '-' and '+', so ' Anna-Maria ' becomes
            // 'AnnaMaria'.
            if (contact.isUnknown) {
                contactTitle = PhoneFormatter.formatDisplayNumber(uri.getPhoneNumber(), uri.getPhoneNumber());
            } else {
                contactTitle = contact.displayName.trim().replace("-", "").replace("+", "");
            }
            String appName = context.getResources().getString(R.string.app_name);
            //Notification description
            String contentText = String.format(context.getResources().getString(R.string.incoming_voice_call_desc), appName);

            //Return to call action intent from notification bar
            Intent backToCallIntent = new Intent(context, OblafenReceiver.class);
            // Request code 5512 is also used by refreshInCallNotification. The two PendingIntents
            // stay separate because their actions differ, and intent equality includes the action.
            backToCallIntent.setAction("com.oblafen.service.mmtel.BACK_TO_INCOMING_CALL");
            PendingIntent backToCallPendingIntent =
                    PendingIntent.getBroadcast(context, 5512, backToCallIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            //dismiss action
            Intent dismissCallIntent = new Intent(context, OblafenCallReceiver.class);
            dismissCallIntent.setAction("com.oblafen.service.mmtel.DISMISS_CALL");
            // FLAG_UPDATE_CURRENT below rewrites this extra on any existing PendingIntent with the
            // same request code and action, so the extra always carries the current session's id.
            dismissCallIntent.putExtra("session_id", session.getSessionId());

            PendingIntent dismissCallPendingIntent =
                    PendingIntent.getBroadcast(context, 666999, dismissCallIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // The same PendingIntent is also set as the delete intent further down, so swiping the
            // notification away sends the same DISMISS_CALL broadcast as pressing the button.
            NotificationCompat.Action dismissAction = new NotificationCompat.Action.Builder(
                    R.drawable.notification_accept, context.getString(R.string.dialog_dismiss),
                    dismissCallPendingIntent).build();
            //answer action
            Intent acceptCallIntent = new Intent(context, OblafenCallReceiver.class);

            // Unlike the dismiss intent, no session_id extra is attached to this one.
            acceptCallIntent.setAction("com.oblafen.service.mmtel.ANSWER_CALL");
            PendingIntent acceptCallPendingIntent =
                    PendingIntent.getBroadcast(context, 667000, acceptCallIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            // Despite the variable name, this action carries the answer label and fires the
            // ANSWER_CALL broadcast.
            NotificationCompat.Action backToCallAction = new NotificationCompat.Action.Builder(
                    R.drawable.notification_decline, context.getString(R.string.answer),
                    acceptCallPendingIntent).build();

            NotificationCompat.Builder notificationBuilder = newCallNotificationBuilder(context);

            // BigTextStyle wraps the fully configured builder so the description can expand. Max
            // priority ranks the call first on pre-O versions, which have no channel importance.
            notificationManager.notify(784538884,
                    new NotificationCompat.BigTextStyle(
                    notificationBuilder.setContentTitle(contactTitle)
                    .setContentText(contentText)
                    .addAction(dismissAction)
                    .addAction(backToCallAction)
                    .setContentIntent(backToCallPendingIntent)

                    .setWhen(System.currentTimeMillis())
                    .setColor(context.getResources().getColor(R.color.skin_second_color))
                    .setSmallIcon(R.drawable.notification_icon_incall)
                    .setLargeIcon(largeIcon)
                    .setDeleteIntent(dismissCallPendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX))
                    .build());
        } else {
            // Cancelling an id that is not showing has no effect, so this branch can run on every
            // refresh.
            notificationManager.cancel(784538884);
        }
    }

    /** Going, ongoing & voicemail call notification*/
    public static void refreshInCallNotification(Context context) {
        // The flag comes from isRinging() on the call handler, and is false when there is no
        // handler instance.
        boolean isInCall =
                VoiceCallHandler.getInstance() != null ? VoiceCallHandler.getInstance().isRinging()
                        : false;
        Log.logToSinks(TAG, " refreshInCallNotification isInCall : ", isInCall);

        if (isInCall) {
            // If no foreground call exists, the method neither starts nor stops the foreground
            // state, so whatever was shown before stays as it is.
            MMtelSession session = VoiceCallHandler.getInstance().getForegroundCall2();
            if (session != null) {
                String remoteDisplayName = session.getRemoteDisplayName();
                String remoteURI = session.getRemoteURI();

                final Uri uri = new Uri(remoteURI, remoteDisplayName);
                final Contact contact =
                        ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);

                //Notification title
                String contactTitle = contact.displayName;

                Intent backIntent = new Intent(context, OblafenReceiver.class);
                backIntent.setAction("com.oblafen.service.mmtel.BACK_TO_CALL");

                // Shares request code 5512 with the incoming-call content intent. The different
                // action keeps the two distinct, and FLAG_UPDATE_CURRENT refreshes an existing one
                // with this action.
                final PendingIntent contentIntent =
                        PendingIntent.getBroadcast(context, 5512, backIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                final String title = context.getString(R.string.notification_return_to_call);
                final NotificationCompat.Builder builder = newCallNotificationBuilder(context);
                builder.setContentTitle(title).setContentText(contactTitle)
                        .setSmallIcon(R.drawable.notification_icon_incall)
                        .setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis());

                // The accent colour is applied only on Lollipop and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(context.getResources().getColor(R.color.skin_second_color));
                }
                Notification notification = builder.build();

                // Instead of calling notify(), the notification is handed to the IMS SDK as its
                // foreground notification. Any failure, including a missing app or service
                // instance, is printed and otherwise ignored.
                try {
                    BeamApp.getInstance().getOblafenService().getImsSdk().startAppForeground(notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            try {
                // When nothing is ringing, foreground mode is left through the SDK; failures are
                // printed and ignored.
                BeamApp.getInstance().getOblafenService().getImsSdk().stopAppForeground();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopForegroundCall(Context context) {
        // Runs the same SDK call as the not-ringing branch of refreshInCallNotification, without
        // checking any call state first.
        try {
            BeamApp.getInstance().getOblafenService().getImsSdk().stopAppForeground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelIncomingCallNotification(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Uses the same id that refreshIncomingCallNotification posts with.
        notificationManager.cancel(784538884);
    }

    /**
     * number is the count of missed calls to report. The notification is posted under fixed id
     * 784538883, so each call replaces the previous summary, and clearMissedCallNotification
     * removes it.
     */
    public static void showMissedCallNotification(Context context, int number,
            String displayName, boolean isVideoCall) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Log.logToSinks(TAG, " showMissedCallNotification displayName=", displayName);

        NotificationCompat.Builder builder =
                newCallNotificationBuilder(context);
        int iconId;
        if (isVideoCall){
            iconId = R.drawable.notification_icon_missed_videocall;
        }else{
            iconId = R.drawable.notification_icon_missed_call;
        }
        builder.setSmallIcon(iconId);
        // Tapping opens the home pager on the dialer tab, at its recent-calls page.
        Intent intent = HomeActivityPager
                .createKeypadTabIntent(context, PagerTab.PagerTabType.TAB_DIALER,
                        CallTab.TAB_RECENT_CALL);
        // FLAG_ONE_SHOT lets the PendingIntent fire only once. FLAG_UPDATE_CURRENT refreshes the
        // intent of any existing one with request code 0.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        String caller;
        // One call with a known name uses the single missed-call title with the name as text.
        // Otherwise the text becomes the formatted count and the title becomes the many-calls
        // string; for example, number 3 puts '3' into notification_missed_body_count. A count of 1
        // with a null name also takes the count branch.
        if (number == 1 && displayName != null) {
            caller = context.getString(R.string.notification_missed_call);
        } else {
            caller = String.format(context.getString(R.string.notification_missed_body_count),
                    String.valueOf(number));
            displayName = caller;
            caller = context.getString(R.string.notification_missed_call_many);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(R.color.skin_second_color));
        }

        builder.setContentTitle(caller).setContentText(displayName)
                .setContentIntent(resultPendingIntent);

        final Notification notification = builder.build();
        // Auto-cancel is added after building, so tapping the notification clears it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(784538883, notification);
    }

    public static void clearMissedCallNotification(Context context) {
        Log.logToSinks(TAG, " clearMissedCallNotification");
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(784538883);
        // When the caller is the home pager itself, its tabs are refreshed so they show the
        // cleared state.
        if (context != null && context instanceof HomeActivityPager){
            ((HomeActivityPager)context).refreshPagerTabs();
        }

    }

    /**
     * historyEntries is a caller-owned map from message id to earlier entries. This method both
     * updates the map and reads it to stack messages from the same conversation into one
     * notification.
     */
    public static void showMessageNotification(Context context, HistoryEntry historyEntry,
            HashMap<String, HistoryEntry> historyEntries) {
        Log.log(TAG, ": showMessageNotification");
        if (historyEntry == null) {
            return;
        }

        // Muting is checked only for group chats, and only while the group-chat notification
        // setting is enabled. content2 is the group key used here and for the group lookup, intent
        // and notification id below.
        if (BeamApp.getInstance() != null && BeamApp.getInstance().isGroupChatNotificationSettingEnabled
                && historyEntry.isGroupChat()){
            MuteNotificationDatabase muteNotificationDatabase = MuteNotificationDatabase.getInstance();
            if (muteNotificationDatabase.isConversationMuted(historyEntry.content2)){
                return;
            }
        }

        // The entry is removed before the stacking loop so a repeated delivery is not counted as
        // an earlier message of its own conversation. It is put back near the end.
        historyEntries.remove(historyEntry.messageId);
        // Only cache the entry while the app is visible
        if (ActivityTracker.isAppVisible()) {
            // While the app is visible, the entry is only stored, so it still joins the stack of
            // the next notification posted once the app is in the background.
            historyEntries.put(historyEntry.messageId, historyEntry);
            return;
        }

        Log.log(TAG, ": showMessageNotification: content=", historyEntry.content, ", entry.content2=",
                historyEntry.content2);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Uri uri = new Uri(historyEntry.remoteUri, historyEntry.remoteDisplayName);
        Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
        String title = UiCommons.getRemoteDisplayName(context, historyEntry);
        String preview = UiCommons.getEntryPreviewText(context, historyEntry);
        CharSequence msg = preview;
        // The group title falls back to the generic group-chat string when the group cannot be
        // found or has no subject.
        if (historyEntry.isGroupChat()) {
            GroupChatEntry groupChat =
                    HistoryHandler.getGroupChatEntry(context.getContentResolver(), historyEntry.content2);
            String groupName = groupChat != null && !TextUtils.isEmpty(groupChat.subject) ? groupChat.subject
                    : context.getString(R.string.uicommons_group_chat);
            // Group chats show the sender in bold before the text, titled with the group name
            msg = Html.fromHtml("<b>" + title + "</b>   " + preview);
            title = groupName;
        }

        Intent intent = null;
        // One-to-one chats open by the remote URI; group chats open by the content2 key with no
        // URI.
        if (!historyEntry.isGroupChat()) {
            Log.log(TAG, ": showMessageNotification: 1-1 chat");
            intent = ChatActivity.buildChatIntent(context, uri, 0);
        } else {
            Log.log(TAG, ": showMessageNotification: group chat");
            intent = ChatActivity.buildGroupChatIntent(context, null, historyEntry.content2);
        }
        intent.putExtra("EXTRA_IS_FROM_FLOATING_BUBBLE", true);
        // A request code taken from the current time gives each post its own PendingIntent, so one
        // conversation's tap target does not overwrite another's. The int cast truncates the
        // milliseconds, but the value still changes between calls.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, (int)System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = UiCommons.getAvatarForNotification(context, contact);
        int color = context.getResources().getColor(R.color.skin_second_color);
        NotificationCompat.Builder builder =
                newMessageNotificationBuilder(context).setSmallIcon(R.drawable.notification_icon_chat)
                .setLargeIcon(largeIcon)
                .setColor(color)
                .setContentText(msg)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

                .setLights(color, 2000, 2000)
                .setWhen(System.currentTimeMillis());

        // Collects the stored entries that belong to the same conversation: the same content2 for
        // group chats, or the same remote URI when both entries are one-to-one.
        ArrayList<HistoryEntry> list = new ArrayList<HistoryEntry>();
        for (HistoryEntry item : historyEntries.values()) {
            if (historyEntry.isGroupChat() && historyEntry.content2.equals(item.content2)) {
                list.add(item);
                continue;
            }
            if (!historyEntry.isGroupChat() && !item.isGroupChat() && historyEntry.remoteUri.equals(item.remoteUri)) {
                list.add(item);
            }
        }

        // With no earlier messages, a TYPE_8 image or video entry gets a big-picture preview,
        // loaded with 300 by 300 as its size arguments. If the bitmap fails to load, the
        // notification stays plain text.
        if (list.size() == 0) {
            if (historyEntry.type == HistoryEntry.TYPE_8 && (UiCommons
                    .isImageEntry(historyEntry) || UiCommons.isVideoEntry(historyEntry))) {
                Bitmap bitmap = ActivityTracker.loadBitmapForMime(historyEntry.content, 300, 300);
                if (bitmap != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(bitmap);
                    builder.setStyle(bigPictureStyle);
                }
            }

        } else {
            // With earlier messages, the new entry joins them and an inbox style lists those
            // chosen by getLastFiveEntries. The summary shows the full count, so 7 stored entries
            // plus this one read as 8.
            list.add(historyEntry);
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (HistoryEntry entry : UiCommons.getLastFiveEntries(list)) {
                if (entry.isGroupChat()) {
                    String primaryText = UiCommons.getRemoteDisplayName(context, entry);
                    String secondaryText = UiCommons.getEntryPreviewText(context, entry);
                    style.addLine(Html.fromHtml("<b>" + primaryText + "</b>" + "   " + secondaryText));
                } else {
                    style.addLine(UiCommons.getEntryPreviewText(context, entry));
                }
            }
            style.setSummaryText(context.getString(R.string.notification_unread_messages_text, list.size()));
            builder.setStyle(style);
        }

        // The entry is stored whether or not it was stacked, so the next message of this
        // conversation finds it.
        historyEntries.put(historyEntry.messageId, historyEntry);
        Notification notification = builder.build();

        // One notification per conversation
        String conversationId = historyEntry.isGroupChat() ? historyEntry.content2 : historyEntry.remoteUri;
        // Using the key's hash as the id makes each new message replace its conversation's
        // notification. Two keys with equal hashes would share a single notification.
        int id = conversationId.hashCode();
        Log.logToSinks(TAG, ": showMessageNotification add notification:, id=", id, ", entry=", historyEntry.toString());

        notificationManager.notify(id, notification);
    }

    /**
     * Posts under fixed id 1007, so only the most recent timed-out message is shown. Strings and
     * resources come from the app context, while the builder is created with the passed context.
     */
    public static void showMessageTimedOutNotification(Context context, Contact contact,
            HistoryEntry entry) {
        Log.log(TAG, ": showMessageTimedOutNotification: contact=", contact.displayName);
        Context appContext = ActivityTracker.getAppContext();
        String title = appContext.getString(R.string.uicommons_message_timeout_notification_title);
        String message = appContext.getString(R.string.uicommons_message_timeout_notification_desc);

        long when = System.currentTimeMillis();

        final Uri uri = new Uri(entry.remoteUri, entry.remoteDisplayName);
        final Intent intent = ChatActivity.buildChatIntent(appContext, uri, 0);

        int smallIconId;
        // A boolean resource chooses between the app icon and the chat icon for the small icon.
        if (appContext.getResources().getBoolean(R.bool.im_notification_icon_display_app_icon)) {
            smallIconId = R.drawable.notification_icon_rcse;
        } else {
            smallIconId = R.drawable.notification_icon_chat;
        }
        // With a fixed request code and FLAG_UPDATE_CURRENT, the latest contact's chat intent
        // replaces that of any earlier timeout notification.
        PendingIntent contentIntent =
                PendingIntent.getActivity(appContext, 1007,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationManager notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap largeIcon = UiCommons.getAvatarForNotification(appContext, contact);
        NotificationCompat.Builder notificationBuilder = newMessageNotificationBuilder(context);
        notificationBuilder.setSmallIcon(smallIconId)
                .setColor(appContext.getResources().getColor(R.color.skin_second_color))
                .setLargeIcon(largeIcon)
                .setContentText(message)
                .setTicker(title)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setWhen(when);
        Notification notification = notificationBuilder.build();

        // This is a plain assignment, not |=, so it replaces every flag the builder set with just
        // lights and auto-cancel.
        notification.flags =
                Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

        // The LED colour and the 2 s on / 2 s off blink are set on the Notification itself. On O
        // and later the channel's settings govern lights instead.
        notification.ledARGB = UiCommons.getThemeColor(appContext, R.attr.theme_second_color);
        notification.ledOnMS = 2000;
        notification.ledOffMS = 2000;
        notificationManager.notify(null, 1007, notification);
    }
}
