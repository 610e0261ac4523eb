/*
 * Fills contact-list rows from Contact items for a list adapter divided into sections.
 * getSectionChar gives each contact its section letter. getView inflates a row or reuses one, sets
 * the name and avatar, and picks a single badge. Avatars are looked up in the shared AvatarCache
 * by contact uid, so the default image is worked out once per uid for as long as the cache exists.
 * showPresence decides the row layout and whether presence and SNS icons are drawn. favoriteIds
 * and groupIds, keyed by uid, decide which badge is shown.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.HashMap;

import oblafen.buddylist.Buddy;
import oblafen.config.StackConfig;

public class ContactsAdapter extends AlphaBetaArrayAdapter<Contact> {
    boolean showPresence;
    /**
     * Used as membership sets keyed by contact uid. Only the keys are read, to mark favorites and,
     * when UiCommons.isCoolVoiceEnabled() is true, group members in the badge.
     */
    private HashMap<String, String> favoriteIds = new HashMap<String, String>();
    private HashMap<String, String> groupIds = new HashMap<String, String>();

    protected ContactsAdapter() {
        super(null, 0, null, 0);
    }

    @Override
    public char getSectionChar(Contact contact) {
        // With no config, or with display names turned off, the section letter comes from the raw
        // contact name. Otherwise it comes from PhoneFormatter's buddy display name, which is also
        // given the unknown-contact string.
        StackConfig oblafenConfig = BeamApp.getOblafenConfig();
        String buddyDisplayName = oblafenConfig == null || !oblafenConfig.displayNameEnabled ? contact.displayName : PhoneFormatter.getBuddyDisplayName(ContactHelper.getBuddy(contact), contact.displayName, getContext().getString(R.string.contact_unknown));
        // Null or empty names go under the '@' section instead of failing on charAt(0).
        if (buddyDisplayName == null || buddyDisplayName.length() <= 0) {
            return '@';
        }
        return buddyDisplayName.charAt(0);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A view is inflated only when it is null. A recycled view is reused as it is, so it keeps
        // the layout that matched showPresence when it was first created.
        if (view == null) {
            if (showPresence) {
                view = inflator.inflate(R.layout.contacts_row, null);
            } else {
                view = inflator.inflate(R.layout.contacts_row_no_presence, null);
            }
        }
        Contact contact = getItem(position);
        Buddy presenceInfo = ContactHelper.getBuddy(contact);
        Log.logToSinks("ContactsScreen: contact.displayName=", contact.displayName, ", presenceInfo.displayName=",
                presenceInfo.presenceDisplayName);

        // Presence rows get the shared row refresh and three SNS icons. Each icon follows one
        // snsMask entry, at index 0, 1 or 2.
        if (showPresence) {
            UiCommons.refreshContactRow(null, view, presenceInfo, contact, true);

            // Show/hide SNS Icons
            ImageView img = (ImageView) view.findViewById(R.id.contact_row_f_icon);
            setSnsIconVisibility(presenceInfo.snsMask[0], img);

            img = (ImageView) view.findViewById(R.id.contact_row_g_icon);
            setSnsIconVisibility(presenceInfo.snsMask[1], img);

            img = (ImageView) view.findViewById(R.id.contact_row_t_icon);
            setSnsIconVisibility(presenceInfo.snsMask[2], img);

            TextView presenceText = (TextView) view.findViewById(R.id.contact_row_name);
        }

        // Refresh avatar:
        ImageView contactPic = (ImageView) view.findViewById(R.id.contact_row_avatar);
        TextView contactName = (TextView) view.findViewById(R.id.contact_row_name);

        // The visible name always goes through PhoneFormatter with the buddy, contact.displayName
        // and the unknown-contact string, without the config check that getSectionChar applies.
        String nickName = PhoneFormatter.getBuddyDisplayName(presenceInfo, contact.displayName, getContext().getString(R.string.contact_unknown));

        contactName.setText(UiCommons.getLtrMark() + nickName);
        // Clearing the padding and all compound drawables removes anything a recycled row kept
        // from an earlier bind.
        contactName.setCompoundDrawablePadding(0);
        contactName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Layouts with no avatar view skip this whole block.
        if (contactPic != null) {
            AvatarCache avatarCache = BeamApp.getAvatarCache();
            AvatarWrapper avatar = avatarCache != null ? avatarCache.getAvatar(contact.uid) : null;
            // On a cache miss the wrapper is built and stored, so later binds for the same uid
            // reuse it. With no cache it is built again on every bind.
            if (avatar == null) { // no avatar entry found - first time for a given URI
                avatar = new AvatarWrapper();
                avatar.uri = contact.uid;
                try {
                    // A failure here is only printed; bitmap stays null and the fallback below
                    // applies.
                    avatar.bitmap = ActivityTracker.getContactAvatarDefault(contact, 1);
                } catch (Exception e) {
                    // handled below
                    e.printStackTrace();
                }

                // With no bitmap, sizeBytes holds the fallback drawable resource id, which the
                // display step below passes to setImageResource.
                if (avatar.bitmap == null) {// new
                    // avatar is
                    // not found
                    avatar.sizeBytes = R.drawable.contacts_icon_profile_black; // set
                    // the
                    // default
                    // avatar
                    avatar.order = 5;
                }
                if (avatarCache != null) {
                    avatarCache.storeAvatar(avatar);
                }
            }

            // A wrapper that reaches this point holds either a bitmap or, failing that, a resource
            // id in sizeBytes.
            if (avatar.bitmap == null) {
                contactPic.setImageResource(avatar.sizeBytes);
            } else {
                contactPic.setImageBitmap(avatar.bitmap);
            }
        }

        ImageView badgeIcon = (ImageView) view.findViewById(R.id.contact_row_badge_icon);
        // Badge order: a VIP marker for a row without presence whose buddy kind is 0, then the
        // favorite or group icons, then the presence arrow, otherwise hidden. For example, a
        // favorite that is not in the group, under any other network mode, gets
        // icon_rcse_contacts.
        boolean isFavorite = favoriteIds.containsKey(contact.uid);
        boolean isCoolVoice = UiCommons.isCoolVoiceEnabled() && groupIds.containsKey(contact.uid);
        if (!showPresence && presenceInfo != null && presenceInfo.kind == 0) {
            badgeIcon.setImageResource(R.drawable.icon_vip_markup);
            badgeIcon.setVisibility(View.VISIBLE);
            badgeIcon.setPadding(0, 0, 20, 0);
        } else if (isFavorite || isCoolVoice) {

            int resourceId;
            // The network mode check comes before the favorite and group combinations, so in that
            // mode every marked contact gets the same icon.
            if ("beammeto_volte".equals(BeamApp.getOblafenConfig().networkMode)) {
                resourceId = R.drawable.icon_volte_beta;
            } else if (isFavorite && isCoolVoice) {
                resourceId = R.drawable.icon_contacts_coolvoice_rcse;
            } else if (isCoolVoice) {
                resourceId = R.drawable.icon_contacts_coolvoice;
            } else {
                resourceId = R.drawable.icon_rcse_contacts;
            }
            badgeIcon.setImageResource(resourceId);
            badgeIcon.setVisibility(View.VISIBLE);
            badgeIcon.setPadding(0, 0, 20, 0);
        } else if (showPresence) {
            badgeIcon.setImageResource(R.drawable.contacts_row_arrow_down);
            badgeIcon.setVisibility(View.VISIBLE);
            badgeIcon.setPadding(0, 0, 20, 0);
        } else {
            badgeIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Shows the icon only when the value is 2 and hides it for any other value. A null view is
     * skipped.
     */
    public static void setSnsIconVisibility(int value, ImageView img) {

        if (img != null) {
            if (value == 2) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }
        }
    }
}
