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

/**
 * Card page that shows a buddy's vCard as table rows. fields holds each row's VCardTextField so
 * edits can be saved or reverted together.
 */
public class ContactCardInfo extends com.meldevo.beam.views.ContactCard
  implements View.OnClickListener
{
  private final ImageButton updateButton;
  private final TableLayout tableLayout;
  private boolean editable = false;
  public ArrayList<VCardTextField> fields = new ArrayList<>(15);
  private boolean isMyself;
  ProgressDialog deleteProgress;

  public ContactCardInfo(Activity paramActivity, Context paramContext, ContactCard.ContactCardListener paramContactCardListener, boolean paramBoolean)
  {
    super(paramActivity, paramContext, paramContactCardListener);
    // The template is inflated first so the lookups below find its views.
    inflateLayout(R.layout.vcard_template);
    // editable only sets whether the row edit views are enabled in refreshFields.
    this.editable = paramBoolean;
    this.updateButton = ((ImageButton)this.rootView.findViewById(R.id.vcard_update_button));
    this.tableLayout = ((TableLayout)this.rootView.findViewById(R.id.vcard_tablelayout));
    this.updateButton.setOnClickListener(this);
  }

  @Override
  public void bind(Buddy paramBuddy, VCard paramVCard)
  {
    super.bind(paramBuddy, paramVCard);
    // Rebinding empties fields, so a later save or revert touches only the rows of the new vCard.
    if (this.fields.size() > 0)
    {
      Iterator localIterator = this.fields.iterator();
      while (localIterator.hasNext())
      {
        VCardTextField localField = (VCardTextField)localIterator.next();
        localField.clear();
        View localRow = (View)localField;
        while ((localRow != null) && (localRow.getParent() != this.tableLayout))
          localRow = (View)localRow.getParent();
        if (localRow != null)
          this.tableLayout.removeView(localRow);
      }
      this.fields.clear();
    }
    // The buddy is compared by identity with the controller's own buddy. The result decides
    // display-name saving and the vCard upload in saveVcard.
    this.isMyself = (paramBuddy == OblafenController.getInstance().getMyself());
    Log.log(new Object[] { "ContactCardInfo: isMyself: ", Boolean.valueOf(this.isMyself) });
    Log.log(new Object[] { "ContactCardInfo: vcard: ", paramVCard });
    // Exceptions from these lookups are ignored, so refreshFields and refreshAvatar still run.
    try
    {
      this.rootView.findViewById(R.id.vcard_update_area).setVisibility(View.GONE);
      // The delete button appears only for a non-null buddy that is not the user.
      if ((OblafenController.getInstance().getMyself() != paramBuddy) && (paramBuddy != null))
      {
        Button localButton = ((Button)this.rootView.findViewById(R.id.vcard_delete_button));
        localButton.setVisibility(View.VISIBLE);
        localButton.setOnClickListener(this);
      }
    }
    catch (Exception localException)
    {
    }
    refreshFields();
    refreshAvatar();
  }

  /**
   * Shows a found avatar bitmap scaled to the dimen size and hides the initials. Otherwise it
   * shows a tinted circle with initials, or the default image when there are no initials.
   */
  private void refreshAvatar()
  {
    Bitmap localBitmap = VCardHelper.getPhoto(this.vcard);
    String str1 = vcard.getFieldValue("FN");
    String str2 = UiCommons.getInitials(str1);
    ((TextView)this.rootView.findViewById(R.id.contact_row_initials)).setText(str2);
    ((TextView)this.rootView.findViewById(R.id.contact_row_initials)).setTextColor(UiCommons.getAvatarTextColor(this.context));
    if (localBitmap != null)
    {
      this.rootView.findViewById(R.id.contact_row_initials).setVisibility(View.GONE);
      ((ImageView)this.rootView.findViewById(R.id.contact_row_avatar_circle)).setImageBitmap(ActivityTracker.scaleBitmap(localBitmap, (int)this.context.getResources().getDimension(R.dimen.contact_common_avatar_size_w), (int)this.context.getResources().getDimension(R.dimen.contact_common_avatar_size_h)));
      return;
    }
    Drawable localObject = this.context.getResources().getDrawable(R.drawable.avatar_circle);
    // The tint is derived from the FN value, not from the initials.
    localObject.setColorFilter(UiCommons.getContactCircleColor(str1, this.context), PorterDuff.Mode.SRC_ATOP);
    ((ImageView)this.rootView.findViewById(R.id.contact_row_avatar_circle)).setImageDrawable(localObject);
    // With empty initials, the default image replaces the tinted circle and the initials view is
    // hidden.
    if (TextUtils.isEmpty(str2))
    {
      ((ImageView)this.rootView.findViewById(R.id.contact_row_avatar_circle)).setImageResource(R.drawable.avatar_b_default);
      this.rootView.findViewById(R.id.contact_row_initials).setVisibility(View.GONE);
    }
  }

  /**
   * Pushes each row's edits into vcard and returns it. The same vcard is returned even if an
   * update throws, holding only the rows applied before the failure.
   */
  public VCard getCurrentVCard()
  {
    try
    {
      Log.log(new Object[] { "ContactCardInfo: getCurrentTempVCard" });
      Iterator localIterator = this.fields.iterator();
      while (localIterator.hasNext())
      {
        VCardTextField localVCardTextField = (VCardTextField)localIterator.next();
        localVCardTextField.updateField();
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
   * Commits row edits into vcard first. For the user, it also stores FN as USER_DISPLAY_NAME and
   * uploads the vCard. A native buddy that is not the user raises an IOException. Any other buddy
   * gets only the in-memory update.
   */
  final void saveVcard()
    throws IOException
  {
    Log.log(new Object[] { "ContactCardInfo: saveVcard" });
    Iterator localIterator = this.fields.iterator();
    while (localIterator.hasNext())
    {
      VCardTextField localVCardTextField = (VCardTextField)localIterator.next();
      localVCardTextField.updateField();
    }
    Object localObject;
    if (this.isMyself)
    {
      Log.log(new Object[] { "ContactCardInfo: save: save myself display name" });
      localObject = this.vcard.getFieldValue("FN");
      // The display name is saved before the upload, so it stays saved even if updateMyVCard
      // fails.
      PreferencesController.setPreference(this.context, "USER_PREF_DISPLAY_NAME", (String)localObject);
    }
    if ((this.buddy.isNative()) || (this.isMyself))
    {
      Log.log(new Object[] { "ContactCardInfo: save: sipUri=", this.vcard.getFieldValue("IMPP") });
      localObject = OblafenController.getInstance().getContactManagement();
      Log.log(new Object[] { "ContactCardInfo: save: isMyself=", Boolean.valueOf(this.isMyself) });
      // The exception message is shown to the user by the save dialog handler.
      if (!this.isMyself)
        throw new IOException(super.getClass().getName() + ActivityTracker.getString(R.string.contactcardinfo_not_supported));
      ((BuddyPresenceService)localObject).updateMyVCard(this.vcard);
    }
  }

  /**
   * Calls refresh on every row. Used when the card is left without saving.
   */
  final void revertFields()
  {
    Iterator localIterator = this.fields.iterator();
    while (localIterator.hasNext())
    {
      VCardTextField localVCardTextField = (VCardTextField)localIterator.next();
      localVCardTextField.refresh();
    }
  }

  /**
   * Adds one table row per shown field, in vCard order. It does nothing when vcard is null. IMPP
   * is always skipped, and only TEL, EMAIL, ADR, FN, BDAY, ORG and ROLE get a row.
   */
  private void refreshFields()
  {
    if (this.vcard == null)
      return;
    this.vcard.loadLabels(this.context);
    Iterator localIterator = this.vcard.getFields().iterator();
    while (localIterator.hasNext())
    {
      VCardField localVCardField = (VCardField)localIterator.next();
      if ("IMPP".equals(localVCardField.name))
        continue;
      if ((!"TEL".equals(localVCardField.name)) && (!"EMAIL".equals(localVCardField.name)) && (!"ADR".equals(localVCardField.name)) && (!"FN".equals(localVCardField.name)) && (!"BDAY".equals(localVCardField.name)) && (!"ORG".equals(localVCardField.name)) && (!"ROLE".equals(localVCardField.name)))
        continue;
      TableRow localTableRow = (TableRow)View.inflate(this.context, R.layout.vcard_table_row, null);
      TextView localTextView = (TextView)localTableRow.findViewById(R.id.vcard_row_title);
      // BDAY has no label branch, so its title stays empty.
      String str = "";
      if ("FN".equals(localVCardField.name))
        str = this.vcard.getNameLabel(localVCardField.type);
      else if ("TEL".equals(localVCardField.name))
        str = this.vcard.getTelLabel(localVCardField.type);
      else if ("EMAIL".equals(localVCardField.name))
        str = this.vcard.getEmailLabel(localVCardField.type);
      else if ("ADR".equals(localVCardField.name))
        str = this.vcard.getAddressLabel(localVCardField.type);
      else if ("ORG".equals(localVCardField.name))
        str = this.vcard.getLabel(localVCardField.name);
      else if ("ROLE".equals(localVCardField.name))
        str = this.vcard.getLabel(localVCardField.name);
      localTextView.setText(str);
      VCardTextField localVCardTextField = (VCardTextField)localTableRow.findViewById(R.id.vcard_row_edit);
      // This overwrites the field's own value, not just the displayed text.
      if ("ADR".equals(localVCardField.name))
        localVCardField.value = formatAddress(localVCardField.value);
      localVCardTextField.display(localVCardField);
      localTableRow.findViewById(R.id.vcard_row_edit).setEnabled(this.editable);
      Log.log(new Object[] { "ContactCardInfo: refreshFields: [field.type = ", Integer.valueOf(localVCardField.type), "] rowTitle = ", str, " | field.value = ", localVCardField.value, ", object=", Integer.valueOf(System.identityHashCode(localVCardField)) });
      localVCardTextField.setup(this.vcard, localVCardField.name, localVCardField.type, false);
      this.fields.add(localVCardTextField);
      this.tableLayout.addView(localTableRow);
    }
  }

  /**
   * Turns ';'-separated parts into lines and trims the ends, e.g. ";;1 Main St;Springfield;;"
   * becomes "1 Main St\nSpringfield". Empty inner parts stay as blank lines. Null is returned as
   * is.
   */
  private String formatAddress(String paramString)
  {
    if (paramString != null)
      return paramString.replace(';', '\n').trim();
    return paramString;
  }

  /**
   * Only the delete and share buttons react; other view ids are only logged.
   */
  @Override
  public void onClick(View paramView)
  {
    int i = paramView.getId();
    Log.log(new Object[] { "ContactCardInfo: ContactCardInfo : onClick : ", Integer.valueOf(i) });
    if (R.id.vcard_delete_button == paramView.getId())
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
   * The dialog is not cancelable, so the user must choose delete or back. A buddy with no display
   * name is shown with the contact_unknown text.
   */
  private void showDeleteConfirm()
  {
    String str = PhoneFormatter.getBuddyDisplayName(this.buddy, null, this.activity.getString(R.string.contact_unknown));
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
    localBuilder.setTitle(DialogHelper.buildTitleSpannableFromResources(this.context, R.string.contactcardinfo_delete_contact, 0));
    localBuilder.setMessage(String.format(ActivityTracker.getString(R.string.contactcardinfo_confirm_delete), new Object[] { str }));
    localBuilder.setCancelable(false);
    localBuilder.setPositiveButton(ActivityTracker.getString(R.string.contactcardinfo_delete), new ContactCardInfo$3(this));
    localBuilder.setNegativeButton(ActivityTracker.getString(R.string.bottom_bar_back), new ContactCardInfo$4(this));
    localBuilder.create().show();
  }

  /**
   * Progress is shown before the task is scheduled with zero delay.
   */
  final void deleteContact()
  {
    this.deleteProgress = new ProgressDialog(this.activity);
    this.deleteProgress.setIndeterminate(true);
    this.deleteProgress.setMessage(ActivityTracker.getString(R.string.contactcardinfo_deleting));
    // Cancelling the progress dialog does not stop the task, which still finishes the activity.
    this.deleteProgress.setCancelable(true);
    this.deleteProgress.show();
    TaskScheduler.schedule(new ContactCardInfo$DeleteContactTask(this), 0);
  }
}
