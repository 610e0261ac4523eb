/*
 * Fills the about section of a contact card from a vCard's fields, as a task that holds the
 * fragment's lock. Each pass first empties the phone, email, address, birthday and note containers
 * but keeps their titles. It then walks the fields in order, inflating one row per recognised
 * field into the matching container and making that container visible. Phone rows also ask the
 * buddy list to load service capabilities, and the fragment updates the row's capability state. If
 * no row is added, the fragment's about title is hidden.
 */
package com.meldevo.beam;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.BuddyListManager;
import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

class ContactCardBuilderTask extends RunnableTask {
	final VCard contact;
	final View rootView;
	final LayoutInflater inflater;
	final UserInfoFragment fragment;

	ContactCardBuilderTask(UserInfoFragment fragment, VCard contact,
			View rootView, LayoutInflater inflater) {
		super();
		this.fragment = fragment;
		this.contact = contact;
		this.rootView = rootView;
		this.inflater = inflater;
	}

	public void doRun() {
		// Holds the fragment's lock for the whole rebuild, so other code synchronizing on that
		// lock cannot run between the clearing of the containers and the adding of rows.
		synchronized (fragment.lock) {
			List<VCardField> vcardFields = this.contact.getFields();

			LinearLayout phoneContainer = (LinearLayout) this.rootView
					.findViewById(R.id.phone_container);
			LinearLayout emailContainer = (LinearLayout) this.rootView
					.findViewById(R.id.email_container);
			LinearLayout addressContainer = (LinearLayout) this.rootView
					.findViewById(R.id.address_container);
			LinearLayout birthdayContainer = (LinearLayout) this.rootView
					.findViewById(R.id.birthday_container);

			LinearLayout noteContainer = (LinearLayout) this.rootView
					.findViewById(R.id.note_container);

			// Each title is looked up before its container is cleared, because removeAllViews
			// detaches it and it could no longer be found by id.
			View phoneTitle = phoneContainer.findViewById(R.id.phone_title);
			View emailTitle = emailContainer.findViewById(R.id.email_title);
			View addressTitle = addressContainer
					.findViewById(R.id.address_title);
			View birthdayTitle = birthdayContainer
					.findViewById(R.id.birthday_title);

			View noteTitle = noteContainer.findViewById(R.id.note_title);

			phoneContainer.removeAllViews();
			emailContainer.removeAllViews();
			addressContainer.removeAllViews();
			birthdayContainer.removeAllViews();
			noteContainer.removeAllViews();

			// Re-adding the saved titles keeps each header first in its container, so the rows
			// added below follow it in field order.
			phoneContainer.addView(phoneTitle);
			emailContainer.addView(emailTitle);
			addressContainer.addView(addressTitle);
			birthdayContainer.addView(birthdayTitle);
			noteContainer.addView(noteTitle);

			// Stays true only if no row of any kind is added, and decides at the end whether the
			// about title is hidden.
			boolean noAboutFields = true;
			for (VCardField field : vcardFields) {
				if (field.name.equals("TEL")) {
					Log.log("UserInfoFragment",
							" generateContactAboutLayout: TELEPHONE");
					if (phoneContainer.getVisibility() == View.GONE) {
						phoneContainer.setVisibility(View.VISIBLE);
					}
					String phoneNumber = field.value;
					Uri uri = null;
					// If converting the number to a Uri or loading capabilities throws, the field
					// is skipped and no phone row is added for it. The container has already been
					// made visible, so it can show its title with no rows.
					try {
						uri = new Uri(ContactHelper.toUriString(phoneNumber));
						BuddyListManager manager = OblafenController.getInstance()
								.getBuddyList();
						// Capabilities are requested only when the controller has a buddy list; a
						// null manager still leaves the parsed Uri for the row.
						if (manager != null) {
							manager.loadServiceCaps(uri);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						continue;
					}

					View phoneRowView = inflater.inflate(
							R.layout.contact_card_about_phone_row, null);
					((TextView) phoneRowView
							.findViewById(R.id.phone_label_1))
							.setText(UiCommons.getLtrMark()
									+ phoneNumber);
					// Phone type codes map to labels as 2 home, 1 work and 4 mobile; any other
					// code, for example 0, shows other.
					if (field.type == 2) {
						((TextView) phoneRowView
								.findViewById(R.id.phone_type_1))
								.setText(this.fragment.getResources()
										.getText(
												R.string.list_phone_numbers_home));
					} else if (field.type == 1) {
						((TextView) phoneRowView
								.findViewById(R.id.phone_type_1))
								.setText(this.fragment.getResources()
										.getText(
												R.string.list_phone_numbers_work));
					} else if (field.type == 4) {
						((TextView) phoneRowView
								.findViewById(R.id.phone_type_1))
								.setText(this.fragment.getResources()
										.getText(
												R.string.list_phone_numbers_mobile));
					} else {
						((TextView) phoneRowView
								.findViewById(R.id.phone_type_1))
								.setText(this.fragment.getResources()
										.getText(
												R.string.list_phone_numbers_other));
					}

					// The fragment gets the row and the parsed Uri so it can set that number's
					// capability state before the row is attached.
					this.fragment.updateIndividualNumberCap(
							phoneRowView, uri);
					phoneContainer.addView(phoneRowView);
					noAboutFields = false;
				} else if (field.name.equals("EMAIL")) {
					Log.log("UserInfoFragment",
							" generateContactAboutLayout: EMAIL");
					if (emailContainer.getVisibility() == View.GONE) {
						emailContainer.setVisibility(View.VISIBLE);
					}

					View emailRowView = inflater.inflate(
							R.layout.contact_card_about_email_row, null);
					TextView emailButton = (TextView) emailRowView
							.findViewById(R.id.email_1);
					// The text is set as spannable so that Linkify can add link spans in place,
					// and the movement method makes those links clickable.
					emailButton.setText(field.value,
							TextView.BufferType.SPANNABLE);
					Linkify.addLinks(emailButton, Linkify.ALL);
					this.fragment.stripUnderlineFromLinks(emailButton);
					emailButton.setMovementMethod(LinkMovementMethod
							.getInstance());
					emailButton
							.setBackgroundResource(R.drawable.contact_card_variable_bg_selector);
					// Email types use a different mapping from phones (1 home, 4 mobile, anything
					// else other), and the labels come from the phone type strings.
					if (field.type == 1) {
						((TextView) emailRowView
								.findViewById(R.id.email_type_1))
								.setText(this.fragment.getResources()
										.getText(R.string.phone_type_home));
					} else if (field.type == 4) {
						((TextView) emailRowView
								.findViewById(R.id.email_type_1))
								.setText(this.fragment.getResources()
										.getText(R.string.phone_type_mobile));
					} else {
						((TextView) emailRowView
								.findViewById(R.id.email_type_1))
								.setText(this.fragment.getResources()
										.getText(R.string.phone_type_other));
					}

					emailContainer.addView(emailRowView);
					noAboutFields = false;
				} else if (field.name.equals("ADR")) {
					Log.log(new Object[] { "UserInfoFragment: generateAboutLayout: ADDRESS" });
					if (addressContainer.getVisibility() == View.GONE) {
						addressContainer.setVisibility(View.VISIBLE);
					}
					View addressRowView = inflater.inflate(
							R.layout.contact_card_about_address_row, null);

					TextView addressButton = (TextView) addressRowView
							.findViewById(R.id.address_street_1);
					// The address row shows the field's multiline value, and a tap on it goes to
					// an AddressClickListener built from this task.
					String addressFieldVal = field.getMultilineValue();
					addressButton.setText(addressFieldVal);

					addressButton.setOnClickListener(new AddressClickListener(this));
					addressButton
							.setBackgroundResource(R.drawable.contact_card_variable_bg_selector);
					addressContainer.addView(addressRowView);
					noAboutFields = false;
				} else if (field.name.equals("BDAY")) {
					Log.log("UserInfoFragment",
							" generateContactAboutLayout: BIRTHDAY");
					View birthdayRowView = inflater.inflate(
							R.layout.contact_card_about_birthday_row, null);
					// Birthdays are parsed as year-month-day. For example, 1990-03-07 parses and
					// is shown as March 07, 1990 in an English locale.
					DateFormat parseFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					Date birthdayDate = null;
					try {
						birthdayDate = parseFormat.parse(field.value);
					} catch (ParseException ex) {
						ex.printStackTrace();
					}

					// A value that fails to parse leaves birthdayDate null, so no row is added,
					// the container's visibility is unchanged and this field does not clear
					// noAboutFields.
					if (birthdayDate != null) {
						if (birthdayContainer.getVisibility() == View.GONE) {
							birthdayContainer.setVisibility(View.VISIBLE);
						}

						SimpleDateFormat displayFormat = new SimpleDateFormat(
								"MMMM dd, yyyy");
						String dateStr = displayFormat.format(birthdayDate);
						((TextView) birthdayRowView
								.findViewById(R.id.birthday))
								.setText(dateStr);
						birthdayContainer.addView(birthdayRowView);

						// Birthday type 3 is labelled birthday and 1 anniversary; any other code
						// uses the shared other label from the phone strings.
						if (field.type == 3) {
							((TextView) birthdayRowView
									.findViewById(R.id.birthday_type_1))
									.setText(this.fragment.getResources()
											.getText(
													R.string.contact_card_details_birthday));
						} else if (field.type == 1) {
							((TextView) birthdayRowView
									.findViewById(R.id.birthday_type_1))
									.setText(this.fragment.getResources()
											.getText(
													R.string.contact_card_details_anniversary));
						} else {
							((TextView) birthdayRowView
									.findViewById(R.id.birthday_type_1))
									.setText(this.fragment.getResources()
											.getText(
													R.string.list_phone_numbers_other));
						}
						noAboutFields = false;
					}
				} else if (field.name.equals("note")) {
					// A note with an empty value adds no row and leaves the note container as it
					// was.
					if (!field.value.equals("")) {
						Log.log("UserInfoFragment",
								" generateContactAboutLayout: NOTE");
						if (noteContainer.getVisibility() == View.GONE) {
							noteContainer.setVisibility(View.VISIBLE);
						}

						View noteRowView = inflater.inflate(
								R.layout.contact_card_about_note_row, null);
						((TextView) noteRowView.findViewById(R.id.note))
								.setText(field.value);
						noteContainer.addView(noteRowView);
						noAboutFields = false;
					}
				}
			}

			// Unless the card was opened from chat, the about section starts collapsed: its arrow
			// image is turned 180 degrees about the X axis and the section container is set to
			// gone.
			if (!this.fragment.isFromChat) {
				this.rootView
						.findViewById(R.id.contact_card_about_collapse_img)
						.setRotationX(180.0F);
				this.rootView.findViewById(
						R.id.contact_card_about_section_container)
						.setVisibility(View.GONE);
			}

			// Hides only the about title; each container keeps the visibility the loop gave it.
			if (noAboutFields)
				this.fragment.aboutTitleView.setVisibility(View.GONE);
		}
	}
}
