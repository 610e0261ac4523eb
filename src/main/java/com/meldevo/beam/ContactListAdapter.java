/*
 * Feeds a sectioned, pinned-header contact list: the section names, and a SparseArray holding the
 * contacts for each section index, supply the counts, headers and rows. getItemView inflates or
 * recycles a row with a ContactRowHolder kept in the view tag, then fills in the name, click
 * handlers, presence, avatar and a badge. refreshState loads the presence flag, the uid-to-URI
 * cache and the blocked list at construction, and again whenever the cache or the list is still
 * null. The badge reads the RCS and cool voice maps that RcsMapLoadTask fills on the owning
 * fragment.
 */
package com.meldevo.beam;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.beam.PinnedHeaderListView.PinnedHeaderListView;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.ContactListCache;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.config.StackConfig;

class ContactListAdapter extends PinnedHeaderListView.PinnedHeaderAdapter {
    /**
     * Fragment that supplies the avatars, the RCS maps and the bulk mode flag read while rows are
     * bound.
     */
    final ContactsFragment owner;

    final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<String> sectionNames;
    /**
     * Contacts per section, keyed by the same index used for sectionNames; a missing key counts as
     * an empty section.
     */
    private final SparseArray<List<Contact>> sectionContacts;
    private final String unknownLabel;
    private ContactListCache presenceCache;
    /**
     * Filled by refreshState and null until the app is logged in, which makes getItemView retry
     * refreshState.
     */
    private ArrayList<String> blockedList;
    private boolean presenceEnabled;
    /**
     * HomeActivityPager creation time for which the creation-to-row delay was last logged, so the
     * delay is logged once per creation.
     */
    private long lastRenderTime;

    public ContactListAdapter(ContactsFragment contactsFragment, Context context, int resource, SparseArray<List<Contact>> sectionContacts, ArrayList<String> sectionNames, ArrayList<Contact> unknownLabelValues) {
        super(context, resource, unknownLabelValues);
        owner = contactsFragment;
        this.context = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sectionNames = sectionNames;
        this.sectionContacts = sectionContacts;
        unknownLabel = contactsFragment.getString(R.string.contact_unknown);

        refreshState();
    }

