package com.oblafen.service.flootingwindow;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.views.ChatTextView;
import com.meldevo.beam.views.ImageDownloader;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.Map;

import oblafen.Uri;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Displays a floating bubble showing an incoming chat message.
 */
public class FloatingChatController
{
    private static final String LOG_TAG = "FloatingChatController";

    private static final int MODE_CHAT = 0;
    private static final int MODE_FILE_TRANSFER = 1;
    private static final int MODE_LOCALISATION = 2;
    private static final int MODE_LOCALISATION_PULL = 3;

    @SuppressLint("InlinedApi")
    final int apiLevel = 1;

    /**
     * A reference to the context in which this window was created.
     */
    private final Context context;

    private final View rootView;
    private final RelativeLayout contentView;
    private final ImageView imageView;
    private final ImageView backgroundImage;

    /**
     * The avatar area of the chat notification.
     */
    private final View avatarArea;

    /**
     * The sender's name.
     */
    private final ChatTextView senderView;

    /**
     * The message's timestamp.
     */
    private final TextView timestampView;

    /**
     * The message's content.
     */
    private final ChatTextView messageView;
    private final TextView unreadBadge;
    private final RelativeLayout mapView;
    private final ImageView thumbnailView;
    private final ImageView audioThumbnailView;

    private Contact contact;
    private HistoryEntry entry;
    private FileTransferInfo transferInfo;

    private Map<String, Integer> unreadCounts;

    private int mode;

    public boolean dismissed = false;

    public FloatingChatController(Context context, View rootView, Bundle bundle)
    {
        Log.logToSinks(LOG_TAG, ": onCreate");

        this.context = context;
        this.rootView = rootView;

        contentView = this.rootView
                .findViewById(R.id.floating_content);
        imageView = this.rootView
                .findViewById(R.id.floating_img);
        backgroundImage = this.rootView
                .findViewById(R.id.floating_img_bg);
        avatarArea = this.rootView
                .findViewById(R.id.floating_avatar_area);
        senderView = this.rootView
                .findViewById(R.id.floating_sender);
        timestampView = this.rootView
                .findViewById(R.id.floating_timestamp);
        messageView = this.rootView
                .findViewById(R.id.floating_msg);
        unreadBadge = this.rootView
                .findViewById(R.id.floating_unread_badge);
        mapView = this.rootView
                .findViewById(R.id.map_view);
        thumbnailView = this.rootView
                .findViewById(R.id.floating_thumbnail);
        audioThumbnailView = this.rootView
                .findViewById(R.id.floating_audio_thumbnail);

        loadFromBundle(bundle);
    }

    public void onStart()
    {
        Log.logToSinks(LOG_TAG, ": onStart");
    }

    /**
     * Called upon onStop of the service.
     */
    public void onStop()
    {
        Log.logToSinks(LOG_TAG, ": onStop");

        this.transferInfo = null;
        this.contact = null;
        this.entry = null;
    }

    /**
     * @return the root content view of this controler
     */
    public RelativeLayout getContentView()
    {
        return this.contentView;
    }

    /**
     * @return the avatar area of this controller
     */
    public View getAvatarArea()
    {
        return this.avatarArea;
    }

