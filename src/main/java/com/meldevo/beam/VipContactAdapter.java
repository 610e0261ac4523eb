/*
 * Adapter for the VIP list, built anew by UpdateListRunnable on each refresh. The constructor
 * fixes two things for its lifetime: the presence-enabled flag, read from the app config, and a
 * snapshot of the blocked list. getView chooses the row layout from that flag and fills in the
 * name, the blocked marking, and either the avatar or the initials. It also tints a colored circle
 * and picks a badge. The badge depends on whether the contact id is a key in presenceMap or
 * privacyMap. getSectionChar gives the base adapter an index letter for each entry. Avatar
 * wrappers go into the app-wide avatar cache keyed by contact uid, so later rows skip the lookup.
 */
package com.meldevo.beam;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.AlphaBetaArrayAdapter;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.buddylist.Buddy;
import oblafen.config.StackConfig;

/**
 * Arrayadapter of vip contact list
 *
 */
class VipContactAdapter extends AlphaBetaArrayAdapter<VipEntry> {

	/* ---- Fields ---- */

    private final HashMap<String, String> presenceMap;

    /**
     * Keys are contact ids; a match, together with the CoolVoice flag, marks a row with the beta
     * badge.
     */
    private final HashMap<String, String> privacyMap;

    /**
     * Snapshot taken once at construction; a contact blocked afterwards is shown as blocked only
     * after the next refresh builds a new adapter.
     */
    private final ArrayList<String> blockedList;

    /**
     * Set once from config. It picks the row layout and the badge branch, so recycled rows always
     * come from the matching layout.
     */
    boolean noPresence;