    /**
     * Each call replaces the blocked list with a fresh one and rereads the presence flag.
     */
    private void refreshState() {
        StackConfig stackConfig = BeamApp.getOblafenConfig();
        // True when there is no stack config or the config reports no presence support. For
        // example, a config with presenceSupported true gives false, which is the only case where
        // getItemView can mark presence contacts.
        presenceEnabled = stackConfig == null || !stackConfig.presenceSupported;

        if (BeamApp.isLoggedIn()) {
            presenceCache = BeamApp.getInstance().getTaskIdHolder();
            blockedList = new ArrayList<>();

            // Blocked URIs are copied only while the stack is connecting or connected; a failure
            // partway leaves the URIs already added.
            if (OblafenController.isConnectingOrConnected()) {
                try {
                    for (String blockedUri : OblafenController.getInstance().getRcsMessaging().getBlockedList()) {
                        blockedList.add(blockedUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View getItemView(int section, int position, View v, ViewGroup parent) {
        View result = v;
        try {
            TraceLog.begin(ContactsFragment.TAG, "getItemView");
            Log.log(ContactsFragment.TAG, ": getItemView");

            // Covers an adapter built while logged out: the state is loaded on the first row drawn
            // after login.
            if (presenceCache == null || blockedList == null) {
                refreshState();
            }

            long renderTime = HomeActivityPager.createdAtMillis;
            // For example, after a new pager creation the first row drawn logs the elapsed time,
            // and later rows skip it until the next creation.
            if (lastRenderTime != renderTime) {
                Log.log(ContactsFragment.TAG, ": getItemView: [PERF]: onCreate to getView: ", HomeActivityPager.getElapsedMillis());
                lastRenderTime = renderTime;
            }
            final Contact contact = getContact(section, position);

            Log.log(ContactsFragment.TAG, ": getItemView: v == null");
            ContactRowHolder holder = null;
            // A new row gets the layout with or without presence views according to the current
            // config. A recycled row keeps the layout it was inflated with, and its holder is read
            // back from the tag.
            if (v == null) {
                boolean presenceCategoryPresent = BeamApp.getOblafenConfig() != null && BeamApp.getOblafenConfig().presenceSupported;

                if (presenceCategoryPresent) {
                    result = inflater.inflate(R.layout.contacts_row, null);
                } else {
                    result = inflater.inflate(R.layout.contacts_row_no_presence, null);
                }

                holder = new ContactRowHolder(owner.getActivity(), result);
                result.setTag(holder);

            } else {
                result = v;
                Log.log(ContactsFragment.TAG, ": getItemView: bitmap != null , contact.displayName =", contact.displayName);

                holder = (ContactRowHolder) result.getTag();
            }

            holder.bind(contact);
            // Both avatar views get fresh listeners bound to this row's contact: the icon opens
            // the contact action without a phone number, and the circle opens it with one.
            if (BeamApp.getInstance().clickable) {
                holder.avatarIcon.setOnClickListener(new ContactRowClickListener(this, contact));
                holder.avatarCircle.setOnClickListener(new ContactInfoClickListener(this, contact));
            }
            Log.log(ContactsFragment.TAG, ": getItemView: contact.displayName duration=", contact.displayName);

            Buddy buddy = null;

            // get presence info
            if (BeamApp.getOblafenConfig() != null && BeamApp.getOblafenConfig().presenceSupported && OblafenController.isConnectingOrConnected()) {
                BuddyList list = OblafenController.getInstance().getPresenceManager().getBuddyList();
                // The contact's uid is mapped to a URI through the presence cache before the buddy
                // is looked up in the buddy list.
                String contactUri = presenceCache.getUidToUriMap().get(contact.uid);

                buddy = ContactHelper.resolveBuddy(contact, contactUri, list);

                TraceLog.step(ContactsFragment.TAG, ": getItemView", "step1");
                if (buddy != null) {
                    Log.log(ContactsFragment.TAG, ": getItemView: contactUri=", contactUri, ", contact.displayName=", contact.displayName, ", presenceInfo.displayName=", buddy.presenceDisplayName, ", tagline=", buddy.tagLine);
                }

                UiCommons.refreshContactRow(null, result, buddy, contact, true);

                UiCommons.refreshPresenceStateForRow(result, buddy);
            }

            Log.log(ContactsFragment.TAG, ": getItemView: contact.displayName duration=", contact.displayName);

            // The name comes from PhoneFormatter, given the buddy, the contact's name and the
            // unknown label, and is prefixed with the LTR mark; any drawables left on a recycled
            // row are cleared.
            holder.nameView.setText(UiCommons.getLtrMark()+ActivityTracker.getRichText(this.context, PhoneFormatter.getDisplayName(buddy, contact.displayName, unknownLabel)));
            holder.nameView.setCompoundDrawablePadding(0);
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            TraceLog.step(ContactsFragment.TAG, "getItemView", "step2");

            // The fragment receives the holder so the avatar can be drawn into this row.
            owner.setAvatar(contact, buddy, holder);

            TraceLog.step(ContactsFragment.TAG, "getItemView", "step3");

            boolean isRcsEnabled;
            boolean isCoolVoiceEnabled;

            // pendingContacts is keyed by contact id or by uid depending on bulkMode, matching how
            // RcsMapLoadTask fills it.
            if (owner.bulkMode) {

                isRcsEnabled = owner.pendingContacts != null && owner.pendingContacts.containsKey(contact.contactId);
            } else {
                isRcsEnabled = owner.pendingContacts != null && owner.pendingContacts.containsKey(contact.uid);
            }
            // The cool voice badge needs both the global setting and the uid in contactIdMap,
            // which RcsMapLoadTask fills with cool voice uids.
            isCoolVoiceEnabled = UiCommons.isCoolVoiceEnabled() && owner.contactIdMap.containsKey(contact.uid);

            boolean isPresenceContact = false;
            boolean isVipContact = false;
            // A presence contact needs presenceEnabled to be false and a buddy of kind 0.
            if (!presenceEnabled && buddy != null && buddy.kind == 0) {
                isPresenceContact = true;
            }

            TraceLog.step(ContactsFragment.TAG, "getItemView", "step4");
            // VIP defaults to the buddy's active presence. For a presence contact while the
            // fragment has RCS on, the permitted-buddy check on its URI decides instead.
            isVipContact = buddy != null && buddy.isPresenceActive();
            if (isPresenceContact && owner.rcsEnabled) {
                isVipContact = OblafenController.isBuddyPermitted(buddy.getUri());
            }

            TraceLog.step(ContactsFragment.TAG, "getItemView", "step5");

            Log.log(ContactsFragment.TAG, ": getView: isPresenceContact=", isPresenceContact, ", isVipContact=", isVipContact, ", isRcsEnabled=", isRcsEnabled, ", isCoolVoiceEnabled=", isCoolVoiceEnabled);
            // The VIP markup wins over the RCS icon, and the RCS icon shows only when the resource
            // flag allows it; otherwise the badge is hidden. For example, an RCS contact that is
            // also a VIP presence contact shows only the VIP markup.
            if (isPresenceContact && isVipContact) {
                holder.badgeIcon.setImageResource(R.drawable.icon_vip_markup);
                holder.badgeIcon.setVisibility(View.VISIBLE);
            } else if (isRcsEnabled || isCoolVoiceEnabled) {

                boolean display_rcs_icon_in_contact_card = context.getResources().getBoolean(R.bool.contact_card_display_rcs_icon);
                if (display_rcs_icon_in_contact_card) {
                    holder.badgeIcon.setImageResource(R.drawable.icon_rcse_contacts);
                    holder.badgeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeIcon.setVisibility(View.GONE);
                }
            } else if (presenceEnabled) {
                holder.badgeIcon.setVisibility(View.GONE);
            } else {
                holder.badgeIcon.setVisibility(View.GONE);
            }

            TraceLog.end(ContactsFragment.TAG, "getItemView");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        TraceLog.end(ContactsFragment.TAG, "getItemView");
        // On any failure the row as far as it was built is returned (the incoming view when it was
        // recycled), null only when the failure came before a fresh row was inflated.
        return result;
    }

    @Override
    public int getSectionCount() {
        // No section names means zero sections, even if sectionContacts has entries.
        if (sectionNames != null)
            return sectionNames.size();
        else
            return 0;
    }

    @Override
    public int getCountForSection(int section) {
        List<Contact> list = sectionContacts.get(section);

        return list == null ? 0 : list.size();
    }

    @Override
    public Object getSection(int section) {
        return getSectionName(section);
    }

    @Override
    public Object getSubItem(int section, int position) {
        return getContact(section, position);
    }

    @Override
    public long getSubItemId(int section, int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        // Header views are recycled; only the title text is set each time.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contacts_row_header, null);

        }

        TextView tv_title = (TextView) convertView.findViewById(R.id.title);
        tv_title.setText(getSectionName(section));

        return convertView;
    }

    public String getSectionName(int index) {
        // Returns null when there are no names at all; an index past the end of a non-empty list
        // throws.
        if (sectionNames != null && sectionNames.size() > 0)
            return sectionNames.get(index);
        return null;
    }

    /**
     * Returns null for a missing section or a position outside 0 to size minus 1. For example,
     * position 5 in a section of 5 contacts gives null.
     */
    public Contact getContact(int section, int position) {
        List<Contact> sectionContactList = sectionContacts.get(section);
        Log.log(ContactsFragment.TAG, ": ContactListRowAdapter: getItem: section =", section, " position =", position, " sectionContactList.size() = ", sectionContacts.size());

        if (sectionContactList != null) {
            if (position >= 0 && position < sectionContactList.size()) {
                return sectionContactList.get(position);
            }
        } else {
            return null;
        }
        return null;
    }
}
