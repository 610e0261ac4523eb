/*
 * Holds the views of one history row. They are looked up once by id when the row is inflated, and
 * the holder is then kept as the row's tag for reuse. The initials text colour is set here, once
 * per inflated row.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.technologyservices.cme.R;

class HistoryRowHolder
{
    public ImageView avatar;
    public TextView initials;
    public ImageView avatarCircle;
    public TextView date;
    public TextView message;
    public TextView name;
    public TextView unreadBadge;
    public TextView fileView;

    HistoryRowHolder(Context context, View view)
    {
        avatar = (ImageView) view.findViewById(R.id.contact_row_avatar);
        initials = (TextView) view.findViewById(R.id.contact_row_initials);
        initials.setTextColor(UiCommons.getAvatarTextColor(context));
        avatarCircle = (ImageView) view.findViewById(R.id.contact_row_avatar_circle);
        date = (TextView) view.findViewById(R.id.history_row_date);
        message = (TextView) view.findViewById(R.id.history_row_message);
        name = (TextView) view.findViewById(R.id.history_row_name);
        unreadBadge = (TextView) view.findViewById(R.id.history_row_unread_badge);
        // fileView is stored without a check here, and HistoryRowAdapter checks it for null before
        // each use.
        fileView = (TextView) view.findViewById(R.id.history_row_group_file_view);
    }
}