    private int getUnreadCount(String remoteUri)
    {
        Log.log(LOG_TAG, ": getUnreadMsgAndSMSCount remoteUri = ", remoteUri);
        int unreadChatMsg = 0;
        try
        {
            if (unreadCounts != null)
            {
                if (remoteUri.startsWith("phone:"))
                {
                    try
                    {
                        Uri oblafenUri = new Uri(remoteUri);

                        remoteUri = ContactHelper.normalizeNumber(oblafenUri.getUsername());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                Integer unread = unreadCounts.get(remoteUri);

                if (unread != null)
                {
                    unreadChatMsg = unread.intValue();
                }
            }
            Log.log(LOG_TAG, ": getUnreadMsgAndSMSCount unreadChatMsg = ",
                    unreadChatMsg, ", remoteUri=", remoteUri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
        return unreadChatMsg;
    }

    private int getGroupUnreadCount(String sessionId)
    {
        if (OblafenController.isConnectingOrConnected())
        {
            try
            {
                ContentResolver cr = context.getContentResolver();

                String localUri = OblafenController.getInstance()
                        .getLocalUserUri();

                return HistoryHandler.getUnreadCountForGroup(cr, sessionId,
                        localUri);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void showChat(Contact contact, HistoryEntry entry)
    {
        this.mode = MODE_CHAT;

        messageView.setVisibility(View.VISIBLE);

        mapView.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        audioThumbnailView.setVisibility(View.GONE);

        this.transferInfo = null;

        this.contact = contact;
        this.entry = entry;

        Bitmap avatar = UiCommons.getAvatarForNotification(context,
                this.contact);
        imageView.setImageBitmap(avatar);

        messageView.setText(
                ActivityTracker.getRichText(context, this.entry.content));

        updateUnreadBadge();

        senderView.setText(this.contact.displayName);

        timestampView.setText(DateUtils.formatDateTime(context,
                this.entry.timestamp, DateUtils.FORMAT_SHOW_TIME));
    }

    public void openLocation()
    {
        try
        {
            boolean screenOff = UiCommons.isScreenOff(context);

            if (screenOff)
            {
                UiCommons.updateLatestReadTimestamp(entry.remoteUri);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void showGroupChat(Contact contact, HistoryEntry entry)
    {
        this.mode = MODE_CHAT;

        messageView.setVisibility(View.VISIBLE);

        mapView.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        audioThumbnailView.setVisibility(View.GONE);

        this.transferInfo = null;

        this.contact = contact;
        this.entry = entry;

        // Fetch group chat entry
        GroupChatEntry groupEntry = HistoryHandler.getGroupChatEntry(
                context.getContentResolver(), this.entry.content2);

        // Chat room name if usable, 'Group Chat' otherwise
        String groupName = context.getString(R.string.uicommons_group_chat);
        if (groupEntry != null)
        {
            if (groupEntry.subject != null && !groupEntry.subject.isEmpty())
            {
                groupName = groupEntry.subject;
            }

            updateGroupUnread(groupEntry.sessionId);
        }

        Log.log("FloatingChatController changeGroupChat: groupName=",
                groupName);

        messageView.setText(
                ActivityTracker.getRichText(context, this.entry.content));

        String nonTechTitle = groupName;

        senderView.setText(ActivityTracker
                .getRichText(context, nonTechTitle + " - " + contact.displayName));
        timestampView.setText(DateUtils.formatDateTime(context,
                this.entry.timestamp, DateUtils.FORMAT_SHOW_TIME));

        loadAvatar(groupName);
    }

    public void loadAvatar(String groupName)
    {
        // Chat room avatar
        UiCommons.showGroupChatAvatar(context, backgroundImage, imageView,
                groupName, null, null);
    }

    public void showLocalisationPull(Contact contact, HistoryEntry entry)
    {
        Log.log(LOG_TAG, ": changeLocalisationPull from ", contact.displayName);

        this.mode = MODE_LOCALISATION_PULL;

        messageView.setVisibility(View.VISIBLE);

        mapView.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        audioThumbnailView.setVisibility(View.GONE);

        this.transferInfo = null;

        this.contact = contact;
        this.entry = entry;

        Bitmap avatar;
        if (this.entry.content2 != null)
        {
            // Group chat
            avatar = UiCommons.getGroupChatAvatarForNotification(this.contact,
                    context);
        }
        else
        {
            avatar = UiCommons.getAvatarForNotification(context, this.contact);
        }
        imageView.setImageBitmap(avatar);

        String line1 = this.contact.displayName;

        senderView.setText(line1);

        messageView.setText(context.getResources().getString(
                R.string.chat_history_row_msg_location_incoming, ""));

        timestampView.setText(DateUtils.formatDateTime(context,
                this.entry.timestamp, DateUtils.FORMAT_SHOW_TIME));

        updateUnreadBadge();
    }

    public void showLocalisation(Contact contact, HistoryEntry entry)
    {
        Log.log(LOG_TAG, ": changeLocalisation from ", contact.displayName);

        this.mode = MODE_LOCALISATION;

        messageView.setVisibility(View.GONE);
        mapView.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.GONE);
        audioThumbnailView.setVisibility(View.GONE);

        this.transferInfo = null;

        this.contact = contact;
        this.entry = entry;

        Log.log(LOG_TAG, ": changeLocalisation HistoryEntry Type = ",
                this.entry.type);
        String line1 = null;

        if (this.entry.content2 == null)
        {
            line1 = this.contact.displayName;
            updateUnreadBadge();
        }
        else
        {
            // Fetch group chat entry
            String groupName = context.getString(R.string.uicommons_group_chat);
            try
            {
                GroupChatEntry groupEntry = HistoryHandler.getGroupChatEntry(
                        context.getContentResolver(), this.entry.content2);

                // Chat room name if usable, 'Group Chat' otherwise
                if (groupEntry != null)
                {
                    if (groupEntry.subject != null
                            && !groupEntry.subject.isEmpty())
                    {
                        groupName = groupEntry.subject;
                    }

                    updateGroupUnread(groupEntry.sessionId);
                }

                line1 = groupName + " - " + contact.displayName;
            }
            catch (Exception e)
            {
                Log.log(LOG_TAG,
                        ": changeLocalisation error trying to get group chat entry");
                e.printStackTrace();
            }

            Log.log(LOG_TAG, ": changeLocalisation group chat groupName=",
                    groupName);
        }

        if (line1 != null)
        {
            senderView.setText(line1);
        }

        Bitmap avatar;
        if (this.entry.content2 != null)
        {
            // Group chat
            avatar = UiCommons.getGroupChatAvatarForNotification(this.contact,
                    context);
        }
        else
        {
            avatar = UiCommons.getAvatarForNotification(context, this.contact);
        }
        imageView.setImageBitmap(avatar);

        LocationShareInfo locationInfo = LocationShareInfo
                .fromHistoryEntry(this.entry);
        ContentResolver cr = context.getContentResolver();

        ImageDownloader imgDl = new ImageDownloader(mapView, locationInfo.lat,
                locationInfo.lng, UiCommons.dpToPx(context, 300.0F),
                UiCommons.dpToPx(context, 150.0F), cr, false);

        imgDl.download();

        timestampView.setText(DateUtils.formatDateTime(context,
                this.entry.timestamp, DateUtils.FORMAT_SHOW_TIME));
    }

    private void updateUnreadBadge()
    {
        int unreadCount = getUnreadCount(entry.remoteUri);
        if (unreadCount < 1)
        {
            unreadBadge.setVisibility(View.INVISIBLE);
        }
        else
        {
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadge.setText(String.valueOf(unreadCount));
        }
    }

    private void updateGroupUnread(String sessionId)
    {
        int unreadCount = getGroupUnreadCount(sessionId);
        if (unreadCount < 1)
        {
            unreadBadge.setVisibility(View.INVISIBLE);
        }
        else
        {
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadge.setText(String.valueOf(unreadCount));
        }
    }

    public void showFileTransfer(FileTransferInfo info, Contact contact)
    {
        this.mode = MODE_FILE_TRANSFER;

        messageView.setVisibility(View.VISIBLE);

        mapView.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        audioThumbnailView.setVisibility(View.GONE);

        this.contact = null;
        this.transferInfo = info;
        this.entry = transferInfo.toHistoryEntry(entry);

        this.contact = contact;

        Bitmap avatar;

        if (entry.content2 != null)
        {
            // Group chat
            avatar = UiCommons.getGroupChatAvatarForNotification(this.contact,
                    context);
        }
        else
        {
            avatar = UiCommons.getAvatarForNotification(context, this.contact);
        }
        imageView.setImageBitmap(avatar);

        timestampView.setText(DateUtils.formatDateTime(context,
                entry.timestamp, DateUtils.FORMAT_SHOW_TIME));

        senderView.setText(this.contact.displayName);

        final String mimeTypeFromFileName = ActivityTracker
                .getMimeTypeFromPath(this.transferInfo.filename);
        final String fileExtension = ActivityTracker
                .getFileExtension(this.transferInfo.filepath);
        final String mimeType = ActivityTracker
                .getMimeTypeFromExtension(fileExtension);

        Log.log(LOG_TAG, ": changeTransfer: mimeType=", mimeType,
                ", info.filename=", this.transferInfo.filename,
                ", mimeTypeFromFileName=", mimeTypeFromFileName);

        // Check for vcard file
        if (mimeType != null && "text/x-vcard".equalsIgnoreCase(mimeType))
        {
            messageView.setText(context.getResources().getString(
                    R.string.notification_file_transfer_vcard_share));
        }
        else if (!TextUtils.isEmpty(this.transferInfo.filename)
                && (mimeTypeFromFileName == null || !mimeTypeFromFileName.contains("audio/")))
        {
            Log.log(LOG_TAG,
                    ": changeTransfer: mimeTypeFromFileName=",
                    mimeTypeFromFileName,
                    ", info.filename=",
                    this.transferInfo.filename,
                    ", condition=",
                    ActivityTracker
                            .getMimeTypeFromPath(
                                    this.transferInfo.filename));

            if (!TextUtils.isEmpty(mimeTypeFromFileName))
            {
                messageView.setText(ActivityTracker
                        .getMimeTypeFromPath(this.transferInfo.filename));
            }
            else
            {
                messageView.setText(this.transferInfo.filename);
            }
        }
        else
        {
            Log.log(LOG_TAG, ": changeTransfer: mimeType=", mimeType,
                    ", info.filename=", this.transferInfo.filename,
                    ", condition=",
                    TextUtils.isEmpty(this.transferInfo.filename));

            if (TextUtils.isEmpty(this.transferInfo.filename))
            {
                messageView.setVisibility(View.GONE);
            }
            else
            {
                messageView.setText(this.transferInfo.filename);
            }
        }

        Bitmap b = ActivityTracker.loadBitmapForMime(
                this.transferInfo.filepath,
                UiCommons.dpToPx(context, 500.0F), UiCommons.dpToPx(context, 250.0F));

        if (b != null && mimeType != null)
        {
            messageView.setVisibility(View.GONE);

            thumbnailView.setVisibility(View.VISIBLE);
            thumbnailView.setImageBitmap(b);
        }
        else if (mimeTypeFromFileName != null && mimeTypeFromFileName.contains("audio/"))
        {
            messageView.setVisibility(View.GONE);

            audioThumbnailView.setVisibility(View.VISIBLE);
            audioThumbnailView
                    .setImageResource(ActivityTracker.getAvatarShape());
        }

        updateUnreadBadge();
    }

    public void showGroupFileTransfer(FileTransferInfo info, Contact contact)
    {
        this.mode = MODE_FILE_TRANSFER;

        messageView.setVisibility(View.VISIBLE);

        mapView.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        audioThumbnailView.setVisibility(View.GONE);

        this.transferInfo = info;
        this.entry = transferInfo.toHistoryEntry(entry);

        this.contact = contact;

        // Chat room name if usable, 'Group Chat' otherwise
        String groupName = context.getString(R.string.uicommons_group_chat);

        // Fetch group chat entry
        GroupChatEntry groupEntry = HistoryHandler.getGroupChatEntry(
                context.getContentResolver(), this.transferInfo.contributionId);
        if (groupEntry != null)
        {
            if (groupEntry.subject != null && !groupEntry.subject.isEmpty())
            {
                groupName = groupEntry.subject;
            }

            updateGroupUnread(groupEntry.sessionId);
        }

        Bitmap avatar = UiCommons.getGroupChatAvatarForNotification(
                this.contact, context);

        imageView.setImageBitmap(avatar);

        timestampView.setText(DateUtils.formatDateTime(context,
                entry.timestamp, DateUtils.FORMAT_SHOW_TIME));

        senderView.setText(
                ActivityTracker.getRichText(context, groupName + " - " + contact.displayName));

        final String mimeTypeFromFileName = ActivityTracker
                .getMimeTypeFromPath(this.transferInfo.filename);
        final String fileExtension = ActivityTracker
                .getFileExtension(this.transferInfo.filepath);
        final String mimeType = ActivityTracker
                .getMimeTypeFromExtension(fileExtension);

        Log.log(LOG_TAG, ": changeTransfer: mimeType=", mimeType,
                ", info.filename=", this.transferInfo.filename,
                ", mimeTypeFromFileName=", mimeTypeFromFileName);

        // Check for vcard file
        if (mimeType != null && "text/x-vcard".equalsIgnoreCase(mimeType))
        {
            messageView.setText(context.getResources().getString(
                    R.string.notification_file_transfer_vcard_share));
        }
        else if (!TextUtils.isEmpty(this.transferInfo.filename)
                && (mimeTypeFromFileName == null || !mimeTypeFromFileName.contains("audio/")))
        {
            Log.log(LOG_TAG,
                    ": changeTransfer: mimeTypeFromFileName=",
                    mimeTypeFromFileName,
                    ", info.filename=",
                    this.transferInfo.filename,
                    ", condition=",
                    ActivityTracker
                            .getMimeTypeFromPath(this.transferInfo.filename));

            if (!TextUtils.isEmpty(mimeTypeFromFileName))
            {
                messageView.setText(ActivityTracker
                        .getMimeTypeFromPath(this.transferInfo.filename));
            }
            else
            {
                messageView.setText(this.transferInfo.filename);
            }
        }
        else
        {
            Log.log(LOG_TAG, ": changeTransfer: mimeType=", mimeType,
                    ", info.filename=", this.transferInfo.filename,
                    ", condition=",
                    TextUtils.isEmpty(this.transferInfo.filename));

            if (TextUtils.isEmpty(this.transferInfo.filename))
            {
                messageView.setVisibility(View.GONE);
            }
            else
            {
                messageView.setText(this.transferInfo.filename);
            }
        }

        Bitmap b = ActivityTracker.loadBitmapForMime(
                this.transferInfo.filepath,
                UiCommons.dpToPx(context, 500.0F), UiCommons.dpToPx(context, 250.0F));
        if (b != null && mimeType != null)
        {
            messageView.setVisibility(View.GONE);

            thumbnailView.setVisibility(View.VISIBLE);
            thumbnailView.setImageBitmap(b);
        }
        else if (mimeTypeFromFileName != null && mimeTypeFromFileName.contains("audio/"))
        {
            messageView.setVisibility(View.GONE);

            audioThumbnailView.setVisibility(View.VISIBLE);
            audioThumbnailView
                    .setImageResource(ActivityTracker.getAvatarShape());
        }

    }

    /**
     * Closes the chat head: the window is hidden and the view destroyed.
     */
    public void close()
    {
        dismissed = true;
        FloatingChatWindow.hide(context);
    }

    public void onClick()
    {
        Log.log(LOG_TAG, "doOnClick: msgType = ", this.entry.type);

        if (this.entry.type == HistoryEntry.TYPE_9
                || this.entry.type == HistoryEntry.TYPE_11
                        && this.entry.content2 != null)
        {
            com.meldevo.beam.ChatActivity.showFromFloatingBubble(context,
                    com.meldevo.beam.ChatActivity.getGroupChatParticipants(context, this.entry.content2), this.entry.content2);
        }
        else if (this.transferInfo != null && this.transferInfo.isGroupChat)
        {
            com.meldevo.beam.ChatActivity.showFromFloatingBubble(context,
                    com.meldevo.beam.ChatActivity.getGroupChatParticipants(context, this.transferInfo.contributionId),
                    this.transferInfo.contributionId);
        }
        else
        {
            com.meldevo.beam.ChatActivity.showInNewTask(context,
                    new Uri(this.entry.remoteUri, this.contact.displayName), -1);
        }
    }

    public void loadFromBundle(Bundle b)
    {
        // Update controller
        Log.log(LOG_TAG, ": updateController");
        this.entry = b.getParcelable("EXTRA_HISTORY_ENTRY");
        this.transferInfo = b.getParcelable("EXTRA_FILE_TRANSFER_INFO");

        // Convert entry if necessary
        if (entry == null)
        {
            entry = transferInfo.toHistoryEntry(entry);
        }

        // Fetch corresponding contact
        Uri oblafenUri = new Uri(entry.remoteUri, entry.remoteDisplayName);
        ContentResolver contentResolver = context.getContentResolver();
        contact = ContactHelper.getContact(contentResolver, oblafenUri);

        unreadCounts = HistoryHandler.getUnreadCountMap(
                contentResolver, OblafenController.getInstance().getLocalUserUri());

        // Hide unread count badge
        if (unreadBadge != null)
        {
            unreadBadge.setVisibility(View.INVISIBLE);
        }

        // Determine mode
        if (transferInfo != null)
        {
            mode = MODE_FILE_TRANSFER;
        }
        else if (contact != null)
        {
            if (entry.type == HistoryEntry.TYPE_11)
            {
                mode = MODE_LOCALISATION;
            }
            else if (entry.type == HistoryEntry.TYPE_13)
            {
                mode = MODE_LOCALISATION_PULL;
            }
            else
            {
                mode = MODE_CHAT;
            }
        }

        // Call display method based on mode
        switch (mode)
        {
            case MODE_CHAT:
                Log.log(LOG_TAG, ": updateController MODE_CHAT");
                if (entry.type == HistoryEntry.TYPE_9)
                {
                    showGroupChat(contact, entry);
                }
                else
                {
                    showChat(contact, entry);
                }
                break;
            case MODE_FILE_TRANSFER:
                Log.log(LOG_TAG, ": updateController MODE_FILE_TRANSFER");
                if (!transferInfo.isGroupChat)
                {
                    showFileTransfer(transferInfo, contact);
                }
                else
                {
                    showGroupFileTransfer(transferInfo, contact);
                }
                break;
            case MODE_LOCALISATION:
                Log.log(LOG_TAG, ": updateController MODE_LOCALISATION");
                showLocalisation(contact, entry);
                break;
            case MODE_LOCALISATION_PULL:
                Log.log(LOG_TAG, ": updateController MODE_LOCALISATION_PULL");
                showLocalisationPull(contact, entry);
                break;
            default:
                Log.log(LOG_TAG, ": updateController mode '", mode,
                        "' not handled!");
                break;
        }

    }
}
