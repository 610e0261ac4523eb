/*
 * Untitled dialog with four checkboxes for publishing or importing a photo and a message, plus
 * cancel and update buttons. Every click, on a checkbox or a button, recomputes which checkboxes
 * are enabled, so publish and import choices exclude each other. Each checkbox label gets an icon
 * drawn in place of the first 'x' in its string resource.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.technologyservices.cme.R;

class PublishingDialog extends Dialog implements android.view.View.OnClickListener {

  /**
   * These stay null until onCreate runs, so the private helpers must not be called before then.
   */
  private CheckBox importMessageCheckbox;
  private CheckBox importPhotoCheckbox;
  private CheckBox publishMessageCheckbox;
  private CheckBox publishPhotoCheckbox;

   final ProfileListFragment screen;
  public PublishingDialog(ProfileListFragment screen, Context context) {
    super(context, R.style.Theme_DialogNoTitle);
    this.screen = screen;
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.publishing_dialog);
    importMessageCheckbox = (CheckBox) findViewById(R.id.import_message_checkbox);
    importPhotoCheckbox = (CheckBox) findViewById(R.id.import_photo_checkbox);
    publishMessageCheckbox = (CheckBox) findViewById(R.id.publish_message_checkbox);
    publishPhotoCheckbox = (CheckBox) findViewById(R.id.publish_photo_checkbox);

    findViewById(R.id.btn_cancel).setOnClickListener(this);
    findViewById(R.id.btn_update).setOnClickListener(this);
    importMessageCheckbox.setOnClickListener(this);
    importPhotoCheckbox.setOnClickListener(this);
    publishMessageCheckbox.setOnClickListener(this);
    publishPhotoCheckbox.setOnClickListener(this);
    // Sets the first enabled states from the checkboxes' initial checked states, before any click.
    updateCheckboxStates();
    applyCheckboxLabels();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_cancel) {
      dismiss();
    } else if (id == R.id.btn_update) {
      dismiss();
    }
    // Runs after every click, buttons included, so enabled states follow the latest checked
    // states.
    updateCheckboxStates();
  }

  private void applyCheckboxLabels() {
    {
      // Each block replaces the first 'x' in its label with an icon; the string must contain an
      // 'x', or indexOf gives -1 and setSpan rejects that start.
      SpannableStringBuilder str = new SpannableStringBuilder(screen.getString(R.string.profile_my_fb_publish_photo));
      int i = str.toString().indexOf("x");
      // The span covers exactly the 'x' character, so with 'x' at index 5 it runs from 5 to 6.
      str.setSpan(new ImageSpan(getContext(), R.drawable.joyn_sn_ico), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      publishPhotoCheckbox.setText(str, TextView.BufferType.SPANNABLE);
    }

    {
      SpannableStringBuilder str = new SpannableStringBuilder(screen.getString(R.string.profile_my_fb_publish_message));
      int i = str.toString().indexOf("x");
      str.setSpan(new ImageSpan(getContext(), R.drawable.joyn_sn_ico), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      publishMessageCheckbox.setText(str, TextView.BufferType.SPANNABLE);
    }

    {
      SpannableStringBuilder str = new SpannableStringBuilder(screen.getString(R.string.profile_my_fb_import_photo));
      int i = str.toString().indexOf("x");
      // Import labels use the facebook_icon drawable, while publish labels use joyn_sn_ico.
      str.setSpan(new ImageSpan(getContext(), R.drawable.facebook_icon), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      importPhotoCheckbox.setText(str, TextView.BufferType.SPANNABLE);
    }

    {
      SpannableStringBuilder str = new SpannableStringBuilder(screen.getString(R.string.profile_my_fb_import_message));
      int i = str.toString().indexOf("x");
      str.setSpan(new ImageSpan(getContext(), R.drawable.facebook_icon), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      importMessageCheckbox.setText(str, TextView.BufferType.SPANNABLE);
    }
  }

  private void updateCheckboxStates() {
    // Checking either import box disables both publish boxes, and checking either publish box
    // disables both import boxes. For example, with only import photo checked, both publish boxes
    // are disabled while import message stays enabled.
    publishMessageCheckbox.setEnabled(!(importMessageCheckbox.isChecked() || importPhotoCheckbox.isChecked()));
    publishPhotoCheckbox.setEnabled(!(importMessageCheckbox.isChecked() || importPhotoCheckbox.isChecked()));
    importMessageCheckbox.setEnabled(!(publishMessageCheckbox.isChecked() || publishPhotoCheckbox.isChecked()));
    importPhotoCheckbox.setEnabled(!(publishMessageCheckbox.isChecked() || publishPhotoCheckbox.isChecked()));
  }
}
