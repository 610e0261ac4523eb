/*
 * Array adapter that turns chat history entries into list rows. getView inflates a row or reuses a
 * recycled one, caches the row's views in a holder, and passes the entry and the entry before it
 * to bindEntry. bindEntry first hides every part of the row, then shows the parts for the entry's
 * type. It hands text and map rows to handleChatMode, file transfers to handleFileTransferViews
 * and previews to handleFileTransferPreview, and ends with the delivery icon. Each entry's
 * processed flag records its selection; refresh copies the flagged entries into selectedEntries,
 * and while that list is non-empty rows show checkboxes. A contact cache keyed by remote URI
 * supplies sender names and avatars. New entries are compared with the last five rows so
 * duplicates are dropped.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.CallSessionInfo;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChatController;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ChatHistoryHandler;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.meldevo.utils.VCardHelper;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.vcard.VCard;

/**
 * Implements the chat text view listener so the text and transfer views, which are registered with
 * setListener(this), can call refresh when their selection changes.
 */
public class ChatRowAdapter extends ArrayAdapter implements ChatTextView$ChatTextViewListener {
    /**
     * The single layout inflated for every row. All row variants live in it and are switched with
     * visibility.
     */
    protected final int layoutResId;
    /**
     * These field initializers run after the super constructor, so getContext() already returns
     * the adapter's context. The three incoming lists load the same resource, and so do the three
     * outgoing ones. All six are handed to the chat text and transfer views.
     */
    public final ColorStateList incomingMtsTextColor = this.getContext().getResources().getColorStateList(R.color.chat_row_incoming_text_color_mts);
    public final ColorStateList outgoingTextColor= this.getContext().getResources().getColorStateList(R.color.chat_row_outgoing_text_color);
    public final ColorStateList incomingTextColor= this.getContext().getResources().getColorStateList(R.color.chat_row_incoming_text_color_mts);
    public final ColorStateList outgoingTextColor2= this.getContext().getResources().getColorStateList(R.color.chat_row_outgoing_text_color);
    public final ColorStateList incomingTextColor2= this.getContext().getResources().getColorStateList(R.color.chat_row_incoming_text_color_mts);
    public final ColorStateList outgoingTextColor3= this.getContext().getResources().getColorStateList(R.color.chat_row_outgoing_text_color);
    /**
     * May be null. Welcome rows (TYPE_14) read the subject and participant list from it.
     */
    private final ChatController groupChatBundle;
    private final CallSessionInfo chatSettings;
    /* GROUP CHAT */
    private final boolean groupMode;
    private final ArrayList<HistoryEntry> pendingEntries;
    /**
     * Keyed by string. purgeAllBitmaps recycles the bitmaps held here and then empties it.
     */
    public final Hashtable<String, AvatarWrapper> thumbCache = new Hashtable<String, AvatarWrapper>();
    private int selectedPosition = -1;
    /**
     * The same list object given to the ArrayAdapter constructor. refresh, clearSelection and the
     * selection check in bindEntry iterate it directly.
     */
    private List<HistoryEntry> entries = new ArrayList<HistoryEntry>();
    /**
     * refresh and clearSelection replace this list rather than clearing it, so a reference
     * obtained earlier from getSelectedEntries keeps its old contents.
     */
    private ArrayList<HistoryEntry> selectedEntries = new ArrayList();
    /**
     * Computed for each row in bindEntry before the type handlers run. updateAvatar (when showing
     * an avatar) and updateParticipantName read it during that same bind, so the order of those
     * calls matters.
     */
    private boolean sameSender;
    /**
     * Null until getContact creates it or setContactCache supplies one.
     */
    private HashMap<String, Contact> contactCache;
    /**
     * Null when the context is not a ChatActivity. In that case notifyDataSetChanged skips its
     * activity updates and isChatVisible returns false.
     */
    private ChatActivity chatActivity;

    /**
     * Every ArrayAdapter add is routed through addIfNew so duplicates are filtered. addIfNew
     * itself calls super.add to avoid recursing back into this method.
     */
    @Override
    public void add(Object entry) {
        this.addIfNew((HistoryEntry) entry);
    }

