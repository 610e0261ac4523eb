/*
 * Caches the views of one contact row so a recycled row can be refilled without repeated lookups;
 * the adapter stores it in the row's tag. bind records which contact the row now shows.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.views.ChatTextView;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;

class ContactRowHolder {
    public ImageView badgeIcon;
    public ImageView blockedIcon;
    public ImageView avatarIcon;
    public TextView initialsView;
    public RelativeLayout initialsArea;
    public ChatTextView nameView;
    public ImageView avatarCircle;

    /**
     * URIs for the bound contact. bind resets them to null, so a recycled holder never carries the
     * previous contact's URIs.
     */
    ArrayList<Uri> uris;
    Context context;
    Contact contact;

    public ContactRowHolder(Context ctx, View view) {
        context = ctx;
        badgeIcon = (ImageView) view.findViewById(R.id.contact_row_badge_icon);

        blockedIcon = (ImageView) view.findViewById(R.id.contact_avatar_blocked);

        // When this resource flag is set, badgeIcon is replaced by the in-row badge view, so the
        // adapter's badge updates go there instead of to the default view.
        boolean display_rcs_icon_in_contact_row = context.getResources().getBoolean(R.bool.display_rcs_icon_in_contact_row);
        if (display_rcs_icon_in_contact_row)
            badgeIcon = (ImageView) view.findViewById(R.id.contact_row_badge_icon_in_row);

        avatarIcon = (ImageView) view.findViewById(R.id.contact_row_avatar);
        initialsView = (TextView) view.findViewById(R.id.contact_row_initials);
        initialsArea = (RelativeLayout) view.findViewById(R.id.contact_row_initials_area);
        nameView = (ChatTextView) view.findViewById(R.id.contact_row_name);
        avatarCircle = (ImageView) view.findViewById(R.id.contact_row_avatar_circle);
    }

    public void bind(Contact contact) {
        this.contact = contact;
        this.uris = null;
        Log.log(ContactsFragment.TAG, " : HolderItemView:", " updateHolderItemViewData: contact=", contact);
    }
}
