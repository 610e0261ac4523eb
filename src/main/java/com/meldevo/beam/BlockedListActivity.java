/*
 * Shows two tabs over the chat service's blocked data: tab 2 lists message history and tab 3 lists
 * blocked users read from the chat service. Lifecycle calls drive loading: onResume resets the
 * tabs and starts a refresh, which runs ActivityRefreshTask through TaskScheduler; loadHistory
 * rebuilds both adapters and the counters, and refreshTabs binds whichever adapter matches
 * currentTab. Both history callbacks and block-list changes queue the same refresh task. The
 * activity is registered as a history listener only between onStart and onStop. The action button
 * either opens a contact picker to add blocks or asks to clear the messages, depending on the tab.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ChatHistoryBuddyAdapter;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.HistoryEntryComparator;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.chat.RcsMessagingService;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;

public class BlockedListActivity extends OblafenListActivity implements View.OnClickListener, HistoryListener {

	/**
	 * Rebuilt on each loadHistory from the preview history, with emptyEntry as its placeholder
	 * row; it stays null until the first load finishes.
	 */
	HistoryRowAdapter historyAdapter;
	/**
	 * Blocked-user rows for tab 3; it is only replaced when the chat service returns a non-null
	 * blocked list.
	 */
	private ChatHistoryBuddyAdapter buddyAdapter;
	private List<HistoryEntry> historyEntries;
	private List<String> unreadUsers;
	private List<HistoryEntry> blockedMessages;
	private List<HistoryEntry> junkEntries;
	private List<HistoryEntry> recentEntries;
	private int blockedMessageCount;
	private int junkMessageCount;
	private int blockedCallCount;

	/**
	 * Marks that no row is selected.
	 */
	private final int noSelection = -1;
	/**
	 * Starts true and is set back to true at the start of each loadHistory and to false at its
	 * end, so scheduleLoad only posts while a load is marked in progress.
	 */
	private boolean loading = true;
	/**
	 * 2 selects the message tab and 3 selects the blocked-user tab; no other value is set in this
	 * class.
	 */
	int currentTab = 2;
	/**
	 * Placeholder compared by identity in onListItemClick, so taps on it do nothing.
	 */
	private final HistoryEntry emptyEntry = new HistoryEntry();
	/**
	 * Maps a user id to its contact display name; getDisplayName fills it lazily.
	 */
	private final HashMap<String, String> nameCache = new HashMap<String, String>();
	ProgressBar progressBar;
	
	/**
	 * Starts this activity from any context, with no extras.
	 */
	public static void start(final Context context){
	     context.startActivity(new Intent(context, BlockedListActivity.class));
	} 
	
	@Override
	public void onCreate(Bundle saveInstanceState)
	
	{
		Log.log("BlockedListActivity: onCreate");
		super.onCreate(saveInstanceState);
		setContentView(R.layout.blocked_list_extended);
		getListView().setSelector(R.drawable.gen_selector);
		// Registers the list for a context menu again each time refreshTabs sets a new adapter.
		registerForContextMenu(getListView());
		findViewById(R.id.junk_message_tab).setOnClickListener(this);
		findViewById(R.id.blocked_list_tab).setOnClickListener(this);
		findViewById(R.id.chat_history_block_tab_option3).setOnClickListener(this);
		findViewById(R.id.top_bar_back_icon).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.chat_history_progressBar);
	}
	
	@Override
	public void onStart() {
		Log.log("BlockedListActivity: onStart");
		super.onStart();
		// Paired with removeListener in onStop, so history callbacks arrive only while the
		// activity is started.
		OblafenController.getInstance().getListener().addListener(this);
	}

	@Override
	public void onResume() {
		Log.log("BlockedListActivity: onResume");
		super.onResume();
		// Passing true hides the empty message before data exists, so a stale "no messages" text
		// is not shown while the refresh runs.
		refreshTabs(true);
		refresh();
	}

	@Override
	public void onPause() {
		Log.log("BlockedListActivity: onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.log("BlockedListActivity: onStop");
		super.onStop();
		OblafenController.getInstance().getListener().removeListener(this);
	}

	@Override
	public void onClick(View v) {
		Log.log("BlockedListActivity: onClick");
		int id = v.getId();
		if (id == R.id.top_bar_back_icon) {
			finish();
		} else if (id == R.id.junk_message_tab) {
			currentTab = 2;
			refreshTabs(false);
		} else if (id == R.id.blocked_list_tab) {
			currentTab = 3;
			refreshTabs(false); 
		}else if (id == R.id.history_action_button) {
			onActionClicked();
		} else if (id == R.id.chat_history_block_tab_option3) {
			onActionClicked();
		}
	}

	@Override
	public void onServiceReady() {
		Log.log("BlockedListActivity: onServiceReady");
		refresh();
	}

	private void refresh() {
		// Schedules the progress task and immediately queues the refresh task that reloads the
		// data.
		TaskScheduler.schedule(new ShowBlockedProgressTask(this), 0, 600);
		TaskScheduler.execute(new ActivityRefreshTask(this), 0);
	}

	/**
	 * Synchronized with loadHistory, so a reader sees loading either before or after a full load.
	 */
	synchronized void scheduleLoad(boolean show) {
		if (show && loading) {
			uiHandler.post(new ShowBlockedListTask(this));
		}
	}

	private void onActionClicked() {
		if (currentTab == 3) {
			openContactPicker();
		} else if (currentTab == 2) {
			confirmClearBlocked();
		}
	}

	private void confirmClearBlocked() {
		// Shows the dialog only when the adapter has rows; the clearing itself is done by
		// ClearHistoryListener.
		if (historyAdapter.getCount() > 0) {
			BeamDialog.showClearJunkDialog(this, new ClearHistoryListener(this));
		}
	}
	
	private void openContactPicker() {
		try {
			ContactPickerBuilder builder = new ContactPickerBuilder();
			// requestCode 256 routes the picker result back to the add-to-block branch of
			// onActivityResult.
			builder.filter = 4;
			builder.selectMode = 0;
			builder.requestCode = 256;
			RcsMessagingService messagingService = (RcsMessagingService) OblafenController.getInstance().getService2("chat");
			String[] blockedList = messagingService.getBlockedList();
			// Users who are already blocked are marked as preselected in the picker; with an empty
			// or null list, nothing is preselected.
			if (blockedList != null && blockedList.length > 0) {
				ArrayList<Uri> uriList = new ArrayList<Uri>(blockedList.length);
				for (String uri : blockedList) {
					uriList.add(new Uri(uri));
				}
				builder.preselected = uriList;
			}
			builder.forceTitle = 3;
			builder.showTabs = false;
			ContactPickerActivity.start(this, builder);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		try {
			if (currentTab == 2) {
				HistoryEntry historyEntry = historyAdapter.getItem(pos);
				// Only message types 0, 8 and 6 open a chat; other types and the placeholder row
				// do nothing.
				if (historyEntry != emptyEntry) {
					if (historyEntry.type == HistoryEntry.TYPE_0
							|| historyEntry.type == HistoryEntry.TYPE_8
							|| historyEntry.type == HistoryEntry.TYPE_6) {
						ChatActivity.showChat(this, new Uri(
								historyEntry.remoteUri, historyEntry.remoteDisplayName));

					}
				}
			} else if (currentTab == 3) {
				// On the blocked-user tab a tap offers to unblock; the contact lookup supplies the
				// name shown in the dialog.
				ContactEntry contactEntry = buddyAdapter.getItem(pos);
				Contact contactByAndroidUri = ContactHelper
						.getContactByAndroidUri(getContentResolver(),
								contactEntry.uri);
				BeamDialog.showRemoveFromBlockedDialog(this, contactByAndroidUri.displayName,
						new DeleteEntryListener(this, contactEntry.uri));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the block using the canonical form of the URI, then queues a reload so tab 3 drops
	 * the user.
	 */
	void unblockUri(Uri uri) throws OblafenException {
		((RcsMessagingService) OblafenController.getInstance()
				.getService2("chat"))
				.removeBlockedUri(uri.toCanonicalString());
		scheduleReload(0);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request 1100 opens a chat with the picked contacts: several picks in single-select
			// mode start a group chat, and one pick opens a direct chat.
			if (1100 == requestCode) {
				if (RESULT_OK != resultCode) {
					return;
				}
				ArrayList<Uri> list = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
				ContactPickerBuilder contactPickerBuilder = (ContactPickerBuilder) data.getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");
				if (list != null) {
					int len = list.size();
					boolean isSingleUserChat = contactPickerBuilder.selectMode == 0;
					
					if (len >= 1) {
						// create multiuser group chat if extras include more than 1 user
						if (isSingleUserChat && len > 1) {
							ChatActivity.showGroupChatWithSubject(this, list,null, 1);
						} else {
							ChatActivity.showChat(this, list.get(0));
						}
					}
				}
			}else if (256 == requestCode && RESULT_OK == resultCode) {
				ArrayList<Uri> uris = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
				if (uris != null) {
					RcsMessagingService messagingService = (RcsMessagingService) OblafenController.getInstance().getService2("chat");
					for (Uri uri : uris) {
						String key = uri.toCanonicalString();
						messagingService.addBlockedUri(key);
					}
					int validSelectionCount = uris.size();
					if (validSelectionCount > 0) {
						scheduleReload(0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cache key is userId alone, so a later call with a different 主機 returns the first cached
	 * name. A null name is stored, but get returns null for it, so the contact is looked up again
	 * next time.
	 */
	String getDisplayName(String userId, String 主機) {
		String displayName = nameCache.get(userId);
		if (displayName == null) {
			Contact contact = ContactHelper
					.getContactByAndroidUri(getContentResolver(), new Uri(
							userId, 主機));
			displayName = contact.displayName;
			nameCache.put(userId, displayName);
		}
		return displayName;
	}

	/**
	 * Runs off the UI thread through ActivityRefreshTask and rebuilds all lists, adapters and
	 * counters. loading stays true until the end, even if the block-list step throws.
	 */
	final synchronized void loadHistory() {
		Log.log("BlockedListActivity: loadHistory");
		loading = true;
		try {
			// Get the list of blocked users.
			RcsMessagingService messagingService = (RcsMessagingService) OblafenController
					.getInstance().getService2("chat");
			String[] blockedList = messagingService.getBlockedList();
			if (blockedList != null) {
				ArrayList<ContactEntry> blockedUsers = new ArrayList<ContactEntry>(
						blockedList.length);
				for (String remoteUri : blockedList) {
					Log.log("BlockedListActivity: loadHistory: blocked remoteUri: ",
							remoteUri);

					ContactEntry contactEntry = new ContactEntry();
					Uri uri = new Uri(remoteUri);
					contactEntry.uri = uri;

					Contact blockedContact = ContactHelper
							.getContactByAndroidUri(getContentResolver(), uri);
					contactEntry.contact = blockedContact;
					// The user part of the URI becomes the row's phone number.
					contactEntry.phoneNumber = uri.getUserPart();
					blockedUsers.add(contactEntry);
				}

				buddyAdapter = new ChatHistoryBuddyAdapter(this,
						R.layout.chat_history_contact_row, blockedUsers, 0);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (BeamApp.isServiceReady()) {
			unreadUsers = HistoryHandler.getUsersWithUnreadMsgs(getContentResolver(),
					OblafenController.getInstance().getLocalUserUri());
			// An empty list is turned into null, so callers only need to check for null.
			if (unreadUsers != null && unreadUsers.size() == 0) {
				unreadUsers = null;
			}
		} else {
			unreadUsers = null;
		}

		String mySystemId = OblafenController.getInstance().getLocalUserUri();
		historyEntries = HistoryHandler.getRecentHistoryPreview(
				getContentResolver(), mySystemId);
		// Fresh lists are allocated on every load, so filterHistory never appends to the results
		// of an earlier load.
		blockedMessages = new ArrayList<HistoryEntry>(30);
		junkEntries = new ArrayList<HistoryEntry>(30);
		recentEntries = HistoryHandler.getPreviewHistory(getContentResolver(),
				mySystemId);
		filterHistory(historyEntries, blockedMessages, junkEntries);
		Collections.sort(blockedMessages, new HistoryEntryComparator(1));
		Collections.sort(junkEntries, new HistoryEntryComparator(1));
		// The adapter shows recentEntries; the filtered blockedMessages and junkEntries feed only
		// the counters and labels.
		historyAdapter = new HistoryRowAdapter(this, this,
				R.layout.chat_history_row, recentEntries, emptyEntry);

		// Counters are reset before summing, otherwise each reload would add to the old totals.
		blockedCallCount = 0;
		blockedMessageCount = 0;
		junkMessageCount = 0;
		// For each blocked conversation, this adds its flagged unread count (flag false) and its
		// unread message count.
		for (HistoryEntry entry : blockedMessages) {
			blockedCallCount += countBlockedCalls(entry.remoteUri, false);
			blockedMessageCount += countBlockedMessages(entry.remoteUri);
		}

		for (HistoryEntry entry : junkEntries) {
			// content2 is passed as the group id; when the count is positive it becomes the row
			// label, for example 3 unread gives label "3".
			final int unreadJunkMessages = countJunkMessages(entry.content2);
			if (unreadJunkMessages > 0) {
				entry.label = String.valueOf(unreadJunkMessages);
			}
			junkMessageCount += unreadJunkMessages;

		}

		loading = false;
	}

	/**
	 * Sorts entries into the two output lists: pending entries are skipped, type 9 goes to
	 * junkEntries, types 0, 8 and 6 go to blocks, and all others are dropped. An exception stops
	 * the loop but keeps the entries already added.
	 */
	public static void filterHistory(List<HistoryEntry> entries,
			List<HistoryEntry> blocks, List<HistoryEntry> junkEntries) {
		// A null source leaves both output lists unchanged.
		if (entries == null) {
			return;
		}

		try {
			for (HistoryEntry entry : entries) {
				Log.log("BlockedListActivity: filterHistory: isOutgoing=" + entry.outgoing + " id ", entry.rowId,", extra ", entry.pending);
				if (entry.pending) {
					Log.log(
									"BlockedListActivity: filterHistory: found unexpected junk message: ",
									entry.messageId);
					continue;
				}

				if (entry.type == HistoryEntry.TYPE_9) {
					junkEntries.add(entry);
				} else if (entry.type == HistoryEntry.TYPE_0
						|| entry.type == HistoryEntry.TYPE_8
						|| entry.type == HistoryEntry.TYPE_6) {
					blocks.add(entry);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 whenever the controller is neither connecting nor connected, so counts read as
	 * zero when offline.
	 */
	private int countJunkMessages(String systemId) {
		if (OblafenController.isConnectingOrConnected()) {
			return HistoryHandler.getUnreadCountForGroup(
					getContentResolver(), systemId, OblafenController
							.getInstance().getLocalUserUri());
		}
		return 0;
	}

	int countBlockedMessages(String systemId) {
		if (OblafenController.isConnectingOrConnected()) {
			return HistoryHandler.getUnreadCountForUser(
					getContentResolver(), systemId, OblafenController
							.getInstance().getLocalUserUri());
		}
		return 0;
	}
	@Override
	public void onGroupChatEntryUpdated(GroupChatEntry groupChatEntry) {
		
	}

	@Override
	public boolean onNewHistoryEntry(HistoryEntry historyEntry) {

		// Each new or updated entry queues a full reload.
		scheduleReload(1000);
		// Returns the entry's own processed flag unchanged, so this listener does not claim the
		// entry.
		return historyEntry.processed;
	}

	@Override
	public void onHistoryEntryUpdated(HistoryEntry historyEntry) {
		scheduleReload(1000);
	}

	private synchronized void scheduleReload(long dueTime) {
		Log.log("BlockedListActivity: triggerReload()"); 
		// Queues the refresh task at once on every call.
		TaskScheduler.execute(new ActivityRefreshTask(this), 0);
	}

	int countBlockedCalls(String systemId, boolean 数据) {
		if (OblafenController.isConnectingOrConnected()) {
			return HistoryHandler.getUnreadCountByFlag(
					getContentResolver(), systemId, OblafenController
							.getInstance().getLocalUserUri(), 数据);
		}
		return 0;
	}
	
	/**
	 * notLoaded true is used before data exists: it only hides the empty message. Otherwise, an
	 * empty or null adapter shows the tab's empty text, and a filled adapter is bound to the list.
	 */
	void refreshTabs(boolean notLoaded) {
		TextView actionText = (TextView) findViewById(R.id.history_action_text);
		View actionPart = findViewById(R.id.block_list_sub_action_area);

		findViewById(R.id.junk_message_tab).setSelected(currentTab == 2);
		findViewById(R.id.blocked_list_tab).setSelected(currentTab == 3);

		// With currentTab only ever 2 or 3, the action area is always shown and actionText is
		// hidden.
		actionPart.setVisibility((currentTab == 3 || currentTab == 2) ? View.VISIBLE
				: View.GONE);
		// The extra option view is shown only on the blocked-user tab.
		findViewById(R.id.chat_history_block_tab_option3).setVisibility(
				currentTab == 3 ? View.VISIBLE : View.GONE);
		actionText.setVisibility(actionPart.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE);

		String actionString = null;
		String emptyMessage = null;
		ArrayAdapter<?> adapter = null;
		
		if (currentTab == 3) {
			emptyMessage = getString(R.string.chat_history_no_blocked_user);
			actionString = getString(R.string.chat_history_add_to_block_list);
			adapter = buddyAdapter;
		} else if (currentTab == 2) {
			emptyMessage = getString(R.string.chat_history_no_blocked_msg);
			actionString = getString(R.string.chat_history_clear_blocked_msg);
			adapter = historyAdapter;
		}
		actionText.setText(actionString);
		actionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		// Managing rendering Views according to the selected tab
		if (notLoaded) {
			showEmptyState(false, "");
		} else if (adapter == null || adapter.getCount() <= 0) {
			showEmptyState(true, emptyMessage);
		} else {
			setListAdapter(adapter);
			registerForContextMenu(getListView());
			showEmptyState(false, "");
		}
	}

	private void showEmptyState(boolean show, String emptyMessageString) {
		TextView emptyMessage = (TextView) findViewById(R.id.chat_history_no_message);

		if (show) {
			emptyMessage.setText(emptyMessageString);
			emptyMessage.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the list's layout space while the message is shown.
			getListView().setVisibility(View.INVISIBLE);
		} else {
			emptyMessage.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);

		}
	}
	
	
	/**
	 * Binds at once with whatever the cache holds, so the row shows a circle or initials right
	 * away. On a cache miss, it starts AvatarLoadTask2 on the shared thread pool to fetch the
	 * picture.
	 */
	void loadAvatar(Contact contact, HistoryRowHolder holder) {
		ImageView avatarView = holder.avatar;
		if (avatarView != null) {
			AvatarCache avatarCache = BeamApp.getAvatarCache();
			AvatarWrapper cachedAvatar = null;
			if (avatarCache != null) {
				cachedAvatar = avatarCache.getAvatar(contact.uid);
			}

			bindAvatar(contact, holder, cachedAvatar);

			if (cachedAvatar == null) {
				new AvatarLoadTask2(this, holder, contact)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
		}
	}

	void bindAvatar(Contact contact, HistoryRowHolder holder,
			AvatarWrapper avatarWrapper) {
		Drawable coloredCircle = getResources().getDrawable(
				R.drawable.avatar_circle);
		// The circle colour comes from the display name, so the same name always gets the same
		// colour.
		coloredCircle.setColorFilter(UiCommons.getContactCircleColor(
				contact.displayName, getContext()), PorterDuff.Mode.SRC_ATOP);
		holder.avatarCircle.setImageDrawable(coloredCircle);

		// With a bitmap, only the picture shows. With no name, the default image shows over the
		// circle. Otherwise, the initials show over the circle.
		if (avatarWrapper != null && avatarWrapper.bitmap != null) {
			holder.avatar.setImageBitmap(avatarWrapper.bitmap);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.avatarCircle.setVisibility(View.INVISIBLE);
			holder.initials.setVisibility(View.INVISIBLE);

		} else {
			final String contactName = UiCommons.getContactDisplayName(contact);
			holder.initials.setText(contactName);
			if (TextUtils.isEmpty(contactName)) {
				holder.avatar
						.setImageResource(R.drawable.avatar_b_default);
				holder.avatar.setVisibility(View.VISIBLE);
				holder.avatarCircle.setVisibility(View.VISIBLE);
				holder.initials.setVisibility(View.INVISIBLE);
			} else {
				holder.initials.setVisibility(View.VISIBLE);
				holder.avatarCircle.setVisibility(View.VISIBLE);
				holder.avatar.setVisibility(View.INVISIBLE);
			}
		}
	}

}
