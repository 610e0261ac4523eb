/*
 * Array adapter that draws each history entry of BlockedListActivity as one list row. getView
 * reuses or inflates a row, keeps its views in a HistoryRowHolder tag and resets every view to a
 * default state. It then fills the row by entry kind: the active entry, group chat, text message,
 * location or file transfer. Rows other than the active one also get an unread badge and a date.
 * Every row ends by looking up its contact and asking the activity to load the avatar.
 * File-transfer thumbnails are cached per entry in avatarCache.
 */
package com.meldevo.beam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.meldevo.avatar.NotificationsHelper;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.HashMap;
import java.util.List;

import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.im.InstantMessageService;

class HistoryRowAdapter extends ArrayAdapter<HistoryEntry>
{
	/**
	 * Row text colours for finished and failed file transfers, read once from resources. Field
	 * initializers run after the super constructor, so getContext already returns the context
	 * passed in.
	 */
	public final int successColor = getContext().getResources().getColor(R.color.chat_histroy_success);
    public final int failedColor =  getContext().getResources().getColor(R.color.chat_histroy_failed);
    /**
     * Cache of built and scaled file-transfer thumbnails, keyed by entry through HistoryEntry's
     * own equality, so a thumbnail is not rebuilt when its row is drawn again.
     */
    public final HashMap<HistoryEntry, AvatarWrapper> avatarCache = new HashMap<>(10);

	/**
	 * The one entry drawn as an in-progress transfer row. getView compares it by reference, so it
	 * must be the very object held in the list.
	 */
	private final HistoryEntry activeEntry;

	public HistoryRowAdapter(BlockedListActivity activity, Context context, int textViewResourceId, List<HistoryEntry> objects, HistoryEntry activeEntry)
	{
		super(context, textViewResourceId, objects);
		this.activity = activity;
		this.activeEntry = activeEntry;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		HistoryRowHolder rowHolder;

		LayoutInflater inflater;
		// There is no recycled row, so a new one is inflated and its holder is attached as the
		// tag; later reuse then skips the findViewById lookups.
		if (view == null)
		{
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.chat_history_row, null);

            rowHolder = new HistoryRowHolder(getContext(), view);
			view.setTag(rowHolder);
		}
		else
		{
			// A recycled row carries the HistoryRowHolder tag set in the branch above.
			rowHolder = (HistoryRowHolder) view.getTag();
		}

		final HistoryEntry entry = getItem(position);
		entry.hasExtraFlag(2);

		//reset view state to default
		rowHolder.message.setTextColor(Color.BLACK);
		// A reset is needed because a recycled row keeps whatever the previous entry set, such as
		// a hidden avatar, a visible badge or a failure colour.
		rowHolder.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		rowHolder.message.setVisibility(View.VISIBLE);
		rowHolder.date.setVisibility(View.VISIBLE);
		rowHolder.name.setVisibility(View.VISIBLE);
		rowHolder.avatar.setVisibility(View.VISIBLE);
		rowHolder.unreadBadge.setVisibility(View.GONE);
        // fileView can be null if the inflated layout lacks that id, so each use of it is guarded.
        if (rowHolder.fileView != null)
        {
            rowHolder.fileView.setVisibility(View.INVISIBLE);
        }

