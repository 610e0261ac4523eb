/*
 * Shows a contact's vCard as a table of label and value rows beside an avatar, and lets the user
 * save, revert or delete the contact. bind tears down rows from an earlier bind, decides whether
 * the buddy is the local user, then builds one VCardTextField row per supported vCard field and
 * draws the avatar from the photo or from initials. The fields list is shared state:
 * getCurrentVCard, saveVcard and revertFields each walk it to push edits into the bound VCard or
 * to reload them from it. Deleting goes from a confirm dialog to deleteContact, which shows
 * deleteProgress and schedules DeleteContactTask; the listener classes reach back through
 * package-private members.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.portal.android.views.VCardTextField;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.VCardHelper;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import oblafen.buddylist.Buddy;
import oblafen.presence.BuddyPresenceService;
import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

public class ContactCardInfo extends com.meldevo.beam.views.ContactCard
  implements View.OnClickListener
{
  private final ImageButton updateButton;
  private final TableLayout tableLayout;
  private boolean editable = false;
  /**
   * Holds one entry per row built by refreshFields, in vCard field order; it is emptied and
   * rebuilt on every bind.
   */
  public ArrayList<VCardTextField> fields = new ArrayList<>(15);
  /**
   * Set by bind through reference comparison with the controller's own buddy; it decides whether
   * saveVcard stores the display name and pushes the card.
   */
  private boolean isMyself;
  /**
   * Package-private so the delete task's UI-thread callback can dismiss it; it stays null until
   * deleteContact runs.
   */
  ProgressDialog deleteProgress;

  public ContactCardInfo(Activity activity, Context context, ContactCard.ContactCardListener listener, boolean editable)
  {
    super(activity, context, listener);
    // Must run before the findViewById calls below, which read the rootView this inflation fills.
    inflateLayout(R.layout.vcard_template);
    // Applied to each row's edit view in refreshFields; it is set only here, so it holds for this
    // card's whole lifetime.
    this.editable = editable;
    this.updateButton = ((ImageButton)this.rootView.findViewById(R.id.vcard_update_button));
    this.tableLayout = ((TableLayout)this.rootView.findViewById(R.id.vcard_tablelayout));
    this.updateButton.setOnClickListener(this);
  }

  @Override
  public void bind(Buddy buddy, VCard vcard)
  {
    super.bind(buddy, vcard);
    // Rows from a previous bind are torn down so that a rebind does not show them twice.
    if (this.fields.size() > 0)
    {
      Iterator iterator = this.fields.iterator();
      while (iterator.hasNext())
      {
        VCardTextField field = (VCardTextField)iterator.next();
        field.clear();
        View row = (View)field;
        // The field view may sit inside nested layouts, so the loop climbs parents until it
        // reaches the direct child of tableLayout, which is the row that was added. If no ancestor
        // is that child, row ends as null and nothing is removed.
        while ((row != null) && (row.getParent() != this.tableLayout))
          row = (View)row.getParent();
        if (row != null)
          this.tableLayout.removeView(row);
      }
      this.fields.clear();
    }
    // Uses reference equality, not equals: only the exact buddy object held by the controller
    // counts as myself.
    this.isMyself = (buddy == OblafenController.getInstance().getMyself());
    Log.log(new Object[] { "ContactCardInfo: isMyself: ", Boolean.valueOf(this.isMyself) });
    Log.log(new Object[] { "ContactCardInfo: vcard: ", vcard });
    try
    {
      // The update area is hidden on every bind, and the delete button is shown only for a
      // non-null buddy that is not myself. Any exception from these lookups is caught, so fields
      // and avatar still refresh.
      this.rootView.findViewById(R.id.vcard_update_area).setVisibility(View.GONE);
      if ((OblafenController.getInstance().getMyself() != buddy) && (buddy != null))
      {
        Button deleteButton = ((Button)this.rootView.findViewById(R.id.vcard_delete_button));
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
      }
    }
    catch (Exception e)
    {
    }
    // Fields are built first and the avatar drawn second; both read this.vcard.
    refreshFields();
    refreshAvatar();
  }

  /**
   * The photo takes priority: when the vCard has one, the initials are hidden and the photo is
   * scaled to the avatar dimension resources. Otherwise the circle is tinted with a color derived
   * from the full name. When no initials can be derived, the default avatar image replaces the
   * circle and the initials view is hidden.
   */
  private void refreshAvatar()
  {
    Bitmap photo = VCardHelper.getPhoto(this.vcard);
    String fullName = vcard.getFieldValue("FN");
    String initials = UiCommons.getInitials(fullName);
    ((TextView)this.rootView.findViewById(R.id.contact_row_initials)).setText(initials);
    ((TextView)this.rootView.findViewById(R.id.contact_row_initials)).setTextColor(UiCommons.getAvatarTextColor(this.context));
    if (photo != null)
    {
      this.rootView.findViewById(R.id.contact_row_initials).setVisibility(View.GONE);
      ((ImageView)this.rootView.findViewById(R.id.contact_row_avatar_circle)).setImageBitmap(ActivityTracker.scaleBitmap(photo, (int)this.context.getResources().getDimension(R.dimen.contact_common_avatar_size_w), (int)this.context.getResources().getDimension(R.dimen.contact_common_avatar_size_h)));
      return;
    }
    Drawable circle = this.context.getResources().getDrawable(R.drawable.avatar_circle);
    circle.setColorFilter(UiCommons.getContactCircleColor(fullName, this.context), PorterDuff.Mode.SRC_ATOP);
    ((ImageView)this.rootView.findViewById(R.id.contact_row_avatar_circle)).setImageDrawable(circle);
    if (TextUtils.isEmpty(initials))
    {
      ((ImageView)this.rootView.findViewById(R.id.contact_row_avatar_circle)).setImageResource(R.drawable.avatar_b_default);
      this.rootView.findViewById(R.id.contact_row_initials).setVisibility(View.GONE);
    }
  }

  /**
   * Pushes each row's edited text into the bound VCard through updateField and returns that same
   * VCard object. If an update throws, the stack trace is printed and the partly updated VCard is
   * still returned; with no vCard bound, the result is null.
   */
  public VCard getCurrentVCard()
  {
    try
    {
      Log.log(new Object[] { "ContactCardInfo: getCurrentTempVCard" });
      Iterator iterator = this.fields.iterator();
      while (iterator.hasNext())
      {
        VCardTextField textField = (VCardTextField)iterator.next();
        textField.updateField();
      }
      Log.log(new Object[]{"ContactCardInfo: getCurrentTempVCard : vcard = ", this.vcard.toString()});
      return this.vcard;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return this.vcard;
  }

  /**
   * Copies row edits into the VCard first, so the values stored below are the edited ones. For
   * myself, the FN value becomes the USER_PREF_DISPLAY_NAME preference and the card is sent
   * through updateMyVCard. A native buddy that is not myself causes an IOException, which the save
   * listener reports. Any other buddy only has its in-memory VCard updated.
   */
  final void saveVcard()
    throws IOException
  {
    Log.log(new Object[] { "ContactCardInfo: saveVcard" });
    Iterator iterator = this.fields.iterator();
    while (iterator.hasNext())
    {
      VCardTextField textField = (VCardTextField)iterator.next();
      textField.updateField();
    }
    Object localObject;
    if (this.isMyself)
    {
      Log.log(new Object[] { "ContactCardInfo: save: save myself display name" });
      localObject = this.vcard.getFieldValue("FN");
      PreferencesController.setPreference(this.context, "USER_PREF_DISPLAY_NAME", (String)localObject);
    }
    if ((this.buddy.isNative()) || (this.isMyself))
    {
      Log.log(new Object[] { "ContactCardInfo: save: sipUri=", this.vcard.getFieldValue("IMPP") });
      localObject = OblafenController.getInstance().getContactManagement();
      Log.log(new Object[] { "ContactCardInfo: save: isMyself=", Boolean.valueOf(this.isMyself) });
      // The IOException is thrown before the cast, so the cast to BuddyPresenceService happens
      // only on the myself path.
      if (!this.isMyself)
        throw new IOException(super.getClass().getName() + ActivityTracker.getString(R.string.contactcardinfo_not_supported));
      ((BuddyPresenceService)localObject).updateMyVCard(this.vcard);
    }
  }

  /**
   * Drops unsaved edits by having each row redisplay its value; the discard listener calls it
   * before finishing the activity.
   */
  final void revertFields()
  {
    Iterator iterator = this.fields.iterator();
    while (iterator.hasNext())
    {
      VCardTextField textField = (VCardTextField)iterator.next();
      textField.refresh();
    }
  }

  /**
   * Builds rows only for TEL, EMAIL, ADR, FN, BDAY, ORG and ROLE, and skips IMPP and every other
   * field name. It returns at once when no vCard is bound, which leaves the table empty.
   */
  private void refreshFields()
  {
    if (this.vcard == null)
      return;
    // Labels are loaded first so that the getNameLabel, getTelLabel and similar calls below can
    // find them.
    this.vcard.loadLabels(this.context);
    Iterator iterator = this.vcard.getFields().iterator();
    while (iterator.hasNext())
    {
      VCardField field = (VCardField)iterator.next();
      if ("IMPP".equals(field.name))
        continue;
      if ((!"TEL".equals(field.name)) && (!"EMAIL".equals(field.name)) && (!"ADR".equals(field.name)) && (!"FN".equals(field.name)) && (!"BDAY".equals(field.name)) && (!"ORG".equals(field.name)) && (!"ROLE".equals(field.name)))
        continue;
      TableRow row = (TableRow)View.inflate(this.context, R.layout.vcard_table_row, null);
      TextView titleView = (TextView)row.findViewById(R.id.vcard_row_title);
      // The title stays empty for BDAY, which has no label branch, so a birthday row shows no
      // title.
      String title = "";
      if ("FN".equals(field.name))
        title = this.vcard.getNameLabel(field.type);
      else if ("TEL".equals(field.name))
        title = this.vcard.getTelLabel(field.type);
      else if ("EMAIL".equals(field.name))
        title = this.vcard.getEmailLabel(field.type);
      else if ("ADR".equals(field.name))
        title = this.vcard.getAddressLabel(field.type);
      else if ("ORG".equals(field.name))
        title = this.vcard.getLabel(field.name);
      else if ("ROLE".equals(field.name))
        title = this.vcard.getLabel(field.name);
      titleView.setText(title);
      VCardTextField textField = (VCardTextField)row.findViewById(R.id.vcard_row_edit);
      // Rewrites the field's value in place inside the vCard before it is displayed. For example,
      // ";;1 Main;City;;" becomes "1 Main" and "City" on two lines.
      if ("ADR".equals(field.name))
        field.value = formatAddress(field.value);
      textField.display(field);
      // Rows are read-only unless the card was constructed as editable.
      row.findViewById(R.id.vcard_row_edit).setEnabled(this.editable);
      Log.log(new Object[] { "ContactCardInfo: refreshFields: [field.type = ", Integer.valueOf(field.type), "] rowTitle = ", title, " | field.value = ", field.value, ", object=", Integer.valueOf(System.identityHashCode(field)) });
      textField.setup(this.vcard, field.name, field.type, false);
      // The fields list and the table grow together, so the list order matches the visible row
      // order.
      this.fields.add(textField);
      this.tableLayout.addView(row);
    }
  }

  /**
   * A null address is returned unchanged. Otherwise every ';' becomes a newline and the outer
   * whitespace is trimmed, which includes the newlines left by empty leading or trailing parts.
   */
  private String formatAddress(String address)
  {
    if (address != null)
      return address.replace(';', '\n').trim();
    return address;
  }

  @Override
  public void onClick(View view)
  {
    int i = view.getId();
    Log.log(new Object[] { "ContactCardInfo: ContactCardInfo : onClick : ", Integer.valueOf(i) });
    // Only the delete and share ids lead to an action; a click from any other view id does
    // nothing.
    if (R.id.vcard_delete_button == view.getId())
    {
      showDeleteConfirm();
      return;
    }
    if (i == R.id.vcard_share_button)
    {
      BeamDialog.showShareDialog(this.activity);
      return;
    }
  }

  /**
   * Builds the confirm dialog, naming the contact or, when no display name is found, using the
   * contact_unknown string. Delete runs deleteContact through ContactCardInfo$3, and Back only
   * dismisses through ContactCardInfo$4.
   */
  private void showDeleteConfirm()
  {
    String displayName = PhoneFormatter.getBuddyDisplayName(this.buddy, null, this.activity.getString(R.string.contact_unknown));
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this.context, R.string.contactcardinfo_delete_contact, 0));
    builder.setMessage(String.format(ActivityTracker.getString(R.string.contactcardinfo_confirm_delete), new Object[] { displayName }));
    // The user must pick one of the two buttons; the back key and touches outside do not dismiss
    // the dialog.
    builder.setCancelable(false);
    builder.setPositiveButton(ActivityTracker.getString(R.string.contactcardinfo_delete), new ContactCardInfo$3(this));
    builder.setNegativeButton(ActivityTracker.getString(R.string.bottom_bar_back), new ContactCardInfo$4(this));
    builder.create().show();
  }

  /**
   * Shows an indeterminate progress dialog and schedules DeleteContactTask with zero delay. That
   * task's UI-thread callback dismisses deleteProgress, reports EXTRA_CONTACT_DELETED and finishes
   * the activity, so deleteProgress must be assigned before the task is scheduled.
   */
  final void deleteContact()
  {
    this.deleteProgress = new ProgressDialog(this.activity);
    this.deleteProgress.setIndeterminate(true);
    this.deleteProgress.setMessage(ActivityTracker.getString(R.string.contactcardinfo_deleting));
    // Cancelable, so the user can hide the spinner; the scheduled task still runs and finishes the
    // activity afterwards.
    this.deleteProgress.setCancelable(true);
    this.deleteProgress.show();
    TaskScheduler.schedule(new ContactCardInfo$DeleteContactTask(this), 0);
  }
}
