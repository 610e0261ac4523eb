package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

import java.util.List;

/**
 * Rows of contacts (such as the blocked ones): the contact's avatar and name, or the number when
 * the entry has no contact name.
 */
public class ChatHistoryBuddyAdapter extends ArrayAdapter<ContactEntry> {

    private final int layoutRes;
    private final int avatarType;

    public ChatHistoryBuddyAdapter(Context context, int layoutRes, List<ContactEntry> entries, int avatarType) {
        super(context, layoutRes, entries);
        this.layoutRes = layoutRes;
        this.avatarType = avatarType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        ContactEntry entry = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.contact_row_name);
        ImageView avatar = (ImageView) view.findViewById(R.id.contact_row_avatar);
        if (name != null) {
            String text = entry.getContactName();
            if (TextUtils.isEmpty(text)) {
                text = entry.phoneNumberFormatted != null ? entry.phoneNumberFormatted : entry.phoneNumber;
            }
            if (TextUtils.isEmpty(text) && entry.uri != null) {
                text = entry.uri.getUsername();
            }
            name.setText(text);
        }
        if (avatar != null) {
            Bitmap bitmap = entry.getContact() != null
                    ? ActivityTracker.getContactAvatarDefault(entry.getContact(), avatarType) : null;
            if (bitmap != null) {
                avatar.setImageBitmap(bitmap);
            } else {
                avatar.setImageResource(R.drawable.avatar_b_default);
            }
        }
        return view;
    }
}
