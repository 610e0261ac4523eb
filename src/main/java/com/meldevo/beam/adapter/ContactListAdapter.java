/*
 * Feeds a sectioned, pinned-header contact list. Each row shows a contact's name, initials,
 * formatted phone number and the name of the ringtone or IM tone set for that contact. Sections
 * come from two structures that share an index: sectionNames gives each section's title, and
 * sectionContacts gives that section's contacts. getRowView fetches the entry through getContact
 * and reads the stored tone from RingtoneDatabase. It turns the tone into a display name through
 * customRingtones and then starts an AvatarLoadTask4 to fill the avatar asynchronously.
 */
package com.meldevo.beam.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.database.RingtoneDatabase;
import com.meldevo.beam.PinnedHeaderListView.SectionedListAdapter;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactListAdapter extends SectionedListAdapter {

    private final ArrayList<String> sectionNames;
    /**
     * Keyed by section index. A section with no list here counts as empty.
     */
    private final SparseArray<List<ContactEntry>> sectionContacts;
    /**
     * Maps stored tone values to display names. The key RINGTONE_SELECTED_KEY_DEFAULT supplies the
     * text shown when a contact has no custom tone.
     */
    private final HashMap<String, String> customRingtones;
    /**
     * True reads the IM tone from RingtoneDatabase; false reads the ringtone.
     */
    private final boolean showCustomRingtone;

    /**
     * The title is the section name returned by getCachedRowCount, or null when no names are set.
     */
    @Override
    public Object getSectionTitle(int section) {
        return getCachedRowCount(section);
    }

    /**
     * May return null for a missing section or out-of-range position; see getContact.
     */
    @Override
    public Object getRow(int section, int position) {
        return getContact(section, position);
    }

    public ContactListAdapter(Activity context, int resource, List<ContactEntry> objects, ArrayList<String> sectionNames,
                              SparseArray<List<ContactEntry>> sectionContacts, HashMap<String, String> customRingtones, boolean showCustomRingtoneIm) {
        super(context, resource, objects);

        this.sectionNames = sectionNames;
        this.sectionContacts = sectionContacts;
        this.customRingtones = customRingtones;
        this.showCustomRingtone = showCustomRingtoneIm;
    }

    @Override
    public View getRowView(int section, int position, View convertView, ViewGroup parent) {
        ContactRowViewHolder holder;
        View row = convertView;

        // A new row has its views looked up once and kept in a holder in the row tag. avatarState
        // starts at 0, a value that none of showAvatar's branches sets.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.ringtone_custom_row, null);

            holder = new ContactRowViewHolder();
            holder.avatar = (ImageView) row.findViewById(R.id.ringtone_row_avatar);
            holder.name = (TextView) row.findViewById(R.id.ringtone_row_name);
            holder.phone = (TextView) row.findViewById(R.id.ringtone_row_phone);
            holder.message   = (TextView) row.findViewById(R.id.ringtone_row_message);
            holder.initials = (TextView) row.findViewById(R.id.ringtone_row_initials);
            holder.initialsArea = (RelativeLayout) row.findViewById(R.id.ringtone_row_initials_area);
            holder.avatarCircle = row.findViewById(R.id.chat_ringtone_row_avatar_circle);
            holder.divider = row.findViewById(R.id.chat_ringtone_row_divider);
            holder.avatarState = 0;
            row.setTag(holder);
        } else {
            holder = (ContactRowViewHolder) row.getTag();
        }

        // Typeface and size are applied on every bind, so a recycled row always ends up with
        // normal 13sp text.
        holder.phone.setTypeface(null, Typeface.NORMAL);
        holder.phone.setTextSize(13f);

        holder.message.setTypeface(null, Typeface.NORMAL);
        holder.message.setTextSize(13f);
        ContactEntry entry = getContact(section, position);

        // A fresh drawable is loaded on each bind and tinted with a colour from the contact name.
        // SRC_ATOP keeps the circle's shape and replaces only its colour.
        Drawable avatarDrawable =  getContext().getResources().getDrawable(R.drawable.avatar_circle);
        avatarDrawable.setColorFilter(UiCommons.getContactCircleColor(entry.getContactName(), getContext()), PorterDuff.Mode.SRC_ATOP);
        holder.avatarCircle.setImageDrawable(avatarDrawable);
        holder.initials.setTextColor(UiCommons.getAvatarTextColor(getContext()));
        holder.name.setText(entry.getContactName());
        // The initials text comes from a Contact read through the current activity's content
        // resolver by contact id, not from the entry's own name.
        Contact contact = ContactHelper.getContactById(ActivityTracker.getCurrentActivity().getContentResolver(), entry.getContactId());
        String newName = UiCommons.getContactDisplayName(contact);
        holder.initials.setText(newName);

        String customRingtone = null;

        if(showCustomRingtone) {
            customRingtone = RingtoneDatabase.getInstance().getIm(entry.uri.getKey());
        } else {
            customRingtone = RingtoneDatabase.getInstance().getRingtone(entry.uri.getKey());
        }

        Log.log("RingtoneAdapter: getItemView: customRingtone=" + customRingtone + " name="  + customRingtones.get(customRingtone));
        // A stored tone shows its display name, or the raw stored value when customRingtones has
        // no name for it. With no stored tone, the default label is shown.
        holder.message.setText(customRingtone != null ? resolveRingtoneName(customRingtone) : customRingtones.get("RINGTONE_SELECTED_KEY_DEFAULT"));

        // Example: phoneType "Mobile" gives the prefix "Mobile: "; an empty or null type gives no
        // prefix.
        String type = TextUtils.isEmpty(entry.phoneType) ? "" : entry.phoneType + ": ";

        // The formatted number is computed once and kept on the entry, so later binds reuse it.
        if(entry.phoneNumberFormatted == null) {
            entry.phoneNumberFormatted = PhoneFormatter.formatUsNumber(entry.phoneNumber);
        }

        holder.phone.setText(type + entry.phoneNumberFormatted);

        // The last row of a section hides its divider. With 3 rows, position 2 hides it and
        // positions 0 and 1 show it. Both branches are needed because recycled rows keep the
        // previous setting.
        if(position == computeRowCount(section) - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // On Honeycomb and later, plain execute() runs tasks one at a time. The thread pool
        // executor is named instead so the avatars of several rows can load in parallel.
        if (holder.avatar != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                new AvatarLoadTask4(this, holder, entry).execute();
            }
            else {
                new AvatarLoadTask4(this, holder, entry).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        if (entry.uri != null) {
            Log.log("ContactListRowAdapter: getView: entry = ", entry);
        }
        // This holds only when entry.contact is null and the entry has a uid. In that case a
        // minimal Contact is built from the entry's uid, id and name and attached to the entry.
        if ((entry.contact != null || entry.getContactUid() != null) && entry.contact == null) {
            Contact con = new Contact();
            con.uid = entry.getContactUid();
            con.contactId = entry.getContactId();
            con.displayName = entry.getContactName();
            entry.contact = con;
        }

        return row;
    }

    /**
     * Falls back to the stored value itself when customRingtones maps no name for it.
     */
    private String resolveRingtoneName(String customRingtone) {

        String name = customRingtones.get(customRingtone);
        return name != null ? name : customRingtone;
    }

    /**
     * Returns the section's name, or null when sectionNames is null or empty. For a non-empty
     * list, the index must lie within it.
     */
    public String getCachedRowCount(int section) {
        if ((sectionNames != null) && (sectionNames.size() > 0)) {
            return sectionNames.get(section);
        } else {
            return null;
        }
    }

    /**
     * Returns null, rather than throwing, for a section without a list or a position outside 0 to
     * size-1.
     */
    public ContactEntry getContact(int section, int position) {
        List<ContactEntry> sectionContactList = sectionContacts.get(section);
        Log.log("ContactsScreen: ContactListRowAdapter: getItem: section =", section, " position =", position, " sectionContactList.size() = ", sectionContacts.size());
        ContactEntry item = null;
        if (sectionContactList != null) {
            if (position >= 0 && position < sectionContactList.size()) {
                item = sectionContactList.get(position);
            }
        }
        return item;
    }

    @Override
    public int computeSectionCount() {
        return sectionNames.size();
    }

    @Override
    public int computeRowCount(int section) {
        // A section without a list reports 0 rows, which also keeps the divider check in
        // getRowView from matching any position.
        List<ContactEntry> groupList = sectionContacts.get(section);
        int count = groupList == null ? 0 : groupList.size();
        Log.log("ContactsScreen: ContactListRowAdapter: getCountForSection: section =", section, " count =", count);
        return count;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getRowId(int section, int position) {
        return 0;
    }


    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent) {

        View v = convertView;

        // A header view is inflated only when none is passed in for reuse. Its title is the
        // section name from getCachedRowCount.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.contact_picker_row_header, null);
        }

        TextView title = v.findViewById(R.id.title);
        title.setText(getCachedRowCount(section));
        return v;
    }
}
