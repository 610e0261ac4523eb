/*
 * Holds the views of one call-history row, looked up once when the row is inflated, so each rebind
 * by GlobalCallsAdapterDelegate only sets their content. The fields are package-visible because
 * the delegate, AvatarLoadTask and the RCS tasks read and write them directly.
 */
package com.meldevo.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.views.ChatTextView;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;

final class CallLogViewHolder extends RecyclerView.ViewHolder {
    ImageView callDirectionIcon;
    TextView dateView;
    ChatTextView nameView;
    TextView typeView;
    TextView loadMoreView;
    View mainView;
    View infoView;
    View enrichedLogoView;
    View dateContainer;

    ImageView avatarView;
    ImageView avatarCircleView;

    ImageView blockedIcon;

    TextView initialsView;
    RelativeLayout initialsArea;
    ImageView badgeIcon;

    /**
     * Filled by the delegate's setAvatar with the bound contact's URIs and used there to decide
     * whether the blocked icon shows.
     */
    ArrayList<Uri> uriList;

    public CallLogViewHolder(View v) {
        super(v);

        // findViewById returns null for an id the inflated layout lacks; the delegate checks
        // avatarView, badgeIcon and blockedIcon for null before using them.
        callDirectionIcon = (ImageView) v.findViewById(R.id.call_dir_and_miss);
        dateView = (TextView) v.findViewById(R.id.date);
        nameView = (ChatTextView) v.findViewById(R.id.name);
        typeView = (TextView) v.findViewById(R.id.type);
        loadMoreView = (TextView) v.findViewById(R.id.load_more);
        mainView = v.findViewById(R.id.main);
        infoView = v.findViewById(R.id.info);
        enrichedLogoView = v.findViewById(R.id.enriched_call_logo);
        dateContainer = v.findViewById(R.id.date_container);

        avatarView = (ImageView) v.findViewById(R.id.contact_row_avatar);
        avatarCircleView = (ImageView) v.findViewById(R.id.contact_row_avatar_circle);
        initialsView = (TextView) v.findViewById(R.id.contact_row_initials);
        initialsArea = (RelativeLayout) v.findViewById(R.id.contact_row_initials_area);
        badgeIcon = (ImageView) v.findViewById(R.id.contact_row_badge_icon);
        blockedIcon = (ImageView) v.findViewById(R.id.contact_avatar_blocked);
    }

}