    public ChatRowAdapter(Context context, int resource, List<HistoryEntry> entries,
                          ChatController groupChatBundle, CallSessionInfo chatSessionInfo, ArrayList<HistoryEntry> pending) {
        super(context, resource, entries);

        this.layoutResId = resource;
        this.groupChatBundle = groupChatBundle;
        this.chatSettings = chatSessionInfo;
        // Fixed at construction. A bundle that becomes initialized later does not turn group mode
        // on for this adapter.
        this.groupMode = this.groupChatBundle != null && this.groupChatBundle.isInitialized();
        this.pendingEntries = pending;
        this.entries = entries;
        // Assigned before the notifyDataSetChanged below, so the first call already reports the
        // anchor and the selection options to the activity.
        if (context instanceof ChatActivity) {
            chatActivity = (ChatActivity) context;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 6 dp at density
     * 2.75 gives 16.5 + 0.5 = 17 px.
     */
    private int dpToPx(Context c, int value) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Called by the checkbox, long-click and child-view listeners after a processed flag changes.
     * It rebuilds the selection in list order from those flags and then asks the activity to
     * update. chatActivity is used without a null check here.
     */
    @Override
    public void refresh() {
        Log.log("ChatRowAdapter: onEntrySelected");

        selectedEntries = new ArrayList();
        for (Object entry : entries) {
            if (((HistoryEntry) entry).processed) {
                selectedEntries.add(((HistoryEntry) entry));
            }
        }
        chatActivity.notifyAdapterChanged();
    }

    public ArrayList<HistoryEntry> getSelectedEntries() {
        return selectedEntries;
    }

    /**
     * Resets every entry's flag and then rebinds. With an empty selection, bindEntry hides all
     * checkboxes and selection overlays.
     */
    public void clearSelection() {
        selectedEntries = new ArrayList();
        for (Object entry : entries) {
            ((HistoryEntry) entry).processed = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Scans from the newest row backwards, so only the latest match is replaced. The replacement
     * takes the same index and the row's selection: its mark and its place in the selection list
     * (which delete and forward act on by identity). Returns false and changes nothing when no row
     * matches.
     */
    public boolean updateEntry(HistoryEntry entry) {
        HistoryEntry existingEntry;
        int idx = this.getCount() - 1;
        while (idx > -1) {
            existingEntry = (HistoryEntry) this.getItem(idx);
            if (matchesEntry(entry, existingEntry)) {
                Log.log("ChatRowAdapter: updateEntry: match found");
                // Removing an item shifts the later items down by one, and inserting at the same
                // idx moves them back, so the replacement ends up exactly where the old row was.
                this.remove(existingEntry);
                entry.processed = existingEntry.processed;
                int selected = selectedEntries.indexOf(existingEntry);
                if (selected > -1) {
                    selectedEntries.set(selected, entry);
                }
                this.insert(entry, idx);
                // Runs the anchor and selection-option updates again on the final list, after the
                // remove and the insert.
                this.notifyDataSetChanged();
                return true;
            }
            idx--;
        }
        Log.log("ChatRowAdapter: updateEntry: NO match found");
        return false;
    }

    /**
     * Scans from the end for the newest incoming entry and passes its index to the activity as the
     * anchor. For example, with outgoing rows at 5 and 4 and an incoming row at 3, the anchor is
     * 3. If there are no incoming rows the anchor is left as it was. The super call then makes the
     * list rebind its rows.
     */
    @Override
    public void notifyDataSetChanged() {
        Log.log("ChatRowAdapter: notifyDataSetChanged");
        if (chatActivity != null) {
            for (int position = this.getCount() - 1; position >= 0; position--) {
                if (!((HistoryEntry) this.getItem(position)).outgoing) {
                    chatActivity.setAnchorPosition(position);
                    break;
                }
            }
        }
        if (chatActivity != null) {
            chatActivity.updateSelectedOptionsForEntries();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Both entries must share type and rowId; after that, each type has its own identity key.
     * TYPE_0 and TYPE_8 also match when the new entry's content2 holds the old messageId, and
     * TYPE_9 does the same with content3. TYPE_10 matches on remoteUri, and TYPE_11 and TYPE_13 on
     * messageId alone. Any other type never matches.
     */
    private boolean matchesEntry(HistoryEntry entry, HistoryEntry existingEntry) {
        if (existingEntry.type == entry.type
                && existingEntry.rowId == entry.rowId) {
            if (existingEntry.type == HistoryEntry.TYPE_0
                    || existingEntry.type == HistoryEntry.TYPE_8) {
                return existingEntry.rowId == entry.rowId
                        && (entry.messageId.equals(existingEntry.messageId)
                        || (entry.content2 != null && entry.content2.equals(existingEntry.messageId)));
            } else if (existingEntry.type == HistoryEntry.TYPE_9) {
                return existingEntry.rowId == entry.rowId
                        && (
                        (entry.messageId != null && entry.messageId.equals(existingEntry.messageId))
                                || (entry.content3 != null && entry.content3.equals(existingEntry.messageId))
                );
            } else if (existingEntry.type == HistoryEntry.TYPE_10) {
                return existingEntry.rowId == entry.rowId
                        && (
                        existingEntry.remoteUri != null
                                && existingEntry.remoteUri.equals(entry.remoteUri)
                );
            } else if (existingEntry.type == HistoryEntry.TYPE_11
                    || existingEntry.type == HistoryEntry.TYPE_13) {
                return (
                        existingEntry.messageId != null
                                && existingEntry.messageId.equals(entry.messageId)
                );
            }
        }
        return false;
    }

    /**
     * Uses the view-holder pattern: a new row is inflated and its views are looked up once, while
     * a recycled row reuses the holder stored in its tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = getContext();
        final ChatRowAdapter$ChatRowViewHolder holder;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout attributes of the layout's root are not
            // resolved against the list.
            convertView = vi.inflate(this.layoutResId, null);

            holder = new ChatRowAdapter$ChatRowViewHolder();
            holder.normalMode = convertView.findViewById(R.id.normal_mode);
            holder.selectedCheckboxIncoming = (CheckBox) convertView.findViewById(R.id.selected_checkbox_incoming);
            holder.selectedCheckboxOutgoing = (CheckBox) convertView.findViewById(R.id.selected_checkbox_outgoing);
            holder.fileTransferArea = (FrameLayout) convertView.findViewById(R.id.ft_area);
            holder.fileTransfer = (FiletransferView) convertView.findViewById(R.id.ft_transfering);
            holder.photoVideoTransfer = (PhotoVideoProgressTransferView) convertView.findViewById(R.id.ft_transfering_photo_video);
            holder.welcomeView = convertView.findViewById(R.id.welcome_chat);
            holder.welcomeTitle = (TextView) convertView.findViewById(R.id.welcome_chat_title);
            holder.welcomeSubtitle = (TextView) convertView.findViewById(R.id.welcome_chat_subtitle);
            holder.singleMode = convertView.findViewById(R.id.single_mode);
            holder.senderName = (TextView) convertView.findViewById(R.id.chat_row_from);
            holder.dateArea = (TextView) convertView.findViewById(R.id.date_area);
            holder.dateFtArea = (TextView) convertView.findViewById(R.id.date_ft_area);
            holder.chatArea = convertView.findViewById(R.id.chat_area);
            holder.msgSender = (TextView) convertView.findViewById(R.id.chat_row_msg_sender);
            holder.senderDivider = convertView.findViewById(R.id.divider_sender_name);
            holder.normalModeContent = (RelativeLayout) convertView.findViewById(R.id.normal_mode_content);
            holder.filePreview = (FiletransferView) convertView.findViewById(R.id.chat_file_transfer_preview);
            holder.fileIcon = (FiletransferView) convertView.findViewById(R.id.chat_file_transfer_icon);
            holder.audioPreview = (AudioFiletransferView) convertView.findViewById(R.id.chat_audio_file_transfer_preview);
            holder.stickerPreview = (StickerFiletransferView) convertView.findViewById(R.id.chat_sticker_file_transfer_preview);
            holder.statusMessage = (TextView) convertView.findViewById(R.id.chat_row_status_msg);
            holder.mapView = convertView.findViewById(R.id.map_view);
            holder.statusArea = convertView.findViewById(R.id.chat_row_status_msg_area);
            holder.dotLine1 = convertView.findViewById(R.id.dot_line1);
            holder.dotLine2 = convertView.findViewById(R.id.dot_line2);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.chat_row_avatar);
            holder.avatarArea = convertView.findViewById(R.id.chat_row_avatar_area);
            holder.initialsText = (TextView) convertView.findViewById(R.id.chat_row_initials);
            holder.initialsArea = (RelativeLayout) convertView.findViewById(R.id.chat_row_initials_area);
            holder.avatarCircle = (ImageView) convertView.findViewById(R.id.chat_row_avatar_circle);
            holder.loadMore = convertView.findViewById(R.id.chat_row_load_more);
            holder.imdnChatIcon = (ImageView) convertView.findViewById(R.id.imdn_chat);
            holder.imdnFtIcon = (ImageView) convertView.findViewById(R.id.imdn_ft);
            holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.container_layout);
            holder.biggestContainer = (RelativeLayout) convertView.findViewById(R.id.biggest_container);
            holder.selectableLayout = (FrameLayout) convertView.findViewById(R.id.selectable_layout);
            convertView.setTag(holder);
        } else {
            holder = (ChatRowAdapter$ChatRowViewHolder) convertView.getTag();
        }
        Log.log("ChatRowAdapter: getView: groupChatBundle=", this.groupChatBundle != null ? this.groupChatBundle.toString() : null);
        try {
            final HistoryEntry entry = (HistoryEntry) this.getItem(position);
            // Null for the first row. bindEntry uses it to decide whether to show a time header
            // and whether this row continues the same sender's run.
            final HistoryEntry previousEntry = position > 0 ? (HistoryEntry) this.getItem(position - 1) : null;
            //normal chat or multichat
            Log.logToSinks("ChatRowAdapter: getView: entry.isOutgoing = ", entry.outgoing);

            bindEntry(holder, previousEntry, entry, position);
        } catch (IndexOutOfBoundsException excp) {
            excp.printStackTrace();
            refreshLater();
        }

        return convertView;
    }

    /**
     * Posts a full rebind 250 ms later on the UI handler. It does so only while a current activity
     * exists and is not finishing. Any error raised while posting is printed and ignored.
     */
    private void refreshLater() {
        try {
            final Activity activity = ActivityTracker.getCurrentActivity();
            final Handler handler = ActivityTracker.getUiHandler();
            if (activity != null && handler != null && !activity.isFinishing()) {
                handler.postDelayed(new RunnableTask() {
                    @Override
                    public void doRun() {
                        notifyDataSetChanged();
                        notifyDataSetInvalidated();
                    }
                }, 250);
            }
        } catch (Throwable excp) {
            excp.printStackTrace();
        }
    }

    /**
     * Rows are recycled, so every optional part is hidden and every click and touch listener is
     * cleared first. Without this, views and handlers from the row's previous entry would remain.
     * The type-specific code then makes visible only what this entry needs.
     */
    public void bindEntry(final ChatRowAdapter$ChatRowViewHolder holder, final HistoryEntry previousEntry, final HistoryEntry entry, final int position) {
        holder.normalMode.setVisibility(View.GONE);
        holder.selectedCheckboxIncoming.setVisibility(View.GONE);
        holder.selectedCheckboxOutgoing.setVisibility(View.GONE);
        holder.fileTransfer.setVisibility(View.GONE);
        holder.photoVideoTransfer.setVisibility(View.GONE);
        holder.singleMode.setVisibility(View.GONE);
        holder.welcomeView.setVisibility(View.GONE);
        holder.senderName.setVisibility(View.GONE);
        holder.dateArea.setVisibility(View.GONE);
        holder.dateFtArea.setVisibility(View.GONE);
        holder.chatArea.setVisibility(View.GONE);
        holder.filePreview.setVisibility(View.GONE);
        holder.fileIcon.setVisibility(View.GONE);
        holder.audioPreview.setVisibility(View.GONE);
        holder.stickerPreview.setVisibility(View.GONE);
        holder.loadMore.setVisibility(View.GONE);
        holder.statusArea.setVisibility(View.GONE);
        holder.dotLine1.setVisibility(View.GONE);
        holder.dotLine2.setVisibility(View.GONE);
        holder.statusMessage.setVisibility(View.GONE);
        holder.mapView.setVisibility(View.GONE);
        holder.mapView.findViewById(R.id.map_default).setVisibility(View.GONE);
        holder.mapView.findViewById(R.id.map).setVisibility(View.GONE);
        holder.imdnChatIcon.setVisibility(View.GONE);
        holder.imdnFtIcon.setVisibility(View.GONE);
        holder.selectableLayout.setVisibility(View.GONE);

        holder.filePreview.setOnClickListener(null);
        holder.fileIcon.setOnClickListener(null);
        holder.audioPreview.setOnClickListener(null);
        holder.stickerPreview.setOnClickListener(null);
        holder.normalModeContent.setOnClickListener(null);
        holder.loadMore.setOnClickListener(null);
        holder.fileTransfer.setOnClickListener(null);
        holder.photoVideoTransfer.setOnClickListener(null);

        holder.normalModeContent.setOnTouchListener(null);

        // These listeners are attached before setChecked runs further down. So when a recycled
        // checkbox's state differs from entry.processed, setChecked fires this listener, which
        // writes the same value back and calls refresh.
        holder.selectedCheckboxIncoming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                entry.processed = isChecked;
                refresh();
            }
        });
        holder.selectedCheckboxOutgoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                entry.processed = isChecked;
                refresh();
            }
        });
        // Tapping the avatar opens the new-contact dialog for an unknown contact. For a known one
        // it opens the contact options, but only when the current activity is a ChatActivity.
        holder.avatarArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Contact contact = getContact(entry.remoteUri, entry.remoteDisplayName);
                if (contact.isUnknown) {
                    UiCommons.showNewContactDialog(ActivityTracker.getCurrentActivity(), contact,
                            new Uri(entry.remoteUri, contact.displayName));
                } else if (ActivityTracker.getCurrentActivity() instanceof ChatActivity) {
                    ((ChatActivity) ActivityTracker.getCurrentActivity()).showContactOptionsDialog(contact.displayName, contact.uid);
                }
            }
        });

        // Resets the avatar to hidden and aligns the container to the end. Incoming rows call
        // updateAvatar again with true from their type handler, after sameSender has been set.
        updateAvatar(holder, entry, false);

        // Compares the formatted network times, not the raw timestamps. For example, if the
        // previous row and this one both format as "10:41", no time header is shown. The first row
        // always gets one.
        final boolean displayTimestamp = previousEntry == null || !UiCommons.getHistoryEntryNetworkTime(getContext(), previousEntry)
                .equals(UiCommons.getHistoryEntryNetworkTime(getContext(), entry));

        // Reset on every bind so a recycled row cannot keep the previous row's value. Only group
        // mode computes it.
        sameSender = false;

        /* GROUP CHAT */
        if (this.groupMode) {
            sameSender = isSameSender(entry, previousEntry);
        }

        if (HistoryEntry.TYPE_10 == entry.type) {
            markEntryRead(entry);
            // A null text leaves the status row hidden. Otherwise the status area is shown with
            // the plain text, or with the end-reason layout when the cause is -1.
            final String statusStringBuilder = UiCommons.buildHistoryStatusText(entry, getParticipantName(entry.remoteUri, entry.remoteDisplayName, true));
            if (statusStringBuilder == null) {
                holder.singleMode.setVisibility(View.GONE);
            } else {
                holder.statusArea.setVisibility(View.VISIBLE);
                holder.statusMessage.setVisibility(View.VISIBLE);
                holder.singleMode.setVisibility(View.VISIBLE);
                // Stays 0 when content is null or not a number, so such rows show the plain status
                // text.
                int cause = 0;
                try {
                    cause = Integer.parseInt(entry.content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (cause == -1) {
                    holder.dotLine1.setVisibility(View.VISIBLE);
                    holder.dotLine2.setVisibility(View.VISIBLE);
                    /*
                     * A cause of -1 takes its label from the end reason,
                     * followed by the entry time.
                     */
                    boolean isLocallyEnded = false;
                    String endedByRes = "";
                    // extraFlags 12, 10 and 1 choose an end-reason label, and any other value
                    // leaves it empty. For example, 10 gives "label\nstatus - time", 1 gives
                    // "label\ntime" without the status, and an empty label gives "status\ntime".
                    if (entry.extraFlags == 12) {
                        endedByRes = getContext().getString(R.string.chat_ended_no_join);
                    } else if (entry.extraFlags == 10) {
                        endedByRes = getContext().getString(R.string.chat_ended_ua);
                    } else if (entry.extraFlags == 1) {
                        endedByRes = getContext().getString(R.string.chat_ended_by_local);
                        isLocallyEnded = true;
                    }
                    final String endedStatusText;

                    if (TextUtils.isEmpty(endedByRes)) {
                        endedStatusText = statusStringBuilder + "\n" + UiCommons.getHistoryEntryNetworkTime(getContext(), entry);
                    } else if (isLocallyEnded) {
                        endedStatusText = endedByRes + "\n" + UiCommons.getHistoryEntryNetworkTime(getContext(), entry);
                    } else {
                        endedStatusText = endedByRes + "\n" + statusStringBuilder + " - "
                                + UiCommons.getHistoryEntryNetworkTime(getContext(), entry);
                    }

                    holder.statusMessage.setText(endedStatusText);
                } else {
                    holder.statusMessage.setText(statusStringBuilder);
                }
            }


        } else if (HistoryEntry.TYPE_14 == entry.type) {
            // group chat welcome msg bubble
            holder.welcomeView.setVisibility(View.VISIBLE);
            // An empty subject uses the generic welcome text. Otherwise the subject is formatted
            // into the message and highlighted.
            if (TextUtils.isEmpty(groupChatBundle.getSubject())) {
                String welcomeMsg = getContext().getString(R.string.group_chat_welcome_msg_empty);
                holder.welcomeTitle.setText(welcomeMsg);
            } else {
                String welcomeMsg = getContext().getString(R.string.group_chat_welcome_msg, groupChatBundle.getSubject());
                String subject = groupChatBundle.getSubject();
                Spannable spannable = new SpannableString(welcomeMsg);
                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);

                // Both spans start at the first occurrence of the subject in the formatted message
                // and run two characters past its end. For example, a 5-character subject at index
                // 10 spans 10 to 17. The message must contain the subject, and the span end must
                // fall within its length.
                spannable.setSpan(boldSpan, welcomeMsg.indexOf(subject), welcomeMsg.indexOf(subject) +
                        subject.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(blackSpan, welcomeMsg.indexOf(subject), welcomeMsg.indexOf(subject)
                        + subject.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.welcomeTitle.setText(spannable);
            }

            // Lists up to three names, then a count of the rest. For example, five participants
            // give "prefix A, B, C, 2 more-text": the third name still gets a comma because it is
            // not the last entry. Exactly three participants give "A, B, C" with no count.
            ArrayList<Uri> participantNames = groupChatBundle.getParticipantUris();

            if (participantNames != null && participantNames.size() > 0) {
                String participantsText =
                        getContext().getString(R.string.group_chat_welcome_msg_participants) + " ";

                for (int i = 0; i < participantNames.size(); i++) {
                    if (i >= 3) {
                        participantsText += (participantNames.size() - i) + " " +
                                getContext().getString(R.string.group_chat_welcome_msg_participants_more);
                        break;
                    }

                    // Returns null for contacts not in the address book, so the URI's username is
                    // used instead.
                    String participantName = getParticipantName(participantNames.get(i).getUri(), null, true);

                    if (TextUtils.isEmpty(participantName)) {
                        participantName = participantNames.get(i).getUsername();
                    }

                    if (i == participantNames.size() - 1) {
                        participantsText += participantName;
                    } else {
                        participantsText += participantName + ", ";
                    }
                }

                holder.welcomeSubtitle.setText(participantsText);
            } else {
                holder.welcomeSubtitle.setVisibility(View.GONE);
            }
        } else {
            Log.logToSinks("ChatRowAdapter: invokeChange: entry.isOutgoing = ", entry.outgoing,
                    ", content=", entry.content);
            // Scheduled on every bind of a message row, so scrolling back over a row schedules it
            // again.
            markEntryRead(entry);
            holder.normalMode.setVisibility(View.VISIBLE);
            setDatePadding(entry.outgoing, holder);

            // Image and video transfers and map rows show their date in the file-transfer date
            // field. All other rows, including audio, sticker and vCard transfers, use the chat
            // date field.
            if (!isTextMessage(entry)) {
                setDateText(entry, holder.dateFtArea);
            } else {
                setDateText(entry, holder.dateArea);
            }

            // The sender-name view here shows the time header, and only when the formatted time
            // changed from the previous row.
            if (displayTimestamp) {
                setDetailText(entry, holder.senderName);
            }

            if (entry.errorCode == 2) {
                Log.logToSinks("ChatRowAdapter: invokeChange: entry.sns=",
                        entry.errorCode, ", isOutgoing=", entry.outgoing, ", entry=", entry.toString());
            }

            // Stickers, images, videos and map rows (TYPE_11) get the sticker-style bubble; all
            // other rows get the plain chat bubble.
            if (UiCommons.isStickerEntry(entry) || UiCommons.isImageEntry(entry) || UiCommons.isVideoEntry(entry) ||
                    (HistoryEntry.TYPE_11 == entry.type)) {
                ThemeWrapper.wrapBubbleChatForSticker(getContext(), entry, holder.containerLayout, holder.stickerPreview);
            } else {
                ThemeWrapper.wrapBubbleChat(entry, holder.containerLayout);
            }

            // Puts 6 dp on the end side for outgoing rows and on the start side for incoming rows.
            if (entry.outgoing)
                holder.containerLayout.setPaddingRelative(0, 0, dpToPx(getContext(), 6), 0);
            else
                holder.containerLayout.setPaddingRelative(dpToPx(getContext(), 6), 0, 0, 0);

            // TYPE_0, 9, 11 and 13 render as text or map, TYPE_8 as a transfer and TYPE_12 as a
            // preview. Any other type throws IllegalArgumentException, which getView's handler
            // does not catch because it only catches IndexOutOfBoundsException.
            if (HistoryEntry.TYPE_0 == entry.type
                    || HistoryEntry.TYPE_9 == entry.type
                    || HistoryEntry.TYPE_13 == entry.type
                    || HistoryEntry.TYPE_11 == entry.type) {

                //invoke chat mode
                handleChatMode(entry, holder, holder.chatArea, position);

            } else if (HistoryEntry.TYPE_8 == entry.type) {

                handleFileTransferViews(entry, holder, position);

            } else if (HistoryEntry.TYPE_12 == entry.type) {

                handleFileTransferPreview(entry, holder, position);
            } else {
                throw new IllegalArgumentException("invokeChange : unknown history type");
            }

            // Runs after the content handlers because it chooses its icon with the same
            // isTextMessage test that chose the date field.
            updateReadStatus(entry, holder);
        }

        if (BeamApp.getInstance().isPaddingEnabled) {
            applyPadding(entry, holder.normalMode);
        }

        // The condition reduces to: no content2, or content2 with the entry neither first in the
        // list nor TYPE_10. So while anything is selected, entries without content2 always get a
        // checkbox. An entry with content2 at index 0, or a TYPE_10 entry with content2, never
        // gets one.
        if (getSelectedEntries().size() > 0 && (!entry.hasContent2() || entries.indexOf(entry) != 0) &&
                (!entry.hasContent2() || HistoryEntry.TYPE_10 != entry.type)) {
            if (entry.outgoing) {
                holder.selectedCheckboxOutgoing.setVisibility(View.VISIBLE);
                holder.selectedCheckboxOutgoing.setChecked(entry.processed);
            } else {
                holder.selectedCheckboxIncoming.setVisibility(View.VISIBLE);
                holder.selectedCheckboxIncoming.setChecked(entry.processed);
            }
            // Copies biggestContainer's layout params so the overlay covers the bubble's area and
            // catches taps meant for the row.
            holder.selectableLayout.setLayoutParams(holder.biggestContainer.getLayoutParams());
            holder.selectableLayout.setVisibility(View.VISIBLE);

            // Each long press flips the entry's selection. The tap handler below forwards to
            // performLongClick, so in selection mode a tap and a long press do the same thing.
            holder.selectableLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    entry.processed = !entry.processed;
                    refresh();
                    return false;
                }
            });
            holder.selectableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.selectableLayout.performLongClick();
                }
            });
        } else {
            holder.selectableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only for TYPE_8 images and videos and for TYPE_11. Audio, sticker and vCard
     * transfers and TYPE_12 rows count as text here. For example, a TYPE_8 audio entry uses the
     * chat date field and imdnChatIcon.
     */
    private boolean isTextMessage(HistoryEntry entry) {
        return (HistoryEntry.TYPE_8 != entry.type || (!UiCommons.isImageEntry(entry) && !UiCommons.isVideoEntry(entry)))
                && HistoryEntry.TYPE_11 != entry.type;
    }

    /**
     * Hidden for outgoing rows and when not requested. A row continuing the same sender's run
     * stays INVISIBLE, keeping its space so bubbles line up. Passing 0 to addRule removes
     * ALIGN_PARENT_END, leaving the container of every incoming row placed after the avatar.
     */
    private void updateAvatar(ChatRowAdapter$ChatRowViewHolder holder, HistoryEntry entry, boolean showAvatar) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.biggestContainer.getLayoutParams();
        if (getContext() == null || !showAvatar || entry.outgoing) {
            holder.avatarArea.setVisibility(View.GONE);
            // A recycled row of an incoming message goes back to the end.
            layoutParams.addRule(RelativeLayout.END_OF, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            if (!sameSender) {
                Contact contact = getContact(entry.remoteUri, entry.remoteDisplayName);
                AvatarWrapper avatarWrapper = getAvatarWrapper(contact);
                UiCommons.displayContactRowAvatar(getContext(), contact, avatarWrapper, holder.avatarCircle,
                        holder.avatarImage, holder.initialsText, holder.initialsArea);
                holder.avatarArea.setVisibility(View.VISIBLE);
            } else {
                holder.avatarArea.setVisibility(View.INVISIBLE);
            }
            layoutParams.addRule(RelativeLayout.END_OF, holder.avatarArea.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
        }
        holder.biggestContainer.setLayoutParams(layoutParams);
    }

    /**
     * Looks up the avatar by contact uid. On a miss it builds a wrapper from the contact's default
     * avatar bitmap. If no bitmap is obtained, it fills sizeBytes and order with fallback values.
     * The wrapper is cached either way, so later rows for the same uid hit the cache.
     */
    private AvatarWrapper getAvatarWrapper(Contact contact) {
        AvatarCache avatarCache = BeamApp.getAvatarCache();
        AvatarWrapper avatarWrapper = null;
        if (avatarCache != null) {
            avatarWrapper = avatarCache.getAvatar(contact.uid);
        }
        if (avatarWrapper == null) {
            avatarWrapper = new AvatarWrapper();
            avatarWrapper.uri = contact.uid;
            try {
                avatarWrapper.bitmap = ActivityTracker.getContactAvatarDefault(contact, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (avatarWrapper.bitmap == null) {
                avatarWrapper.sizeBytes = ActivityTracker.getAvatarDrawable(1);
                avatarWrapper.order = 5;
            }
            if (avatarCache != null) {
                avatarCache.storeAvatar(avatarWrapper);
            }
        }
        return avatarWrapper;
    }

    /**
     * Runs with zero delay on the task scheduler rather than inside the bind. The read mark is
     * written only while entry.visible is false, but the display notification is sent every time
     * the task runs. Scheduling failures are printed and ignored.
     */
    private void markEntryRead(final HistoryEntry entry) {
        try {
            TaskScheduler.schedule(new RunnableTask() {
                @Override
                public void doRun() {

                    if (!entry.visible) {
                        try {
                            HistoryHandler.markEntryAsRead(getContext().getContentResolver(), entry, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    /* send IMDN display */
                    HistoryHandler.sendDisplayImdn(getContext().getContentResolver(), entry);
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the activity's overlay state, which the transfer views receive as their visibility
     * flag. It is false when the context is not a ChatActivity.
     */
    private boolean isChatVisible() {
        if (chatActivity != null) {
            return chatActivity.isOverlayActiveNow();
        }
        return false;
    }

    /**
     * Handles the view according to the {@link HistoryEntry} for outgoing or incoming fts
     */
    private void handleFileTransferViews(final HistoryEntry entry, final ChatRowAdapter$ChatRowViewHolder holder, final int position) {
        Log.logToSinks("ChatRowAdapter: onHandleFtViews: entry.isOutgoing = ", entry.outgoing, ", isFtInIncomingProgressMode(entry) = ", UiCommons.isIncomingTransferEntry(entry));

        Contact contact = getContact(entry.remoteUri, entry.remoteDisplayName);
        updateParticipantName(entry, holder);

        // The order of the branches decides the view. An image or video still transferring goes to
        // the progress view, even when incoming. Other incoming transfers split into audio or a
        // generic icon. After that come stickers, completed audio, images and videos, vCards, and
        // finally any other file as an icon.
        if (UiCommons.isTransferEntry(entry) && (UiCommons.isImageEntry(entry) || UiCommons.isVideoEntry(entry))) {
            holder.photoVideoTransfer.updateEntry(R.layout.chat_row_file_transfered_preview, entry, null, FiletransferView.STYLE_PREVIEW, isChatVisible(), null, null, null);
            holder.photoVideoTransfer.setVisibility(View.VISIBLE);
        } else if (UiCommons.isIncomingTransferEntry(entry)) {
            if (UiCommons.isAudioEntry(entry)) {
                holder.audioPreview.updateEntry(R.layout.chat_row_audio_file_transfered_preview, entry, groupChatBundle, FiletransferView.STYLE_ICON, isChatVisible(), outgoingTextColor3, incomingTextColor2, contact);
                holder.audioPreview.setVisibility(View.VISIBLE);
                holder.audioPreview.timeText.setVisibility(View.GONE);
            } else {
                holder.fileTransfer.setClickTarget(holder.fileTransfer);
                holder.fileTransfer.updateEntry(R.layout.chat_row_file_transfered_preview_incoming, entry, groupChatBundle, FiletransferView.STYLE_ICON, isChatVisible(), outgoingTextColor3, incomingTextColor2, contact);
                holder.fileTransfer.setVisibility(View.VISIBLE);
            }
        } else if (UiCommons.isStickerEntry(entry)) {
            holder.stickerPreview.updateEntry(R.layout.chat_row_sticker_file_transfered_preview, entry, groupChatBundle, FiletransferView.STYLE_PREVIEW, isChatVisible(), outgoingTextColor3, incomingTextColor2, contact);
            holder.stickerPreview.setVisibility(View.VISIBLE);
        } else if (UiCommons.isAudioEntry(entry)) {
            holder.audioPreview.updateEntry(R.layout.chat_row_audio_file_transfered_preview, entry, groupChatBundle, FiletransferView.STYLE_PREVIEW, isChatVisible(), outgoingTextColor3, incomingTextColor2, contact);
            holder.audioPreview.setVisibility(View.VISIBLE);
            holder.audioPreview.timeText.setVisibility(View.GONE);
            holder.audioPreview.downloadingText.setVisibility(View.GONE);
            // Receives whether any entry is currently selected. The preview and icon views below
            // take the same value for tap-to-long-click.
            holder.audioPreview.setSeekEnabled(getSelectedEntries().size() > 0 ? true : false);
        } else if (UiCommons.isImageEntry(entry) || UiCommons.isVideoEntry(entry)) {
            holder.filePreview.setClickTarget(holder.filePreview);
            holder.filePreview.updateEntry(R.layout.chat_row_file_transfered_preview, entry, groupChatBundle, FiletransferView.STYLE_PREVIEW, isChatVisible(), outgoingTextColor3, incomingTextColor2, contact);
            holder.filePreview.setVisibility(View.VISIBLE);
            holder.filePreview.setTapToLongClick(getSelectedEntries().size() > 0 ? true : false);

        } else if (UiCommons.isVcardEntry(entry)) {
            Log.logToSinks("ChatRowAdapter: onHandleFtViews: isEntryVcard");
            holder.filePreview.setClickTarget(holder.filePreview);
            holder.filePreview.updateEntry(R.layout.chat_row_file_transfered_preview, entry, groupChatBundle, FiletransferView.STYLE_PREVIEW, isChatVisible(), outgoingTextColor3, incomingTextColor2, contact);
            holder.fileIcon.setClickTarget(holder.fileIcon);
            holder.fileIcon.updateEntry(R.layout.chat_row_file_transfered_icon, entry, groupChatBundle, FiletransferView.STYLE_ICON, isChatVisible(), outgoingTextColor3, incomingTextColor2, contact);
            holder.fileIcon.setVisibility(View.VISIBLE);
            holder.fileIcon.setTapToLongClick(getSelectedEntries().size() > 0 ? true : false);

            // Resolves the label after a post. It prefers the vCard's FN value, then TEL, then a
            // generic title. A parse exception falls back to the file name taken from the content.
            holder.fileIcon.post(new RunnableTask() {
                @Override
                public void doRun() {
                    String vCardName = null;
                    String vCardPhone = null;
                    try {
                        VCard vCard = VCardHelper.parseVCard(entry.content);
                        if (vCard != null && !TextUtils.isEmpty(vCard.getValue("FN"))) {
                            vCardName = vCard.getValue("FN");
                            Log.logToSinks("ChatRowAdapter: onHandleFtViews: if (isEntryVcard(entry)) : fileName=", vCardName);
                            holder.fileIcon.fileNameView.setText(vCardName);
                        } else if (vCard != null && !TextUtils.isEmpty(vCard.getValue("TEL"))) {
                            vCardPhone = vCard.getValue("TEL");
                            Log.logToSinks("ChatRowAdapter: onHandleFtViews: if (isEntryVcard(entry)) : fileName=", vCardPhone);
                            holder.fileIcon.fileNameView.setText(vCardPhone);
                        } else {
                            holder.fileIcon.fileNameView.setText(getContext().getResources().getString(R.string.vcard_title_vcard));
                        }
                    } catch (Exception ex) {
                        Log.log("ChatRowAdapter: onHandleFtViews: exception", ex.getMessage());
                        ex.printStackTrace();
                        holder.fileIcon.fileNameView.setText(ActivityTracker.getFileName(entry.content));
                    }
                    Log.logToSinks("ChatRowAdapter: onHandleFtViews: if (isEntryVcard(entry)) : getFilename=", ActivityTracker.getFileName(entry.content));
                }
            });
            holder.fileIcon.fileNameView.setVisibility(View.VISIBLE);
        } else {
            holder.fileIcon.setClickTarget(holder.fileIcon);
            holder.fileIcon.updateEntry(R.layout.chat_row_file_transfered_icon, entry, groupChatBundle, FiletransferView.STYLE_ICON, isChatVisible(), outgoingTextColor3, incomingTextColor2, contact);
            holder.fileIcon.setVisibility(View.VISIBLE);
            holder.fileIcon.setTapToLongClick(getSelectedEntries().size() > 0 ? true : false);

            try {
                // The color block below sets the file name color again afterwards, so that block
                // decides the final color.
                if (entry.outgoing && getContext().getResources().getBoolean(R.bool.text_color_area_date)) {
                    holder.fileIcon.fileNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.chat_row_outgoing_text_color));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sets the file name on the UI thread through the current activity. The name is not
            // set when there is no current activity.
            final Activity activity = ActivityTracker.getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new RunnableTask() {
                    @Override
                    public void doRun() {
                        holder.fileIcon.fileNameView.setText(ActivityTracker.getFileName(entry.content));
                        Log.logToSinks("ChatRowAdapter: onHandleFtViews: if (isEntryVcard(entry)) else : entry.content=", ActivityTracker.getFileName(entry.content));
                        holder.fileIcon.fileNameView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        if (BeamApp.getInstance().isColoredOutgoingEnabled && entry.outgoing) {
            if (holder.fileIcon != null && holder.fileIcon.fileNameView != null) {
                holder.fileIcon.fileNameView.setTextColor(ContextCompat.getColor(getContext(),
                        R.color.chat_row_outgoing_text_color));
            }
            if (holder.audioPreview != null && holder.audioPreview.timerButton != null) {
                holder.audioPreview.timerButton.setTextColor(ContextCompat.getColor(getContext(),
                        R.color.chat_row_outgoing_text_color));
            }
        } else {
            if (holder.fileIcon != null && holder.fileIcon.fileNameView != null) {
                holder.fileIcon.fileNameView.setTextColor(ContextCompat.getColor(getContext(),
                        R.color.chat_row_incoming_text_color));
            }
            if (holder.audioPreview != null && holder.audioPreview.timerButton != null) {
                holder.audioPreview.timerButton.setTextColor(ContextCompat.getColor(getContext(),
                        R.color.chat_row_incoming_text_color));
            }
        }

        // register the adapter as listener of the transfer views
        holder.filePreview.setListener(this);
        holder.fileIcon.setListener(this);
        holder.fileTransfer.setListener(this);
        holder.photoVideoTransfer.setListener(this);
        holder.audioPreview.setListener(this);

        // Only incoming rows show an avatar. Outgoing rows keep the hidden state set at the start
        // of bindEntry.
        if (!entry.outgoing) {
            updateAvatar(holder, entry, true);
        }
    }

    /**
     * True when the previous row is incoming, this row has content2, and both rows have the same
     * non-empty remoteUri. This row's own direction is not checked.
     */
    private boolean isSameSender(HistoryEntry entry, HistoryEntry previousEntry) {
        return previousEntry != null
                && !previousEntry.outgoing
                && !TextUtils.isEmpty(entry.content2)
                && !TextUtils.isEmpty(entry.remoteUri)
                && !TextUtils.isEmpty(previousEntry.remoteUri)
                && entry.remoteUri.equals(previousEntry.remoteUri);
    }

    /**
     * Handles a preview of a file transfer
     */
    private void handleFileTransferPreview(final HistoryEntry entry, final ChatRowAdapter$ChatRowViewHolder holder, final int position) {
        //invoke file transfer mode
        entry.extraFlags = 4;

        // The extraFlags value of 4 written just above changes the entry object itself, so it
        // stays on the entry held in the adapter's list.
        Contact contact = getContact(entry.remoteUri, entry.remoteDisplayName);
        holder.filePreview.setClickTarget(holder.filePreview);
        holder.filePreview.updateEntry(R.layout.chat_row_file_transfered_preview, entry, groupChatBundle, FiletransferView.STYLE_PREVIEW, isChatVisible(), outgoingTextColor3, incomingTextColor2, contact);
        holder.filePreview.setVisibility(View.VISIBLE);

        if (!entry.outgoing) {
            updateAvatar(holder, entry, true);
        }
    }

    /**
     * Both branches apply the same padding, 10 dp at the end and 5 dp at the top, so the direction
     * currently has no effect.
     */
    public void setDatePadding(boolean isOutgoing, ChatRowAdapter$ChatRowViewHolder holder) {
        int paddingRight = UiCommons.dpToPxByDensityDpi(10.0F, getContext());
        int paddingTop = UiCommons.dpToPxByDensityDpi(5.0F, getContext());
        if (!isOutgoing)
            holder.dateArea.setPaddingRelative(0, paddingTop, paddingRight, 0);
        else
            holder.dateArea.setPaddingRelative(0, paddingTop, paddingRight, 0);
    }

    /**
     * Colors the date only for text messages, choosing the outgoing color when colored outgoing
     * bubbles are enabled. Other rows keep whatever color the view already had.
     */
    public void setDateText(HistoryEntry entry, TextView textField) {
        String text = UiCommons.getHistoryEntryDate(getContext(), entry);
        textField.setVisibility(View.VISIBLE);
        textField.setText(text);

        if (isTextMessage(entry)) {
            if ((BeamApp.getInstance().isColoredOutgoingEnabled && entry.outgoing)) {
                textField.setTextColor(this.getContext().getResources().getColor(R.color.chat_row_text_date_outgoing));
            } else {
                textField.setTextColor(this.getContext().getResources().getColor(R.color.chat_row_text_date_incoming));
            }
        }
    }

    public void setDetailText(HistoryEntry entry, TextView textField) {
        String time = UiCommons.getHistoryEntryNetworkTime(getContext(), entry);
        textField.setText(time);
        textField.setVisibility(View.VISIBLE);
    }

    /**
     * Used with content2 as the marker of a group message.
     */
    private boolean isIncomingGroupMessage(HistoryEntry entry) {
        return !entry.outgoing && entry.hasContent2();
    }

    /**
     * Updates the view to display the sender's name
     */
    private void updateParticipantName(HistoryEntry entry, ChatRowAdapter$ChatRowViewHolder holder) {
        // The name and divider appear only on the first row of a run from the same sender. Later
        // rows in the run hide them.
        if (this.isIncomingGroupMessage(entry) && !sameSender) {
            holder.msgSender.setVisibility(View.VISIBLE);
            holder.senderDivider.setVisibility(View.VISIBLE);
            holder.msgSender.setText(getParticipantName(entry.remoteUri, entry.remoteDisplayName, false));
        } else {
            holder.msgSender.setVisibility(View.GONE);
            holder.senderDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the view on chat mode
     */
    public void handleChatMode(final HistoryEntry entry, final ChatRowAdapter$ChatRowViewHolder holder, final View view, final int position) {
        // bindEntry sends only TYPE_0, 9, 11 and 13 here. A TYPE_8 entry takes the text path only
        // when its extraFlags is 5.
        boolean uri = HistoryEntry.TYPE_8 == entry.type && entry.extraFlags == 5 ? true : false;
        Log.logToSinks("ChatRowAdapter: onHandleChatMode: uri=", uri, ", entry=", entry.toString());

        updateParticipantName(entry, holder);

        if (uri || HistoryEntry.TYPE_9 == entry.type ||
                HistoryEntry.TYPE_0 == entry.type ||
                HistoryEntry.TYPE_11 == entry.type ||
                HistoryEntry.TYPE_13 == entry.type) {
            view.setVisibility(View.VISIBLE);
            final ChatTextView chatText = (ChatTextView) view.findViewById(R.id.chat_row_msg);
            if (HistoryEntry.TYPE_11 == entry.type) {
                // Map rows give the text view the map view as its target, where text rows give it
                // the bubble content.
                chatText.setViews(holder.mapView, groupMode, holder.mapView);
            } else {
                chatText.setViews(holder.normalModeContent, groupMode, holder.mapView);
            }

            chatText.setTextColors(incomingMtsTextColor, outgoingTextColor, incomingTextColor,
                    outgoingTextColor2, incomingTextColor2, outgoingTextColor3);
            Contact contact = getContact(entry.remoteUri, entry.remoteDisplayName);
            chatText.setParticipantState(contact);
            chatText.setListener(this);
            chatText.bindEntry(entry);

            // Map rows hide the text view and style the default map label with the direction's
            // color, typeface and font size. A styling failure is printed and ignored.
            if (HistoryEntry.TYPE_11 == entry.type) {
                chatText.setVisibility(View.GONE);
                try {
                    TextView defaultText = ((TextView) holder.mapView.findViewById(R.id.map_default));
                    if (defaultText != null) {
                        defaultText.setTextColor(entry.outgoing ? outgoingTextColor : incomingMtsTextColor);
                        ThemeWrapper.applyTypeface(getContext(), defaultText);
                        ThemeWrapper.wrapFontSize(getContext(), defaultText);
                    }
                } catch (Exception excp) {
                    excp.printStackTrace();
                }
            } else {
                chatText.setVisibility(View.VISIBLE);
            }

            // A pending entry shows the blocked icon. The icon is set both ways because rows are
            // recycled.
            if (entry.pending) {
                view.findViewById(R.id.chat_blocked_icon).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.chat_blocked_icon).setVisibility(View.GONE);
            }

            if (!entry.outgoing) {
                updateAvatar(holder, entry, true);
            }

            chatText.setOnTouchListener(null);
            // While a selection exists, a tap on the text acts as a long press.
            chatText.setLongClickOnTap(getSelectedEntries().size() > 0 ? true : false);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * The icon comes from the first flag that matches, in this order: displayed (to all, some or
     * one) shows read; delivered (to all, some or one) shows delivered; stored shows sent; sending
     * or queued shows pending; failed shows failed; flagCounter clears the image. With no matching
     * flag the icon is hidden. For example, an entry with both delivered and displayed flags shows
     * the read icon. Incoming rows hide both icons.
     */
    public void updateReadStatus(final HistoryEntry entry, ChatRowAdapter$ChatRowViewHolder holder) {
        final ImageView view = isTextMessage(entry) ? holder.imdnChatIcon : holder.imdnFtIcon;

        Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry " + entry);
        if (entry.outgoing) {
            Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry isOutgoing ");
            view.setVisibility(View.VISIBLE);
            if (entry.hasImdnFlag(HistoryEntry.FLAG_8192)) { //IMDN_DISPLAYED_TO_ALL
                Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry.msgId " + entry.messageId + " IMDN_DISPLAYED_TO_ALL");
                view.setImageResource(R.drawable.imdn_read);
            } else if (entry.hasImdnFlag(HistoryEntry.FLAG_16384)) { //IMDN_DISPLAYED_TO_SOME
                Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry.msgId " + entry.messageId + " IMDN_DISPLAYED_TO_SOME");
                view.setImageResource(R.drawable.imdn_read);
            } else if (entry.hasImdnFlag(HistoryEntry.FLAG_128)) { //IMDN_DISPLAYED
                Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry.msgId " + entry.messageId + " IMDN_DISPLAYED");
                view.setImageResource(R.drawable.imdn_read);
            } else if (entry.hasImdnFlag(HistoryEntry.FLAG_32768)) { //IMDN_DELIVERED_TO_ALL
                Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry.msgId " + entry.messageId + " IMDN_DELIVERED_TO_ALL");
                view.setImageResource(R.drawable.imdn_delivered);
            } else if (entry.hasImdnFlag(HistoryEntry.FLAG_131072)) { //IMDN_DELIVERED_TO_SOME
                Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry.msgId " + entry.messageId + " IMDN_DELIVERED_TO_SOME");
                view.setImageResource(R.drawable.imdn_delivered);
            } else if (entry.hasImdnFlag(HistoryEntry.FLAG_1)) { //IMDN_DELIVERED
                Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry.msgId " + entry.messageId + " IMDN_DELIVERED");
                view.setImageResource(R.drawable.imdn_delivered);
            } else if (entry.hasImdnFlag(HistoryEntry.FLAG_STORED)) { //IMDN_STORED
                Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry.msgId " + entry.messageId + " IMDN_STORED");
                view.setImageResource(R.drawable.imdn_sent);
            } else if (entry.hasImdnFlag(HistoryEntry.FLAG_2048)) { //IMDN_SENDING
                Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry.msgId " + entry.messageId + " IMDN_SENDING");
                view.setImageResource(R.drawable.imdn_pending);
            } else if (entry.hasImdnFlag(HistoryEntry.FLAG_4096)) { //IMDN_QUEUED
                Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry.msgId " + entry.messageId + " IMDN_QUEUED");
                view.setImageResource(R.drawable.imdn_pending);
            } else if (entry.hasImdnFlag(HistoryEntry.FLAG_2)) { //IMDN_FAILED
                Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry.msgId " + entry.messageId + " IMDN_FAILED");
                view.setImageResource(R.drawable.imdn_failed);
            } else if (entry.hasImdnFlag(HistoryEntry.flagCounter)) { //IMDN_NONE
                Log.logToSinks("ChatRowAdapter: onHandleReadStatus:  entry.msgId " + entry.messageId + " IMDN_NONE");
                view.setImageResource(0);
            } else {
                Log.logToSinks("ChatRowAdapter: else case: entry.msgType = " + entry.type + " entry.isOutgoing = " + entry.outgoing);
                view.setVisibility(View.GONE);
            }
        } else {
            holder.imdnFtIcon.setVisibility(View.GONE);
            holder.imdnChatIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the adapter's cache with the given map. getContact then reads from and writes into
     * that shared map.
     */
    public void setContactCache(HashMap<String, Contact> contactCache) {
        this.contactCache = contactCache;
    }

    /**
     * For an unknown contact, this returns null when requested. Otherwise it overwrites the cached
     * contact's displayName with the trimmed remote display name, so later lookups of that URI see
     * that name too.
     */
    public String getParticipantName(String remoteUri, String remoteDisplayName, boolean returnNullIfUnknown) {
        Log.logToSinks("ChatRowAdapter: getParticipantName: uri=", remoteUri, ", displayName=", remoteDisplayName, ", ignoreUnknown=", returnNullIfUnknown);
        Contact contact = getContact(remoteUri, remoteDisplayName);

        if (returnNullIfUnknown && contact.isUnknown) {
            return null;
        } else {
            if (contact.isUnknown) {
                if (!TextUtils.isEmpty(remoteDisplayName)) {
                    contact.displayName = remoteDisplayName.trim();
                }
            }

            return contact.displayName;
        }
    }

    /**
     * Caches the lookup result under remoteUri, and a null key is allowed by HashMap. A cached
     * contact is never looked up again until clearContactCache runs.
     */
    private Contact getContact(String remoteUri, String remoteDisplayName) {
        if (contactCache == null) {
            contactCache = new HashMap<String, Contact>();
        }

        Contact contact = contactCache.get(remoteUri);
        if (contact == null) {
            contact = ContactHelper.getContactByAndroidUri(getContext().getContentResolver(),
                    new Uri(remoteUri, remoteDisplayName));
            contactCache.put(remoteUri, contact);
        }
        return contact;
    }

    /**
     * Only the last five rows are compared. For example, with 8 rows it checks positions 7 down to
     * 3, and with 3 rows it checks 2 down to 0. A duplicate older than that window is added again.
     */
    public void addIfNew(HistoryEntry entry) {
        boolean addEntry = true;
        final int count = this.getCount();
        if (count > 0) {
            int startPosition = count - 5;
            if (startPosition < 0) {
                startPosition = 0;
            }

            // check for duplicates by looking at some of the current
            // items we are going to show in the adapter values
            int position = count - 1;
            while (position >= startPosition) {
                HistoryEntry existingEntry = (HistoryEntry) this.getItem(position);
                if (ChatHistoryHandler.isSameEntry(existingEntry, entry)) {
                    Log.log("ChatRowAdapter: add: bubble already in adapter, ignore it");
                    addEntry = false;
                    break;
                }
                position--;
            }
        }
        Log.log("ChatRowAdapter: add: addEntry=", addEntry);
        if (addEntry) {
            super.add(entry);
        }
    }

    public void clearThumbCache() {
        Log.logToSinks("ChatRowAdapter: clearThumbCache");
        try {
            thumbCache.clear();
            // Only asks the runtime to collect garbage after the cache is dropped; a collection is
            // not guaranteed.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearContactCache() {
        Log.logToSinks("ChatRowAdapter: clearContactCache");
        contactCache.clear();
    }

    /**
     * Recycles each cached bitmap as its key is removed. The finally block empties the cache even
     * when recycling throws partway through.
     */
    public void purgeAllBitmaps() {
        Log.logToSinks("ChatRowAdapter: purgeAllBitmaps");
        try {
            Enumeration keys = thumbCache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                AvatarWrapper value = thumbCache.remove(key);
                if (value != null && value.bitmap != null) ActivityTracker.recycleBitmap(value.bitmap);
            }
        } catch (Exception excp) {
            excp.printStackTrace();
        } finally {
            clearThumbCache();
        }
    }

    /**
     * TYPE_0 and TYPE_9 rows get 15% of the screen width as padding on the side away from the
     * bubble: the start side for outgoing rows and the end side for incoming ones. For example, a
     * width of 1080 gives 162 px. All other types get zero padding, so the 25% value is computed
     * but not applied.
     */
    private void applyPadding(HistoryEntry entry, @NonNull View... views) {
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        boolean applyPadding = entry.type == HistoryEntry.TYPE_9 || entry.type == HistoryEntry.TYPE_0;
        int padding = (int) (displayMetrics.widthPixels / 100f * (applyPadding ? 15 : 25)); // lateral padding

        for (View currentView : views) {
            if (applyPadding) {
                currentView.setPaddingRelative(entry.outgoing ? padding : 0, 0, !entry.outgoing ? padding : 0, 0);
            } else {
                currentView.setPaddingRelative(0, 0, 0, 0);
            }
        }
    }
}
