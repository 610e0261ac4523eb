/*
 * Caches the views of one contact row for getRowView and AvatarLoadTask4. avatarState records
 * which avatar presentation showAvatar last chose.
 */
package com.meldevo.beam.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ContactRowViewHolder {
    ImageView avatar;
    TextView name;
    TextView phone;
    TextView message;

    TextView initials;
    RelativeLayout initialsArea;
    View divider;
    ImageView avatarCircle;
    public int avatarState;
}
