/*
 * Renders ContactEntry rows for a contact picker and recycles row views through a ViewHolder
 * stored as each view's tag. For each row it resets the subtitle and shows a chat-capable badge
 * when the entry's uid is in rcsContacts. It fills the name and subtitle according to
 * pickerBuilder.filter and draws the avatar from the avatarWrappers cache, which is filled the
 * first time each uid appears. The checkbox icon comes from chatUris (already in chat) and
 * contactEntries (selected), tested in a fixed order. RefreshRcsContactsTimerTask replaces
 * rcsContacts and posts notifyDataSetChanged so that rows redraw with new badges.
 */
package com.meldevo.beam.views;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.UiCommons;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.HashMap;
import java.util.Map;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

public class ContactListRowAdapter extends ArrayAdapter<ContactEntry>
{
  /**
   * Entry that stands for the local user; getView matches it by reference and gives it its own
   * avatar, label and verified checkbox.
   */
  private ContactEntry myself;
  /**
   * Keyed by the string from Uri.getUri(); an entry whose uri string is present here is drawn as
   * already in chat.
   */
  private HashMap<String, Uri> chatUris;
  /**
   * Selection set: entries with a uri are looked up by their uri string, and entries without one
   * by contact uid.
   */
  private HashMap<String, ContactEntry> contactEntries;
  /**
   * When not null, this text replaces the subtitle of in-chat rows and is drawn in bold.
   */
  private String inChatText;
  /**
   * Avatar cache keyed by contact uid; getView creates one wrapper per uid and never replaces an
   * existing one.
   */
  public Map<String, AvatarWrapper> avatarWrappers;
  /**
   * Keys are the contact uids of chat-capable contacts, and null means no badges. It is
   * package-private so the refresh task can replace it.
   */
  Map<Object, Object> rcsContacts;
  /**
   * Selects the row layout without presence and skips the presence and SNS icon refresh at the end
   * of getView.
   */
  private boolean compactRow;
  private ContactPickerBuilder pickerBuilder;

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    Object inflater = null;
    ContactListRowAdapter$ViewHolder holder;
    // A row is inflated only when there is no recycled view; on reuse the ViewHolder saves the
    // repeated findViewById calls.
    if (convertView == null)
    {
      // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
      inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
      if (this.compactRow)
        convertView = ((LayoutInflater)inflater).inflate(R.layout.contact_picker_row, null);
      else
        convertView = ((LayoutInflater)inflater).inflate(R.layout.contact_picker_row_with_presence, null);
      holder = new ContactListRowAdapter$ViewHolder();
      holder.avatar = ((ImageView)convertView.findViewById(R.id.contact_row_avatar));
      holder.avatarCircle = ((ImageView)convertView.findViewById(R.id.contact_row_avatar_circle));
      holder.initialsArea = ((RelativeLayout)convertView.findViewById(R.id.contact_row_initials_area));
      holder.name = ((TextView)convertView.findViewById(R.id.contact_row_name));
      holder.initials = ((TextView)convertView.findViewById(R.id.contact_row_initials));
      holder.message = ((TextView)convertView.findViewById(R.id.contackpicker_row_message));
      holder.checkbox = ((ImageView)convertView.findViewById(R.id.contact_picker_checkbox));
      holder.badgeIcon = ((ImageView)convertView.findViewById(R.id.contact_row_badge_icon));
      convertView.setTag(holder);
    }
    else
    {
      holder = (ContactListRowAdapter$ViewHolder)convertView.getTag();
    }
    // A recycled row keeps the previous row's bold style, text size and visibility, so the
    // subtitle is reset before each bind.
    holder.message.setTypeface(null, Typeface.NORMAL);
    holder.message.setTextSize(13.0F);
    holder.message.setVisibility(View.GONE);
    ContactEntry entry = getItem(position);
    // When the map is null or the uid is missing from it, the badge is hidden.
    boolean isRcs = (this.rcsContacts != null) && (this.rcsContacts.containsKey(entry.getContactUid()));
    holder.badgeIcon.setVisibility(isRcs ? View.VISIBLE : View.GONE);
    Log.log("ContactListRowAdapter: getView: isRCS =", Boolean.valueOf(isRcs));
    // Uses a reference comparison: only the exact myself object takes this branch, even when
    // another entry has the same uid.
    if ((this.myself != null) && (entry == this.myself))
    {
      int resId = ActivityTracker.getAvatarDrawable(1);
      holder.initials.setVisibility(View.GONE);
      holder.avatarCircle.setVisibility(View.GONE);
      holder.avatar.setVisibility(View.VISIBLE);
      holder.avatar.setImageResource(resId);
      holder.name.setText(getContext().getString(R.string.contact_picker_your_self));
      if (this.myself.verified)
        holder.checkbox.setImageResource(R.drawable.contact_picker_checked);
      else
        holder.checkbox.setImageResource(R.drawable.contact_picker_unchecked);
    }
    else
    {
      holder.name.setText(entry.getContactName());
      // Filters 6 and 11 show the email, or, when it is empty, the phone number prefixed with its
      // type. For example, the type "Mobile" puts "Mobile: " before the number, and an empty type
      // gives no prefix.
      if ((this.pickerBuilder.filter == 6) || (this.pickerBuilder.filter == 11))
      {
        if (!TextUtils.isEmpty(entry.email))
        {
          holder.message.setText(entry.email);
        }
        else
        {
          String phoneTypePrefix = entry.phoneType.equals("") ? "" : entry.phoneType + ": ";

          // The number is formatted once and cached on the entry, so later binds of the same entry
          // skip formatting.
          if (entry.phoneNumberFormatted == null)
            entry.phoneNumberFormatted = PhoneFormatter.formatUsNumber(entry.phoneNumber);
          holder.message.setText(phoneTypePrefix + entry.phoneNumberFormatted);
        }
        holder.message.setVisibility(View.VISIBLE);
      }
      else if (this.pickerBuilder.filter == 8)
      {
        // Filter 8 leaves the subtitle blank, and it stays hidden.
        holder.message.setText("");
      }
      else
      {
        // The text is set, but the visibility stays GONE from the reset above unless the in-chat
        // branch shows it.
        holder.message.setText(getContext().getString(R.string.contact_picker_mobile));
      }
      // On a cache miss, the avatar is resolved once and stored under the uid.
      AvatarWrapper wrapper = this.avatarWrappers.get(entry.getContactUid());

      if (wrapper == null)
      {
        wrapper = new AvatarWrapper();
        // Tries the photo by contact id first, then the default avatar for the contact. When both
        // are null, the drawable resource id from getAvatarDrawable(1) is kept in sizeBytes for
        // the no-bitmap branch below, with order 5 instead of 4.
        wrapper.bitmap = ActivityTracker.getContactAvatarById(entry.getContactId(), 1);
        if (wrapper.bitmap == null)
          wrapper.bitmap = ActivityTracker.getContactAvatarDefault(entry.contact, 1);
        if (wrapper.bitmap == null)
        {
          wrapper.sizeBytes = ActivityTracker.getAvatarDrawable(1);
          wrapper.order = 5;
        }
        else
        {
          wrapper.order = 4;
        }
        this.avatarWrappers.put(entry.getContactUid(), wrapper);
      }
      Drawable d;
      // A minimal Contact is built and stored on the entry when missing, since these lines
      // dereference it.
      if (entry.contact == null)
      {
        Contact fallback = new Contact();
        fallback.uid = entry.getContactUid();
        fallback.contactId = entry.getContactId();
        fallback.displayName = entry.getContactName();
        entry.contact = fallback;
      }
      Log.log("ContactListRowAdapter: getView: getInitials=", entry.contact.getInitials(), ", condition=", Boolean.valueOf(TextUtils.isEmpty(entry.contact.getInitials())));
      Log.log("ContactListRowAdapter: getView: displayName=", entry.contact.displayName);
      Log.log("ContactListRowAdapter: getView: wrapper.bitmap=", wrapper.bitmap);
      // Without a bitmap, empty initials show the stored drawable id; otherwise the initials text
      // shows over the tinted circle, and the image view is INVISIBLE so it still takes its space.
      if (wrapper.bitmap == null)
      {
        if (TextUtils.isEmpty(entry.contact.getInitials()))
        {
          holder.initials.setVisibility(View.GONE);
          holder.avatar.setVisibility(View.VISIBLE);
          holder.avatar.setImageResource(wrapper.sizeBytes);
        }
        else
        {
          holder.initials.setVisibility(View.VISIBLE);
          holder.avatar.setVisibility(View.INVISIBLE);
          holder.initials.setText(entry.contact.getInitials());
          holder.initials.setTextColor(UiCommons.getAvatarTextColor(getContext()));
        }
        d = getContext().getResources().getDrawable(R.drawable.avatar_circle);
        d.setColorFilter(UiCommons.getContactCircleColor(entry.contact.displayName, getContext()), PorterDuff.Mode.SRC_ATOP);
        holder.avatarCircle.setImageDrawable(d);
        holder.avatarCircle.setVisibility(View.VISIBLE);
      }
      else
      {
        // With a bitmap, the tinted circle is still shown behind the photo and the initials are
        // hidden.
        d = getContext().getResources().getDrawable(R.drawable.avatar_circle);
        d.setColorFilter(UiCommons.getContactCircleColor(entry.contact.displayName, getContext()), PorterDuff.Mode.SRC_ATOP);
        holder.avatarCircle.setImageDrawable(d);
        holder.avatarCircle.setVisibility(View.VISIBLE);
        holder.initials.setVisibility(View.GONE);
        holder.avatar.setVisibility(View.VISIBLE);
        holder.avatar.setImageBitmap(wrapper.bitmap);
      }
      if (entry.uri != null)
      {
        Log.log("ContactListRowAdapter: getView: entry = ", entry);
        Log.log("ContactListRowAdapter: getView: entry.uri.getValue() = ", Boolean.valueOf(this.chatUris.containsKey(entry.uri.getUri())));
        Log.log("ContactListRowAdapter: getView: entry.contact.uid = ", Boolean.valueOf(this.contactEntries.containsKey(entry.getContactUid())));
      }
      // The states are tested in order, so an entry in both chatUris and contactEntries shows as
      // in chat. Entries without a uri are matched in contactEntries by uid and drawn with the
      // group chat icon.
      if ((entry.uri != null) && (this.chatUris.containsKey(entry.uri.getUri())))
      {
        holder.checkbox.setImageResource(R.drawable.contact_picker_checked_inchat);
        if (this.inChatText != null)
        {
          holder.message.setText(this.inChatText);
          // Bold is undone by the reset at the top of getView.
          holder.message.setTypeface(null, Typeface.BOLD);
          holder.message.setTextSize(13.0F);
          holder.message.setVisibility(View.VISIBLE);
        }
      }
      else if ((entry.uri != null) && (this.contactEntries.containsKey(entry.uri.getUri())))
      {
        holder.checkbox.setImageResource(R.drawable.contact_picker_checked);
      }
      else if ((entry.uri == null) && (this.contactEntries.containsKey(entry.getContactUid())))
      {
        holder.avatar.setImageResource(R.drawable.chat_history_row_group_chat_icon);
        holder.checkbox.setImageResource(R.drawable.contact_picker_checked);
      }
      else if (this.pickerBuilder.selectMode == 4)
      {
        holder.avatar.setImageResource(R.drawable.chat_history_row_group_chat_icon);
        holder.checkbox.setImageResource(R.drawable.contact_picker_unchecked);
      }
      else
      {
        holder.checkbox.setImageResource(R.drawable.contact_picker_unchecked);
      }
      // Non-compact rows also refresh presence through UiCommons and show one icon for each of
      // snsMask slots 0, 1 and 2.
      if (!this.compactRow)
      {
        Contact contact = entry.contact;
        if (contact == null)
        {
          contact = new Contact();
          contact.uid = entry.getContactUid();
          contact.contactId = entry.getContactId();
          contact.displayName = entry.getContactName();
          entry.contact = contact;
        }
        Buddy buddy = ContactHelper.getBuddyForContact(contact);
        UiCommons.refreshContactRow(null, convertView, buddy, contact, true);
        setSnsIconVisibility(buddy.snsMask[0], (ImageView)convertView.findViewById(R.id.contact_row_f_icon));
        setSnsIconVisibility(buddy.snsMask[1], (ImageView)convertView.findViewById(R.id.contact_row_g_icon));
        setSnsIconVisibility(buddy.snsMask[2], (ImageView)convertView.findViewById(R.id.contact_row_t_icon));
      }
    }
    return convertView;
  }

  /**
   * Shows the icon only when mask is exactly 2; any other value, such as 0 or 1, hides it with
   * GONE. A null view, for example when the layout lacks that icon, is ignored.
   */
  public static void setSnsIconVisibility(int mask, ImageView iconView)
  {
    if (iconView != null)
    {
      if (mask == 2)
      {
        iconView.setVisibility(View.VISIBLE);
        return;
      }
      iconView.setVisibility(View.GONE);
    }
  }

  protected ContactListRowAdapter()
  {
    super(null, 0);
  }
}
