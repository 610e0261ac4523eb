/*
 * Binds contact entries into a sectioned list with pinned headers. Each section's title comes from
 * a list, and its entries come from a SparseArray of lists. Each row shows a name, a detail line,
 * an avatar, a checkbox state, an optional RCS badge and, with presence enabled, presence and
 * social icons. The constructor schedules ContactMapReloadTask, which rebuilds contactIndex and
 * rcsUriMap on a worker thread and then posts NotifyDataSetChangedTask, so rows bound before that
 * finishes show no badge until they rebind. Avatar cache misses are filled by AvatarLoadTask5 in
 * the background.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.PinnedHeaderListView.PinnedHeaderListView;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.android.views.ContactCache;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryHandler;

public class ContactPickerRowAdapter extends PinnedHeaderListView.PinnedHeaderAdapter {

	private final ArrayList<String> sectionTitles;
	private final SparseArray<List<ContactEntry>> sectionContacts;

	// Local caches of entries in the Android address book that are capable of
	// RCS.  If these maps contain a phone number or URI, the contact associated
	// with that number or URI is capable of RCS, and the RCS logo should be
	// displayed.
	Map<Object,Object> contactIndex;
	/**
	 * The reload task replaces this map rather than editing it. It stays null until the first
	 * reload finishes, and it is filled only when loadRcsMap is true.
	 */
	Map<String,String> rcsUriMap;

	/**
	 * Both maps are matched through containsUriKey, so a key counts as present when it and the
	 * looked-up string contain one another.
	 */
	private HashMap<String, Uri> inChatUriMap = null;
	private HashMap<String, ContactEntry> contactUidMap = null;
	private ContactEntry mySelfEntry;

	private int selectionMode;
	private boolean selectable = false;
	boolean acsEnabled;
	private boolean multiSelect = false;
	private boolean highlightMode = false;
	final boolean loadRcsMap;
	public final Map<String, AvatarWrapper> avatarMap;
	private String inChatLabel;
	private final boolean simpleRows;
	/**
	 * Keyed by group contact UID and read once in the constructor from the chat history. It
	 * supplies both the participant names and the participant URIs for unnamed group rows.
	 */
	private HashMap<String, List<GroupChatParticipantEntry>> groupParticipants;

	// Configuration of the contact picker (pick mode and action mode).
	private ContactPickerBuilder pickerConfig = null;

	/**
	 * acsEnabled and loadRcsMap are assigned before loadContactMaps because the scheduled reload
	 * reads them to choose which maps to build.
	 */
	public ContactPickerRowAdapter(Activity activity, int textViewResourceId, List<ContactEntry> objects,
			ArrayList<String> sectionTitleList, SparseArray<List<ContactEntry>> sectionContactsList,
			Map<String, AvatarWrapper> avatarMap, boolean loadRcsMap, boolean inviteType) {
		super(activity, textViewResourceId, objects);

		this.inviteType = inviteType;
		// ACS mode holds only when the client option is exactly "1". It switches the RCS lookup
		// key from contact UID to contact id.
		acsEnabled = "1".equals(OblafenController.getOblafenClient().getConfig("Options.UseACS"));

		this.loadRcsMap = loadRcsMap;
		loadContactMaps();
		this.avatarMap = avatarMap;
		simpleRows = !BeamApp.getOblafenConfig().presenceEnabled;
		this.sectionTitles = sectionTitleList;
		this.sectionContacts = sectionContactsList;
		groupParticipants = HistoryHandler
				.getGroupParticipantsMap(activity.getContentResolver(), null);
	}

	/**
	 * getItemView reads pickerConfig without a null check, so this setter has to be called before
	 * the list binds any row. It returns the adapter so calls can be chained.
	 */
	public ContactPickerRowAdapter setPickerBuilder(ContactPickerBuilder pickerConfig) {
		this.pickerConfig = pickerConfig;
		return this;
	}

	/**
	 * inChatUriMap marks participants already in the chat, and uidMap marks contacts already
	 * selected. getItemView reads both when the entry has a URI.
	 */
	public ContactPickerRowAdapter setInChatMaps(HashMap<String, Uri> inChatUriMap,
			HashMap<String, ContactEntry> uidMap) {
		this.inChatUriMap = inChatUriMap;
		this.contactUidMap = uidMap;
		return this;
	}

	public ContactPickerRowAdapter setSelectionMode(boolean multiSelect, int selectionMode, boolean selectable) {
		this.multiSelect = multiSelect;
		this.selectionMode = selectionMode;
		this.selectable = selectable;
		return this;
	}

	public void setMySelfEntry(ContactEntry entry) {
		this.mySelfEntry = entry;
	}

	@Override
	public Object getSubItem(int section, int position) {
		return getContactEntry(section, position);
	}

	/**
	 * When true, rows found to be RCS-capable are disabled, dimmed to 0.2 alpha and have their
	 * checkbox hidden.
	 */
	public boolean inviteType = false;

	/**
	 * Reuses the holder stored in the view's tag when convertView is given. Otherwise it inflates
	 * the plain or presence layout, chosen by simpleRows. Every field written here is set again on
	 * each bind because rows are recycled.
	 */
	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		TraceLog.begin("ContactPickerFragment", "NewContactListRowAdapter.getItemView");
		View view = null;
		ContactRowHolder3 holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			if (simpleRows) {
				view = inflater.inflate(R.layout.contact_picker_row, null);
			} else {
				view = inflater.inflate(R.layout.contact_picker_row_with_presence, null);
			}

			holder = new ContactRowHolder3();
			holder.containerView = view.findViewById(R.id.contact_picker_container);
			holder.avatarView = (ImageView) view.findViewById(R.id.contact_row_avatar);
			holder.nameView = (TextView) view.findViewById(R.id.contact_row_name);
			holder.messageView = (TextView) view.findViewById(R.id.contackpicker_row_message);
			holder.initialsView = (TextView) view.findViewById(R.id.contact_row_initials);
			holder.checkboxView = (ImageView) view.findViewById(R.id.contact_picker_checkbox);
			holder.badgeView = (ImageView) view.findViewById(R.id.contact_row_badge_icon);

			if (getContext().getResources().getBoolean(R.bool.display_rcs_icon_in_contact_row)) {
				holder.badgeView = (ImageView) view
						.findViewById(R.id.contact_row_badge_icon_in_row);
			}

			holder.initialsArea = (RelativeLayout) view.findViewById(R.id.contact_row_initials_area);
			holder.avatarCircleView = (ImageView) view.findViewById(R.id.contact_row_avatar_circle);
			holder.avatarState = 0;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ContactRowHolder3) convertView.getTag();
		}

		// A recycled row may still carry the bold, visible in-chat label, so the detail line's
		// style is reset before anything else.
		holder.messageView.setTypeface(null, Typeface.NORMAL);
		holder.messageView.setTextSize(13);
		holder.messageView.setVisibility(View.GONE);

		ContactEntry entry = getContactEntry(section, position);

		Log.logToSinks("NewContactListRowAdapter: getView: entry.uri=", entry.uri, ", entry.phoneNumber=",
				entry.phoneNumber, ", name=", entry.getContactName());

		boolean isRCS = false;
		boolean isRCSinUriMap = false;

		// While the reload is still running, contactIndex is null and every row is treated as not
		// RCS.
		if (contactIndex != null) {
			if (acsEnabled) {
				isRCS = contactIndex
						.containsKey(entry.getContactId());
			} else {
				isRCS = contactIndex.containsKey(entry
						.getContactUid());
			}
		}

		// Outside ACS mode, a contact found in the device index counts as RCS only if its URI
		// value is also a key in rcsUriMap. If no URI can be built, the index result stands.
		if (isRCS && !acsEnabled && rcsUriMap != null) {
			// Contacts found on the device must also be in the map of
			// capable URIs.

			if (entry.uri == null) {
				// A URI is built from the phone number and stored on the entry, so later binds
				// skip this step. A failure is ignored and leaves the URI null.
				try {
					entry.uri = new Uri(
							ContactHelper.toUriString(entry.phoneNumber));
				} catch (Exception e) {
				}
			}

			if (entry.uri != null) {
				isRCSinUriMap = rcsUriMap.containsKey(entry.uri.getValue());

				Log.log("ContactListRowAdapter: getView: isRCS=", isRCS, ", isRCSinUriMap=",
						isRCSinUriMap);
				isRCS = isRCSinUriMap;
			}
		}

		// The badge shows only when a resource flag enables it. The flag is read on every bind.
		if (getContext().getResources().getBoolean(R.bool.contact_card_display_rcs_icon)) {
			holder.badgeView.setVisibility(isRCS ? View.VISIBLE : View.GONE);
		} else {
			holder.badgeView.setVisibility(View.GONE);
		}

		Log.log("ContactListRowAdapter: getView: isRCS =", isRCS, ", isInviteType=", inviteType,
				", (isInviteType && isRCS)=", (inviteType && isRCS));

		if (pickerConfig.selectMode != 1) {
			int pickMode = pickerConfig.selectMode;
		}

		// A row stays enabled unless it is both an invite row and RCS. Select mode 1 then hides
		// the checkbox for all rows.
		if (!inviteType || !isRCS) {
			holder.containerView.setEnabled(true);
			holder.containerView.setAlpha(1f);
			holder.checkboxView.setVisibility(View.VISIBLE);
		} else {
			holder.containerView.setEnabled(false);
			holder.containerView.setAlpha(.2f);
			holder.checkboxView.setVisibility(View.INVISIBLE);
		}

		if (pickerConfig.selectMode == 1) {
			holder.checkboxView.setVisibility(View.GONE);
		}

		// The self row is matched by reference, not by equality, and it shows a fixed label
		// instead of the contact name.
		if (mySelfEntry != null && entry == mySelfEntry) {

			Log.log(new Object[] { "getItemView: mySelfEntry" });
			holder.initialsArea.setVisibility(View.VISIBLE);

			holder.nameView.setText(getContext().getString(R.string.contact_picker_your_self));

			if (mySelfEntry.selected)
				holder.checkboxView.setImageResource(R.drawable.newgroup_check);
			else
				holder.checkboxView.setImageResource(R.drawable.newgroup_checkempty);

		} else {
			Log.log("NewContactListRowAdapter: getItemView: entry.getContactName=",
					entry.getContactName());

			if (!TextUtils.isEmpty(entry.getContactName())) {
				holder.nameView.setText(UiCommons.getLtrMark() + entry.getContactName());
			} else {
				// A row with no name is shown as a group chat. Participant names are joined from
				// groupParticipants, or the generic group chat label is used when there are none.
				// Any exception is printed, and the name line keeps its previous text.
				try {
					String participantString;
					participantString = getParticipantNames(getContext(), entry.contact.uid);
					if (null == participantString || participantString.length() == 0) {
						participantString = getContext().getString(
								R.string.chat_history_row_name_group_chat);
					}

					StringBuilder uriFrag = new StringBuilder();
					int count = 0;
					List<GroupChatParticipantEntry> participantEntries = groupParticipants
							.get(entry.contact.uid);
					if (participantEntries != null) {
						count = participantEntries.size();
					}
					ArrayList<Uri> participantUris = new ArrayList<Uri>();
					for (int i = 0; i < count; i++) {
						GroupChatParticipantEntry pe = participantEntries.get(i);
						participantUris.add(new Uri(pe.uri));
					}
					Log.log("NewContactListRowAdapter: getItemView: participantString=",
							participantString);
					setParticipantText(holder.nameView, participantString, participantUris);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (entry.contact != null) {
				holder.initialsView.setText(entry.contact.getInitials());
			}

			// Filters 6, 11, 4 and 12 show the entry's display label, or the phone number with an
			// optional "type: " prefix. For example, a phoneType of "Work" gives "Work: " followed
			// by the formatted number.
			if ((pickerConfig.filter == 6)
					|| (pickerConfig.filter == 11)
					|| (pickerConfig.filter == 4)
					|| (pickerConfig.filter == 12)) {
				if (!TextUtils.isEmpty(entry.displayLabel)) {
					holder.messageView.setText(entry.displayLabel);
				} else {
					String type = TextUtils.isEmpty(entry.phoneType) ? "" : entry.phoneType + ": ";
					// The formatted number is cached on the entry, so PhoneFormatter runs only
					// once per entry.
					if (entry.phoneNumberFormatted == null) {
						entry.phoneNumberFormatted = PhoneFormatter.format(entry.phoneNumber);
					}

					holder.messageView.setText(type + entry.phoneNumberFormatted);
				}
				holder.messageView.setVisibility(View.VISIBLE);

			} else if (pickerConfig.filter == 8) {
				holder.messageView.setText("");
			} else {
				holder.messageView.setText(getContext().getString(R.string.contact_picker_mobile));
			}

			// This must run after the name is set, because the group avatar is built from the name
			// view's current text.
			bindAvatar(entry.contact, entry, holder);

			if (entry.uri != null) {
				Log.log("ContactListRowAdapter: getView: entry = ", entry);
				Log.log("ContactListRowAdapter: getView: entry.uri.getValue() = ",
						inChatUriMap.containsKey(entry.uri.getValue()));
				Log.log("ContactListRowAdapter: getView: entry.contact.uid = ",
						contactUidMap.containsKey(entry.getContactUid()));
			}

			// Change icon for the participants in-chat
			if (entry.uri != null && containsUriKey(inChatUriMap, entry.uri.getValue())) {
				// A row whose URI matches an in-chat key gets the in-chat check icon. The bold
				// label is shown only when inChatLabel is non-null.
				holder.checkboxView.setImageResource(R.drawable.contact_picker_checked_inchat);
				if (inChatLabel != null) {
					// Mark in-chat contacts as "in chat"
					holder.messageView.setText(inChatLabel);
					holder.messageView.setTypeface(null, Typeface.BOLD);
					holder.messageView.setTextSize(13);
					holder.messageView.setVisibility(View.VISIBLE);
				}
			} else if ((entry.uri != null && containsUriKey(contactUidMap, entry.uri.getValue()))
					|| (entry.uri == null && containsUriKey(contactUidMap, entry.getContactUid()))) {
				// Otherwise a row is checked when its URI, or its UID if it has no URI, matches a
				// key in contactUidMap.
				holder.checkboxView.setImageResource(R.drawable.newgroup_check);
			} else if (entry.uri != null || !containsUriKey(contactUidMap, entry.getContactUid())) {
				// Any remaining row shows an empty box, except in select mode 4, where the box is
				// hidden instead.
				if (pickerConfig.selectMode == 4) {
					holder.checkboxView.setVisibility(View.INVISIBLE);
				} else {
					holder.checkboxView.setImageResource(R.drawable.newgroup_checkempty);
				}
			}

			// check if we need to find the presence status
			if (!simpleRows && (entry.contact != null || (entry.getContactUid() != null))) {
				// A missing Contact is built from the entry's UID, id and name and stored on the
				// entry, so the next bind reuses it.
				Contact c = entry.contact;

				if (c == null) {
					c = new Contact();
					c.uid = entry.getContactUid();
					c.contactId = entry.getContactId();
					c.displayName = entry.getContactName();
					entry.contact = c;
				}

				Log.log("NewContactListRowAdapter: getItemView: presenceMode: contact.uid=",
						c.uid, " contact.isSimContact=", c.isSimContact);

				final Buddy buddy = ContactHelper.getBuddy(c);

				UiCommons.refreshContactRow(null, view, buddy, c, true);

				// When the buddy has a presence status other than -1, the checkbox's left margin
				// is set to zero.
				if (buddy.presenceStatus != -1) {
					LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) holder.checkboxView
							.getLayoutParams();
					lp.leftMargin = 0;
					holder.checkboxView.setLayoutParams(lp);
				}

				// Each of the three icons follows one snsMask slot (0, 1 and 2) and is visible
				// only when that slot equals 2.
				ImageView fbImag = (ImageView) view.findViewById(R.id.contact_row_f_icon);
				setVisibilityByStatus(buddy.snsMask[0], fbImag);
				fbImag = (ImageView) view.findViewById(R.id.contact_row_g_icon);
				setVisibilityByStatus(buddy.snsMask[1], fbImag);
				fbImag = (ImageView) view.findViewById(R.id.contact_row_t_icon);
				setVisibilityByStatus(buddy.snsMask[2], fbImag);
			}
		}

		TraceLog.end("ContactPickerFragment", "NewContactListRowAdapter.getItemView");
		return view;
	}

	/**
	 * Returns an empty string when the group has no participant list. Otherwise it joins display
	 * names with ", ", so two participants A and B give "A, B".
	 */
	public String getParticipantNames(Context context, String groupUrl) {
		StringBuilder sb = new StringBuilder();

		int pCount = 0;
		List<GroupChatParticipantEntry> participantEntries = groupParticipants.get(groupUrl);
		if (participantEntries != null) {
			pCount = participantEntries.size();
		}

		for (int j = 0; j < pCount; j++) {
			GroupChatParticipantEntry pe = participantEntries.get(j);
			String displayName = getDisplayName(context, pe.uri, pe.displayName);
			sb.append(displayName);
			if (j + 1 != pCount) {
				sb.append(", ");
			}
		}

		return sb.toString();
	}

	/**
	 * A participant whose URI is "tel:invalid" keeps its stored name when one exists. Any other
	 * participant is looked up, and the unknown-contact string is returned when no contact is
	 * found.
	 */
	private String getDisplayName(Context context, String uri, String displayName) {
		if ("tel:invalid".equals(uri) && null != displayName) {
			return displayName;
		}

		Contact contact = lookupContact(context, uri, displayName);
		if (null == contact) {
			return context.getString(R.string.contact_unknown);
		}

		return contact.displayName;
	}

	/**
	 * Checks the app contact cache first. On a miss it queries the content resolver with a URI
	 * built from the given URI and display name, and stores any hit in the cache under the same
	 * URI string.
	 */
	public Contact lookupContact(Context context, String uri, String displayName) {
		Log.log("NewContactListRowAdapter: getContact: uri=", uri, ", displayName=",
				displayName);
		Contact contact = null;
		boolean foundContactInCache = false;
		ContactCache cache = BeamApp.getContactCache();
		if (cache != null) {
			contact = cache.getContact(uri);
			if (contact != null) {
				foundContactInCache = true;
			}
		}
		if (null == contact) {
			contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(
					uri, displayName));
			if (null != contact) {
				BeamApp.getContactCache().putContact(uri, contact);
			}
		}
		Log.log("NewContactListRowAdapter: getContact: contact=", contact == null ? null : contact.displayName,
				", foundContactInCache=", foundContactInCache);
		return contact;
	}

	/**
	 * With showParticipantNamesByUri set, each URI's merged contact name is joined with ", ".
	 * Otherwise the precomputed participant string is turned into rich text. Either result is
	 * prefixed with the LTR mark.
	 */
	private void setParticipantText(TextView participantsTextView, String participantString,
			ArrayList<Uri> participantUris) {
		CharSequence contactsName = null;
		if (BeamApp.getConfig().showParticipantNamesByUri) {
			for (Uri userItemUri : participantUris) {
				if (null == contactsName) {
					contactsName = ActivityTracker.getMergedContactName(getContext(), userItemUri);
				} else {
					contactsName = TextUtils.concat(contactsName, ", ",
							ActivityTracker.getMergedContactName(getContext(), userItemUri));
				}
			}
		} else {
			contactsName = ActivityTracker.getRichText(getContext(), participantString);
		}
		participantsTextView.setText(UiCommons.getLtrMark() + contactsName);
	}

	/**
	 * Rows without an avatar view are skipped. The cache is consulted only when a Contact exists,
	 * so rows with no Contact always fall through to a background load.
	 */
	protected void bindAvatar(final Contact c, final ContactEntry entry,
			final ContactRowHolder3 holder) {
		if (holder.avatarView == null) {
			return;
		}

		AvatarCache ic = BeamApp.getAvatarCache();
		AvatarWrapper av = null;
		if (ic != null && c != null) {
			av = ic.getAvatar(c.uid);
		}

		if (entry.isGroup) {
			UiCommons.showGroupChatAvatar(getContext(), holder.avatarCircleView, holder.avatarView,
					holder.nameView.getText().toString(), holder.initialsView, holder.initialsArea);
		} else {
			UiCommons.displayContactRowAvatar(getContext(), c, av, holder.avatarCircleView,
					holder.avatarView, holder.initialsView, holder.initialsArea);

			// The task stores its result in the avatar cache under the entry's contact UID and
			// then updates this holder directly.
			if (av == null) {
				// The async avatar load task fills in the actual avatar later.
				new AvatarLoadTask5(this, holder, entry).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Returns true when any non-empty key and uriString contain one another, whichever of the two
	 * is longer. For example, uri "tel:12345" and key "12345" match because the longer string
	 * contains the shorter one. Once a match is found, the next non-empty key ends the loop, so a
	 * true result is never overwritten. A null uriString gives false.
	 */
	private boolean containsUriKey(HashMap map, String uriString) {
		boolean ret = false;

		Set s = map.keySet();

		if (uriString != null) {
			for (Object key : s) {
				if (!TextUtils.isEmpty((String) key)) {
					if (ret) {
						break;
					}

					Log.log("NewContactListAdapter: containsKey: key=", key, ", uri=", uriString);

					// Check whether the longer string contains the shorter one.
					if (uriString.length() > ((String) key).length())
						ret = uriString.contains((String) key);
					else
						ret = ((String) key).contains(uriString);
				}
			}
		}
		return ret;
	}

	/**
	 * Only status 2 makes the icon visible, and every other value hides it with GONE. A null view
	 * is ignored.
	 */
	public static void setVisibilityByStatus(int newStatus, ImageView imageView) {

		if (imageView != null) {
			if (newStatus == 2) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The delay of 0 queues the reload at once. The maps are filled later, on the worker thread.
	 */
	private void loadContactMaps() {
		// Retrieve the contact map (list of RCS capable numbers and UIDs) on a
		// worker thread.
		// First, clear the old data in the maps.
		ContactMapReloadTask reloadContactList = new ContactMapReloadTask(this);
		TaskScheduler.schedule(reloadContactList, 0);
	}

	@Override
	public Object getSection(int section) {
		return getSectionTitle(section);
	}

	/**
	 * Returns null when there are no titles at all. Otherwise the section index goes straight to
	 * the list.
	 */
	public String getSectionTitle(int section) {
		if (sectionTitles != null && 0 < sectionTitles.size()) {
			return sectionTitles.get(section);
		}
		return null;
	}

	/**
	 * Returns null for a missing section or for a position outside 0 to size - 1.
	 */
	public ContactEntry getContactEntry(int section, int position) {
		List<ContactEntry> sectionContactList = sectionContacts.get(section);
		Log.log("ContactsScreen: ContactListRowAdapter: getItem: section =", section,
				" position =", position, " sectionContactList.size() = ", sectionContacts.size());


		if (sectionContactList != null) {
			if (0 <= position && position < sectionContactList.size()) {
				return sectionContactList.get(position);
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	@Override
	public long getSubItemId(int section, int position) {
		// Every row reports id 0.
		return 0L;
	}

	@Override
	public int getSectionCount() {
		// The section count is the number of titles, not the number of contact lists. It is 0 only
		// when the contact array is null.
		return (sectionContacts == null) ? 0 : sectionTitles.size();
	}

	@Override
	public int getCountForSection(int section) {
		List<ContactEntry> sectionContactList = sectionContacts.get(section);
		int sectionSize = (sectionContactList == null) ? 0 : sectionContactList.size();
		Log.log("ContactsScreen: ContactListRowAdapter: getCountForSection: section =", section,
				" count =", sectionSize);
		return sectionSize;
	}

	/**
	 * Reuses convertView when one is given and sets only the title text, which can be null when
	 * there are no section titles.
	 */
	@Override
	public View getHeaderView(int section, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.contact_picker_row_header, null);
		}
		String title = getSectionTitle(section);
		((TextView) view.findViewById(R.id.title)).setText(title);
		return view;
	}

}