    public VipContactAdapter(final Context context, final int textViewResourceId, final ArrayList<VipEntry> objects,
            final int viewWidth,
            final HashMap<String, String> presenceMap,
            final HashMap<String, String> privacyMap) {
        super(context, textViewResourceId, objects, viewWidth);
        final String TAG = VipContactsFragment.TAG;
        Log.log(TAG, ": VIPContactAdapter");

        final StackConfig config = BeamApp.getOblafenConfig();
        this.noPresence = !config.presenceEnabled;
        this.presenceMap = presenceMap;
        this.privacyMap = privacyMap;

        // Grab the blocked list so we can compare and display to the user
        blockedList = new ArrayList<String>();

        // If getBlockedList throws or returns null, the exception is caught and the list keeps
        // whatever was added so far, possibly nothing.
        try {
            final String[] blockList = OblafenController.getInstance().getRcsMessaging().getBlockedList();
            for (final String string : blockList) {
                blockedList.add(string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first character of the name shown for the row, or '@' when that name is null or
     * empty. Example: "Anna" gives 'A'. With presence enabled, the buddy display name is
     * preferred, with a localized "unknown" fallback.
     */
    @Override
    public char getSectionChar(final VipEntry vipEntry) {
        Log.log(VipContactsFragment.TAG, ": getCharFromObject");
        String displayNameCharSource = null;
        final StackConfig config = BeamApp.getOblafenConfig();
        if (null != config && config.presenceEnabled) {
            displayNameCharSource = PhoneFormatter.getBuddyDisplayName(ContactHelper.getBuddyForContact(vipEntry.contact),
                    vipEntry.contact.displayName, getContext().getString(R.string.contact_unknown));
        } else {
            displayNameCharSource = vipEntry.contact.displayName;
        }
        final char indexChar = (displayNameCharSource != null && displayNameCharSource.length() > 0 ? displayNameCharSource.charAt(0)
                : '@');
        return indexChar;
    }

    @Override
    public View getView(int objectIndex, View contactView, final ViewGroup parent) {
        // Show the contact for the row entity in buddyList
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is. Only a fresh row is inflated, from the layout noPresence
        // selects.
        if (contactView == null) {
            if (!noPresence) {
                contactView = inflater.inflate(R.layout.contacts_row, null);
            } else {
                contactView = inflater.inflate(R.layout.contacts_row_no_presence, null);
            }
        }

        final VipEntry vipEntry = getItem(objectIndex);
        final Buddy entityBuddy = ContactHelper.getBuddyForContact(vipEntry.contact);
        Log.logToSinks(VipContactsFragment.TAG, ": contact.displayName=", vipEntry.contact.displayName,
                ", presenceInfo.displayName=", entityBuddy.presenceDisplayName);
        if (!noPresence) {
            UiCommons.refreshContactRow(null, contactView, entityBuddy, vipEntry.contact, true);

            // Indicate services available
            setIconVisibility(entityBuddy.snsMask[0], (ImageView) contactView.findViewById(R.id.contact_row_f_icon));
            setIconVisibility(entityBuddy.snsMask[1], (ImageView) contactView.findViewById(R.id.contact_row_g_icon));
            setIconVisibility(entityBuddy.snsMask[2], (ImageView) contactView.findViewById(R.id.contact_row_t_icon));
            final TextView service_and_device_text = (TextView) contactView.findViewById(R.id.contact_row_name);
        }

        final ImageView imageView = (ImageView) contactView.findViewById(R.id.contact_row_avatar);
        final TextView textView = (TextView) contactView.findViewById(R.id.contact_row_name);
        final ImageView avatarCircleView = (ImageView) contactView.findViewById(R.id.contact_row_avatar_circle);
        final TextView avatarInitialsTextView = (TextView) contactView.findViewById(R.id.contact_row_initials);
        textView.setText(PhoneFormatter.getBuddyDisplayName(entityBuddy, vipEntry.contact.displayName,
                getContext().getString(R.string.contact_unknown)));
        // Compound drawables - clean
        textView.setCompoundDrawablePadding(0);
        // Clears any compound drawable a recycled row carried from its previous contact before the
        // blocked check runs.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Check if blocked
        UiCommons.isBlockedContact(getContext(), blockedList, textView, vipEntry.contact);

        // Avatar
        if (imageView != null) {
            final AvatarCache cache = BeamApp.getAvatarCache();
            AvatarWrapper avatarWrapper = (null == cache ? null : cache.get(vipEntry.contact.uid));
            // On a cache miss, a placeholder wrapper with the contact uid is created first. If the
            // ActivityTracker lookup throws, that placeholder is what gets cached.
            if (null == avatarWrapper) { // avatar not found
                avatarWrapper = new AvatarWrapper();
                avatarWrapper.uri = vipEntry.contact.uid;
                try {
                    avatarWrapper = ActivityTracker.getBuddyAvatarWrapper(vipEntry.contact, entityBuddy,
                            0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A wrapper without a bitmap gets the default avatar resource and type 5 before
                // caching, so later rows reuse that choice.
                if (null == avatarWrapper.bitmap) { // no avatar image
                    avatarWrapper.defaultResId = R.drawable.avatar_b_default;
                    avatarWrapper.type = 5;
                }
                if (null != cache) {
                    cache.put(avatarWrapper);
                }
            }

            // Check if user has set avatar
            if (null == avatarWrapper.bitmap) {
                // generate initials text
                final String initials = UiCommons.getContactDisplayName(vipEntry.contact);
                // With no initials, the default avatar image is shown; otherwise the initials text
                // replaces the image.
                if (TextUtils.isEmpty(initials)) {
                    // use default avatar
                    imageView.setImageResource(avatarWrapper.defaultResId);
                    imageView.setVisibility(View.VISIBLE);
                } else { // show a place holder with initials
                    avatarInitialsTextView.setText(initials);
                    // INVISIBLE rather than GONE keeps the image's space in the layout, so the
                    // initials and circle stay aligned.
                    imageView.setVisibility(View.INVISIBLE);
                    avatarInitialsTextView.setVisibility(View.VISIBLE);
                }
            } else {
                // use uploaded avatar
                avatarInitialsTextView.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(avatarWrapper.bitmap);

            }
        }

        // Color avatar circle behind the initials
        final Drawable defaultCircle = getContext().getResources().getDrawable(R.drawable.avatar_circle);
        // The tint color comes from the contact's display name. SRC_ATOP colors only the
        // drawable's opaque pixels, keeping the circle's shape.
        defaultCircle.setColorFilter(
                UiCommons.getContactCircleColor(vipEntry.contact.displayName, getContext()),
                PorterDuff.Mode.SRC_ATOP);
        // Now display it
        avatarCircleView.setImageDrawable(defaultCircle);
        // Avatar text color
        avatarInitialsTextView.setTextColor(UiCommons.getAvatarTextColor(getContext()));

        // icon decoration feature - indicate user with presence/sns capabilities
        final ImageView serviceIconImageView = (ImageView) contactView.findViewById(R.id.contact_row_badge_icon);

        // Indicate user with service_presence and/or SNS services
        final boolean isRcs = presenceMap.containsKey(vipEntry.contact.contactId);
        // A beta badge needs both the global CoolVoice switch and an entry in privacyMap for this
        // contact id.
        final boolean isBeta = UiCommons.isCoolVoiceEnabled() && privacyMap.containsKey(vipEntry.contact.contactId);
        // With presence on and a buddy of kind 0, the badge is set visible and then GONE, so it
        // ends up hidden.
        if (!noPresence && null != entityBuddy && entityBuddy.kind == 0) {
            serviceIconImageView.setVisibility(View.VISIBLE);
            serviceIconImageView.setImageResource(R.drawable.icon_vip_markup);
            serviceIconImageView.setVisibility(View.GONE);
        } else if (!isRcs && !isBeta) {
            if (noPresence) {
                serviceIconImageView.setImageResource(R.drawable.contacts_row_arrow_down);
                serviceIconImageView.setVisibility(View.VISIBLE);
                // the arrow touches the right boundary
                serviceIconImageView.setPadding(0, 0, 20, 0);
            } else {
                serviceIconImageView.setVisibility(View.GONE);
            }
        } else { // RCS enabled buddies, display proper little RCS icon here as appropriate
            int rcsIconToUse;
            // The brand check comes first and overrides the other choices. Example: isRcs true and
            // isBeta false on any other brand gives icon_rcse_contacts.
            if ("beammeto_volte".equals(BeamApp.getOblafenConfig().brandId)) {
                rcsIconToUse = R.drawable.icon_volte_beta;
            } else if (isRcs && isBeta) {
                rcsIconToUse = R.drawable.icon_contacts_coolvoice_rcse;
            } else if (isBeta) {
                rcsIconToUse = R.drawable.icon_contacts_coolvoice;
            } else {
                rcsIconToUse = R.drawable.icon_rcse_contacts;
            }
            serviceIconImageView.setImageResource(rcsIconToUse);
            // the icon touches the right boundary
            serviceIconImageView.setPadding(0, 0, 20, 0);
            // set visible
            serviceIconImageView.setVisibility(View.VISIBLE);
        }

        return contactView;
    }

    // Shows the icon only when the mask value is 2
    public void setIconVisibility(final int privacyMask, final ImageView imageView) {
        // A layout without this icon gives null, which is ignored.
        if (imageView != null) {
            if (privacyMask == 2) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }
}