		// Reference comparison, not equals.
		final boolean active = entry == activeEntry;
		if (active)
		{
            if (rowHolder.fileView != null)
            {
                // The title is formatted with the active entry's extraFlags passed as a string
                // argument.
                final String text = getContext().getString(R.string.chat_history_active_file_transfer_title, String.valueOf(activeEntry.extraFlags));

                rowHolder.fileView.setVisibility(View.VISIBLE);
                rowHolder.fileView.setText(text);
            }

			// The active row shows only the file view; all the other parts are hidden.
			rowHolder.avatar.setVisibility(View.GONE);
			rowHolder.name.setVisibility(View.GONE);
			rowHolder.message.setVisibility(View.GONE);
			rowHolder.date.setVisibility(View.GONE);
		}
        else if (entry.type == HistoryEntry.TYPE_9 || entry.type == HistoryEntry.TYPE_10)
        {
            // Group chat rows get a fixed title, the member names as the message, and an icon
            // chosen by whether the session is live.
            rowHolder.name.setText(activity.getString(R.string.chat_history_row_name_group_chat));

            //lazy loading group chat message
            getRemoteNames(entry);
            // getRemoteNames fills remoteDisplayName on first use, so this line reads the joined
            // member names.
            rowHolder.message.setText(entry.remoteDisplayName);
            rowHolder.message.setMaxLines(2);

            bindGroupIcon(rowHolder, entry);
        }
		else if (entry.type == HistoryEntry.TYPE_0)
		{
            // For plain text rows, a sticker gets one line and other text gets up to two.
            rowHolder.message.setText(ActivityTracker.getRichText(getContext(), entry.content));

            if (NotificationsHelper.matchesSticker(entry.content))
            {
                rowHolder.message.setMaxLines(1);
            }
            else
            {
                rowHolder.message.setMaxLines(2);
            }

            //load display name, call icon
            Contact contact = ContactHelper.lookupContact(
                    activity.getContentResolver(),
                    new Uri(entry.remoteUri, entry.remoteDisplayName)
            );

            // The name comes from the contact looked up by the entry's remote URI and stored
            // display name.
            rowHolder.name.setText(contact.displayName);
            rowHolder.avatar.setImageResource(R.drawable.icon_text_message);
        }
		else if (entry.type == HistoryEntry.TYPE_11)
		{
			rowHolder.message.setText(activity.getString(R.string.chat_history_row_msg_location));

            //load display name, call icon
            Contact contact = ContactHelper.lookupContact(
                    activity.getContentResolver(),
                    new Uri(entry.remoteUri, entry.remoteDisplayName)
            );

            rowHolder.name.setText(contact.displayName);
            rowHolder.avatar.setImageResource(R.drawable.icon_location);
		}
		else if (entry.type == HistoryEntry.TYPE_8)
		{
            // File transfer rows get status text plus the file name, the contact name and a
            // thumbnail.
            Log.log(new Object[]{"ChatHistoryActivity: getview: file paht is : " + entry.content});
            Log.log(new Object[]{"ChatHistoryActivity: getview: isOutgoing = " + entry.outgoing});

            // extraFlags 5 and 6 count as errors, and 1, 2, 3 and 7 count as in progress; any
            // other value takes the finished wording.
            final boolean error = entry.extraFlags == 5 ||
                    entry.extraFlags == 6;
			final boolean inProgress = entry.extraFlags == 1 ||
					entry.extraFlags == 3 ||
					entry.extraFlags == 2 ||
					entry.extraFlags == 7;

			final StringBuilder sb = new StringBuilder(50);
			// Pending beats error, error beats in progress, and direction picks the remaining
			// wording. For example, a pending entry with extraFlags 5 still reads as blocked,
			// although it is coloured as failed below.
			if (entry.pending)
			{
				sb.append(activity.getString(R.string.chat_history_blocked));
			}
			else
			{
				if (error)
				{
					sb.append(UiCommons.getFileTransferErrorTitle(getContext(), entry));
				}
				else
				{
					if (inProgress)
					{
                        if (entry.outgoing)
                        {
                            sb.append(activity.getString(R.string.chat_history_outgoing_transfering));
                        }
                        else
                        {
                            sb.append(activity.getString(R.string.chat_history_incoming_transfering));
                        }
					}
					else
					{
						if (entry.outgoing)
						{
                            sb.append(activity.getString(R.string.chat_history_outgoing));
						}
						else
						{
                            sb.append(activity.getString(R.string.chat_history_incoming));
						}
					}
				}
			}
			// A newline separates the status from the file name, which fits the two-line limit set
			// next.
			sb.append('\n').append(ActivityTracker.getFileName(entry.content));
			rowHolder.message.setText(sb.toString());
            rowHolder.message.setMaxLines(2);

            Contact contact = ContactHelper.lookupContact(
                    activity.getContentResolver(),
                    new Uri(entry.remoteUri, entry.remoteDisplayName)
            );

            rowHolder.name.setText(contact.displayName);

			rowHolder.avatar.setVisibility(View.VISIBLE);
            rowHolder.avatar.setImageResource(R.drawable.icon_file_transfer_file);

            // The thumbnail is built and scaled only on a cache miss. The entry is cached even
            // when the wrapper has no bitmap.
            AvatarWrapper wrapper = avatarCache.get(entry);
            if (wrapper == null)
            {
                wrapper = UiCommons.buildFileTransferAvatar(getContext(), entry, 100, 80);
                if (wrapper.bitmap != null)
                {
                    Bitmap scaled = PhoneFormatter.scaleBitmap(wrapper.bitmap, 2);
                    // The source bitmap is recycled right after scaling, so only the scaled copy
                    // may be used afterwards.
                    wrapper.bitmap.recycle();
                    wrapper.bitmap = null;
                    wrapper.bitmap = scaled;
                }
                avatarCache.put(entry, wrapper);
            }

            //show image
            if (wrapper.type == 4)
            {
                // Only wrapper type 4 uses the bitmap; every other type falls back to its default
                // resource id.
                rowHolder.avatar.setImageBitmap(wrapper.bitmap);
            }
            else
            {
                rowHolder.avatar.setImageResource(wrapper.defaultResId);
            }

			// Error rows use the failed colour; all other file rows, including pending ones, use
			// the success colour.
			rowHolder.message.setTextColor(error ? failedColor : successColor);
		}

