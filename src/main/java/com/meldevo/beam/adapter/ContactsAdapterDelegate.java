/*
 * Binds contact rows in a RecyclerView. setup reads presence settings and, once logged in, the
 * blocked list and the cache mapping uids to URIs; bindViewHolder repeats setup until both are
 * available. Each bind resolves a presence buddy when presence is on and the client is connected.
 * It then sets the name, presence state and avatar, and chooses one capability badge: VIP markup
 * first, then RCS or CoolVoice icons, otherwise hidden. When a contact is not registered, a
 * background capability check may show the badge later.
 */
package com.meldevo.beam.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.delegates.adapter.AdapterDelegate;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.ContactListCache;
import com.meldevo.beam.models.ContactItem;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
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

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.config.StackConfig;

public class ContactsAdapterDelegate extends BaseDelegate implements AdapterDelegate<List<Object>>
{
	Context context;
	private LayoutInflater inflater;
	private ContactListCache appState;
	private String unknownContactName;
	private long lastLoggedTime;
	/**
	 * Keyed by contact uid; only key presence is tested, to decide the RCS and CoolVoice badges.
	 */
	final HashMap<String, String> rcsContacts = new HashMap<>();
	final HashMap<String, String> coolVoiceContacts = new HashMap<>();
	/**
	 * True when the config is missing or presence is off; it gates the presence badge.
	 */
	private boolean presenceDisabled;
	private boolean vipEnabled;
	/**
	 * Null until setup runs while logged in; stays empty if not connected or if fetching the list
	 * fails.
	 */
	private ArrayList<String> blockedList;
	public ContactsAdapterDelegate(Activity activity, String deviceName)
	{
		super(deviceName);
		setup(activity);
	}
	/**
	 * Runs from the constructor and again from bindViewHolder as long as appState or blockedList
	 * is null, so a delegate created before login picks up state after it.
	 */
	private void setup(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		unknownContactName = context.getString(R.string.contact_unknown);
		StackConfig config = BeamApp.getOblafenConfig();
		presenceDisabled = !((config != null) && config.presenceEnabled);
		if (BeamApp.isLoggedIn())
		{
			appState = BeamApp.getInstance().getTaskIdHolder();
			blockedList = new ArrayList<>();
			// vipEnabled and the blocked list are only set while connecting or connected;
			// otherwise vipEnabled stays false.
			if (OblafenController.isConnectingOrConnected())
			{
				// An exception while reading the list is printed, leaving whatever was added so
				// far in blockedList.
				try
				{
					String[] blockedContactsArray = OblafenController.getInstance().getRcsMessaging().getBlockedList();
					for (String uid : blockedContactsArray)
					{
						blockedList.add(uid);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				scheduleBlockedRefresh();
				vipEnabled = OblafenController.isRcs4PresenceMode();
			}
		}
	}
	@Override
	public boolean isSectionHeader(@NonNull List<Object> data, int position)
	{
		return data.get(position) instanceof ContactItem;
	}
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent)
	{
		View convertView;
		StackConfig stackConfig = BeamApp.getOblafenConfig();
		if (stackConfig.presenceEnabled)
			convertView = inflater.inflate(R.layout.contacts_row, parent, false);
		else
			convertView = inflater.inflate(R.layout.contacts_row_no_presence, parent, false);
		return new ContactViewHolder(context, convertView);
	}
	@Override
	public void bindViewHolder(@NonNull List<Object> data, int position, @NonNull RecyclerView.ViewHolder holder)
	{
		ContactViewHolder vh = (ContactViewHolder)holder;
		Contact contact = (Contact)data.get(position);
		Log.logToSinks("ContactsScreen: ContactListRowAdapter: getItemView");
		// Retries setup on every bind until login state is available.
		if ((appState == null) || (blockedList == null))
			setup(context);
		if (vh.surfaceView != null)
		{
			// The surface view is optional in the layout, so the card-opening listener is set only
			// when it exists.
			vh.surfaceView.setOnClickListener(new ContactAvatarClickListener(this, contact));
		}
		// Logs the elapsed time once per HomeActivityPager creation timestamp, on the first bind
		// after it changes.
		if (lastLoggedTime != HomeActivityPager.createdAtMillis)
		{
			Log.logToSinks("ContactsScreen: [PERF]: onCreate to getView: ", HomeActivityPager.getElapsedMillis());
			lastLoggedTime = HomeActivityPager.createdAtMillis;
		}
		// Binding the contact first resets the holder's URI cache before bindAvatar reads it.
		vh.bindContact(contact);
		if (BeamApp.getInstance().debugBuild)
		{
			vh.avatar.setOnClickListener(new ContactClickListener(this, contact));
			vh.avatarCircle.setOnClickListener(new ContactTagClickListener(this, contact));
		}
		Log.logToSinks("ContactsScreen: getView: contact.displayName duration=", contact.displayName);
		Buddy buddy = null;
		// Without presence or a connection, bindHolder gets a null buddy, which hides the presence
		// state.
		if (BeamApp.getOblafenConfig().presenceEnabled && OblafenController.isConnectingOrConnected())
		{
			BuddyList buddyList = OblafenController.getInstance().getBuddyList().getBuddyList();
			String contactUri = appState.getUidToUriMap().get(contact.uid);
			buddy = ContactHelper.resolveBuddy( contact, contactUri, buddyList);
			TraceLog.log("GlobalContactsAdapterDelegate", "getItemView", "step1");
			if (buddy != null)
				Log.logToSinks("ContactsScreen: getView: contactUri=", contactUri, ", contact.displayName=", contact.displayName, ", presenceInfo.displayName=", buddy.presenceDisplayName, ", tagline=", buddy.tagLine);
			bindHolder(vh, buddy, contact);
		}
		else
		{
			bindHolder(vh, null, contact);
		}
		Log.logToSinks("ContactsScreen: getItemView: contact.displayName duration=", contact.displayName);
		// Overwrites the name set in bindHolder, prefixing an LTR mark and falling back to the
		// unknown-contact text when neither buddy nor contact yields a name.
		vh.nameText.setText(UiCommons.getLtrMark() + PhoneFormatter.formatPhoneNumber(context, PhoneFormatter.resolveDisplayName(buddy, contact.displayName, unknownContactName)));
		vh.nameText.setCompoundDrawablePadding(0);
		vh.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		TraceLog.log("GlobalContactsAdapterDelegate", "getItemView", "step2");
		if (contact != null)
		{
			if (context.getResources().getBoolean(R.bool.contact_card_display_rcs_icon))
			{
				// An unregistered uid hides the badge and schedules RcsCapabilityCheckTask, which
				// can show it again and register the uid.
				boolean isRcsEnabled = BeamApp.getInstance().isUidRegistered(contact.uid);
				Log.log("GlobalContactsAdapterDelegate", ": getItemView: isRcsEnabled=", isRcsEnabled, ", contact.uid=", contact.uid);
				if (vh.rcsBadge != null)
				{
					if (isRcsEnabled)
					{
						vh.rcsBadge.setVisibility(View.VISIBLE);
					}
					else
					{
						vh.rcsBadge.setVisibility(View.GONE);
						TaskScheduler.schedule(new RcsCapabilityCheckTask(this, contact, vh), 0, 500);
					}
				}
			}
		}
		bindAvatar(contact, buddy, vh);
		// display CAPABILITY BADGE
		TraceLog.log("GlobalContactsAdapterDelegate", "getItemView", "step3");
		// Three independent badge conditions: RCS and CoolVoice come from the uid maps, and
		// presence needs presence enabled plus a buddy of kind 0.
		boolean rcsBadgeEnabled = rcsContacts.containsKey(contact.uid);
		boolean cdrBadgeEnabled = UiCommons.isCoolVoiceEnabled() && coolVoiceContacts.containsKey(contact.uid);
		boolean presenceBadgeEnabled = false;
		if (!presenceDisabled)
		{
			if ((buddy != null) && (buddy.kind == 0))
				presenceBadgeEnabled = true;
		}
		TraceLog.log("GlobalContactsAdapterDelegate", "getItemView", "step4");
		boolean vipContact = false;
		if (buddy != null)
		{
			// By default a contact is VIP when its buddy's presence is active; in VIP mode the
			// permission check below replaces that value.
			vipContact = buddy.isPresenceActive();
		}
		// buddy is non-null here because presenceBadgeEnabled can only be true when it is.
		if (presenceBadgeEnabled && vipEnabled)
		{
			String buddyUri = buddy.getUri();
			vipContact = OblafenController.isBuddyPermitted(buddyUri);
		}
		TraceLog.log("GlobalContactsAdapterDelegate", "getItemView", "step5");
		Log.logToSinks("ContactsScreen: getView: isPresenceContact=", presenceBadgeEnabled, ", isVipContact=", vipContact, ", isRcsEnabled=", rcsBadgeEnabled, ", isCoolVoiceEnabled=", cdrBadgeEnabled);
		// Precedence: VIP markup, then capability icons, then hidden. For example, with both RCS
		// and CoolVoice the combined icon is used, unless the config profile is "beammeto_volte",
		// which picks the VoLTE icon whatever the flags.
		if (presenceBadgeEnabled && vipContact)
		{
			vh.rcsBadge.setImageResource(R.drawable.icon_vip_markup);
			vh.rcsBadge.setVisibility(View.VISIBLE);
		}
		else if (rcsBadgeEnabled || cdrBadgeEnabled)
		{
			int rcsBadgeIcon;
			if ("beammeto_volte".equals(BeamApp.getOblafenConfig().configProfile))
			{
				rcsBadgeIcon = R.drawable.icon_volte_beta;
			}
			else if (rcsBadgeEnabled && cdrBadgeEnabled)
			{
				rcsBadgeIcon = R.drawable.icon_contacts_coolvoice_rcse;
			}
			else if (cdrBadgeEnabled)
			{
				rcsBadgeIcon = R.drawable.icon_contacts_coolvoice;
			}
			else
			{
				rcsBadgeIcon = R.drawable.icon_rcse_contacts;
			}
			// Capability icons are only shown when the resource flag allows the RCS icon;
			// otherwise the badge is hidden.
			if (context.getResources().getBoolean(R.bool.contact_card_display_rcs_icon))
			{
				vh.rcsBadge.setImageResource(rcsBadgeIcon);
				vh.rcsBadge.setVisibility(View.VISIBLE);
			}
			else
			{
				vh.rcsBadge.setVisibility(View.GONE);
			}
		}
		else
		{
			if (presenceDisabled)
				vh.rcsBadge.setVisibility(View.GONE);
			else
				vh.rcsBadge.setVisibility(View.GONE);
		}
		TraceLog.end("GlobalContactsAdapterDelegate", "getItemView");
	}
	/**
	 * Sets the name from the buddy, the contact name or an unknown fallback, formatted against the
	 * current activity. It then shows presence only when presence is enabled and a buddy exists,
	 * and otherwise makes the presence view INVISIBLE so it keeps its space.
	 */
	protected void bindHolder(ContactViewHolder holder, Buddy presenceInfo, Contact contact)
	{
		if (holder.nameText != null)
		{
			String unknown = context == null ? "unKnown" : context.getString(R.string.contact_unknown);
			String contactDisplayName = PhoneFormatter.resolveDisplayName(presenceInfo, contact == null ? null : contact.displayName, unknown);
			Activity activity = ActivityTracker.getCurrentActivity();
			String displayName = PhoneFormatter.formatPhoneNumber(activity, contactDisplayName);
			holder.nameText.setText(displayName);
		}
		if (holder.presenceState != null)
		{
			// if presence is true, try to get the presence of the user.
			if (BeamApp.getOblafenConfig().presenceEnabled && (presenceInfo != null))
				UiCommons.refreshPresenceState(holder.presenceState, presenceInfo);
			else
				//else if presence is false, hide it
				if (holder.presenceState != null)
					holder.presenceState.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Draws any cached avatar right away. On a cache miss it draws with a null wrapper and starts
	 * AvatarLoadTask2 to redraw the same holder later. It also shows the blocked badge when any of
	 * the contact's URIs is blocked.
	 */
	void bindAvatar(Contact contact, Buddy presenceInfo, ContactViewHolder holder)
	{
		if (holder.avatar != null)
		{
			AvatarCache avatarCache = BeamApp.getAvatarCache();
			AvatarWrapper avatarWrapper = null;
			if (avatarCache != null)
				avatarWrapper = avatarCache.getAvatar(contact.uid);
			UiCommons.displayContactRowAvatar(context, contact, avatarWrapper, holder.avatarCircle, holder.avatar, holder.initialsText, holder.initialsArea);
			if (avatarWrapper == null)
			{
				// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
				// executor is used to load several row avatars in parallel.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					new AvatarLoadTask2(this, holder, contact, presenceInfo).execute();
				else
					new AvatarLoadTask2(this, holder, contact, presenceInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		Log.log("GlobalContactsAdapterDelegate", ": setAvatar: holder.block=", holder.blockedBadge);
		if (holder.blockedBadge != null)
		{
			// Contact URIs are read from the content resolver once per bound contact and reused on
			// later avatar binds of the same holder.
			if (holder.blockUris == null)
			{
				holder.blockUris = ContactHelper.getContactUris(context.getContentResolver(), contact);
			}
			boolean isBlock = false;
			if (holder.blockUris != null)
			{
				isBlock = ContactHelper.hasBlockedUri(holder.blockUris);
			}
			Log.log("GlobalContactsAdapterDelegate", ": setAvatar: isBlock=", isBlock, ", holder.uriList=", holder.blockUris);
			holder.blockedBadge.setVisibility(isBlock ? View.VISIBLE : View.GONE);
		}
	}
	/**
	 * Schedules LoadRcsUidMapTask with this delegate through TaskScheduler.
	 */
	private void scheduleBlockedRefresh()
	{
		TaskScheduler.schedule(new LoadRcsUidMapTask(this), 0, 200);
	}
}
