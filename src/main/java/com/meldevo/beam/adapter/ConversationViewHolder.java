/*
 * Holds the child views of one conversation list row so the adapter can bind data without repeated
 * lookups. Every lookup happens once in the constructor, by resource id. The views are exposed as
 * fields for the binding code to fill in.
 */
package com.meldevo.beam.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;

class ConversationViewHolder extends RecyclerView.ViewHolder {

  ConversationViewHolder( View itemView ) {
    super( itemView );
    // findViewById returns null when the inflated layout has no view with that id, so any of these
    // fields can be null for a layout that leaves one out.
    badgeIcon =(ImageView) itemView.findViewById( R.id.contact_row_badge_icon );
    blockedIcon =(ImageView) itemView.findViewById( R.id.contact_avatar_blocked );
    avatarImage =(ImageView) itemView.findViewById( R.id.contact_row_avatar );
    initialsText =(TextView) itemView.findViewById( R.id.contact_row_initials );
    avatarCircle =(ImageView) itemView.findViewById( R.id.contact_row_avatar_circle );
    dateText =(TextView) itemView.findViewById( R.id.history_row_date );
    messageText =(TextView) itemView.findViewById( R.id.history_row_message );
    nameText =(TextView) itemView.findViewById( R.id.history_row_name );
    unreadBadge =(TextView) itemView.findViewById( R.id.history_row_unread_badge );
    groupFileText =(TextView) itemView.findViewById( R.id.history_row_group_file_view );
    composingText = (TextView) itemView.findViewById( R.id.is_composing );
    // Must follow the composingText lookup, because the animation is taken from that TextView with
    // index 0.
    composingAnimation = PhoneFormatter.getCompoundAnimationDrawable( composingText, 0 );
    msgTypeIcon = (ImageView) itemView.findViewById( R.id.contact_row_msg_type_icon );
    presenceIcon = (ImageView) itemView.findViewById( R.id.contact_row_presence_state);
    contentView = itemView.findViewById( R.id.content );
  }

  public View contentView;

  public ImageView badgeIcon;
  public ImageView blockedIcon;
  public ImageView avatarImage;
  public ImageView avatarCircle;
  public TextView initialsText;
  public TextView dateText;
  public TextView messageText;
  public TextView nameText;
  public TextView unreadBadge;
  public TextView groupFileText;

  public TextView composingText;
  public AnimationDrawable composingAnimation;
  public ImageView msgTypeIcon;
  public ImageView presenceIcon;
  /**
   * Starts as null and nothing in this class fills it, so code that reads it must allow for null.
   */
  ArrayList<Uri> uriList = null;

}