		if (active == false)
		{
			// The active row skips this step, so its badge and date stay hidden as set above.
			bindUnreadBadge(rowHolder, entry);
            rowHolder.date.setText(UiCommons.getHistoryEntryNetworkTime(getContext(), entry));
		}

        //load display name, call icon
        Uri uri = new Uri(entry.remoteUri, entry.remoteDisplayName);
        // Runs for every row, including the active one, after any icon or badge set above.
        Contact contact = ContactHelper.lookupContact(activity.getContentResolver(), uri);
        activity.loadAvatar(contact, rowHolder);

		return view;
	}

	//make sure the icon is always set and correct
	private void bindGroupIcon(HistoryRowHolder holder, HistoryEntry entry)
	{
		// Starts as inactive, so a failed lookup of the IM service or session still leaves the
		// plain group icon set.
		boolean active = false;

		try
		{
			InstantMessageService service = (InstantMessageService) OblafenController.getInstance().getService("im");
			// The session is looked up by entry.content2, and a non-null session marks the group
			// chat as active.
			active = service.getSessionWithId(entry.content2) != null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		final int icon = active ? R.drawable.chat_history_row_group_chat_active_icon :
				R.drawable.chat_history_row_group_chat_icon;
        holder.avatar.setImageResource(icon);
	}

	/**
	 * Builds a display name by splitting remoteUri on commas and joining the display name of each
	 * part with ", ". The result is stored on the entry, so the lookup runs only while
	 * remoteDisplayName is null. For example, a remoteUri holding two URIs gives their two display
	 * names separated by a comma and a space.
	 */
	private String getRemoteNames(HistoryEntry entry)
	{
		if (entry.remoteDisplayName == null)
		{
			Log.log(new Object[]{"ChatHistoryActivity: " + "entry.remoteUri : ", entry.remoteUri});
			String[] uris = entry.remoteUri.split(",");
			StringBuilder sb = new StringBuilder(100);
			// commaNeeded puts the separator before every name except the first.
			boolean commaNeeded = false;
			for (String uri : uris)
			{
				if (commaNeeded)
				{
					sb.append(", ");
				}
				sb.append(activity.getDisplayName(uri, null));
				commaNeeded = true;
			}
			entry.remoteDisplayName = sb.toString();

			if (entry.remoteDisplayName == null)
			{
				entry.remoteDisplayName = "";
			}
		}

		return entry.remoteDisplayName;
	}

	/**
	 * Shows a count badge in place of the avatar. On tab 2 the badge is always hidden. Group rows
	 * show their attachment string as the badge text. Other rows show blocked calls plus blocked
	 * messages for the remote URI; for example, 2 calls and 1 message give 3.
	 */
	private void bindUnreadBadge(HistoryRowHolder holder, HistoryEntry entry)
	{
		if (activity.currentTab == 2)
		{
            holder.unreadBadge.setVisibility(View.GONE);
		}
		else
		{
			if (entry.type == HistoryEntry.TYPE_10 || entry.type == HistoryEntry.TYPE_9)
			{
				Log.log(new Object[]{"ChatHistoryActivity: entry.msgType == HistoryEntry.TYPE_9"});
				// With no attachment the badge stays hidden as reset in getView.
				if (entry.attachment != null)
				{
					// The attachment is cast to String, so for group entries it must hold the
					// badge text.
					String text = (String) entry.attachment;
                    holder.unreadBadge.setVisibility(View.VISIBLE);
                    holder.unreadBadge.setText(text);
                    holder.avatar.setVisibility(View.GONE);
				}
			}
			else
			{
				int ub = activity.countBlockedCalls(entry.remoteUri, false);
				int us = activity.countBlockedMessages(entry.remoteUri);
				Log.log(new Object[]{"ChatHistoryActivity: " + "getUnreadMsgCount()= " + us});
				ub += us;
				// A total of zero hides the badge and leaves the avatar visible.
				if (ub > 0)
				{
                    holder.unreadBadge.setVisibility(View.VISIBLE);
                    holder.unreadBadge.setText(String.valueOf(ub));
                    holder.avatar.setVisibility(View.GONE);
				}
				else
				{
                    holder.unreadBadge.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The owning activity, used for inflation, strings, the content resolver, avatar loading and
	 * the blocked counts. It is assigned in the constructor, after the field initializers have
	 * run.
	 */
	final BlockedListActivity activity;
}
