/*
 * Caches one inflated row's child views; getView stores it as the row's tag, so recycled rows skip
 * findViewById.
 */
package com.meldevo.beam.views;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ContactListRowAdapter$ViewHolder
{
  ImageView avatar;
  ImageView avatarCircle;
  RelativeLayout initialsArea;
  TextView name;
  TextView initials;
  TextView message;
  ImageView checkbox;
  ImageView badgeIcon;
}
