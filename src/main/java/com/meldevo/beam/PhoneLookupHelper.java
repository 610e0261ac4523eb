/*
 * Looks up contacts whose numbers match the keypad input and offers them in a drop-down.
 * startLookup normalises the text, cancels any pending lookup and schedules a new one 500 ms later
 * on the shared timer. lookup then runs on the timer's thread: it fills matches from the contacts
 * provider, adds the T9 results when T9 search is enabled, and posts LookupResultUpdater to the UI
 * thread. The popup is built on first use and toggled by showDropDownList.
 */
package com.meldevo.beam;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ListPopupWindow;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactDetails;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.tool.T9Search;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.TimerTask;

/** Helper class to look up corresponding contact entries. */
class PhoneLookupHelper {
	/**
	 * Written by lookup on the timer thread and read by LookupResultUpdater on the UI thread. It
	 * is null at the start and after an empty dial string.
	 */
	ArrayList<ContactDetails>			matches;

	/**
	 * Max number of digits to look up; a leading '+' is stripped before the
	 * check.
	 */
	private final int					maxDigits;

	/**
	 * Adapter containing the array items, for when the drop down list gets
	 * shown.
	 */
	final ArrayAdapter<ContactDetails>	adapter;
	private ListPopupWindow				popup;

	private final AdapterView.OnItemClickListener	itemClickListener;

	/**
	 * The last normalised text to be looked up. The next call compares against it to detect a
	 * deletion.
	 */
	private String							dialString;

	private TimerTask						lookupTask;

	/**
	 * Created only when T9 search is enabled, and replaced with a fresh instance whenever the
	 * input gets shorter.
	 */
	private T9Search						t9Search;
	final KeypadFragment					owner;

	public PhoneLookupHelper(KeypadFragment owner) {

		this.owner = owner;
		this.maxDigits = 13;
		this.matches = null;
		this.itemClickListener = new ContactItemClickListener(this);
		this.dialString = "";

		if (BeamApp.getInstance() != null
				&& BeamApp.getInstance().t9SearchEnabled) {
			this.t9Search = new T9Search(owner.getActivity());
		}

		this.adapter = new LookupContactAdapter(this, owner.getActivity(),
				R.layout.lookup_contact_row, owner);
	}

	public void startLookup(final String dialString) {

		Log.log(KeypadFragment.TAG,
				" LookUpPhoneNumberTask: startLookup: dialString =", dialString);

		// Example: "+1 555-0100" loses the plus sign and is trimmed to "1 555-0100". Removing
		// separators then gives "15550100", which is 8 digits, within the limit of 13.
		final String trim = PhoneNumberUtils.stripSeparators(
				dialString.replace("+", "").trim());

		Log.log(KeypadFragment.TAG, " LookUpPhoneNumberTask: startLookup: toLookUP =",
				trim);
		// Longer input is ignored outright: no lookup is scheduled, and dialString keeps its
		// previous value.
		if (trim.length() > this.maxDigits) {
			return;
		}

		if (BeamApp.getInstance() != null
				&& BeamApp.getInstance().t9SearchEnabled) {
			// A string shorter than the last one means a deletion, and it gets a new T9Search
			// instance.
			if (this.dialString.length() > trim.length()) {
				this.t9Search = new T9Search(this.owner.getActivity());
			}
		}

		this.dialString = trim;

		this.adapter.clear();
		// Cancelling the pending task debounces typing, so only the last input within 500 ms is
		// looked up.
		if (this.lookupTask != null) {
			this.lookupTask.cancel();
		}
		this.lookupTask = new LookupTimerTask(this);
		TaskScheduler.getTimer().schedule(this.lookupTask, 500);

	}

	final void lookup() {
		Log.log(KeypadFragment.TAG, " LookUpPhoneNumberTask: lookup: dialString =",
				this.dialString);
		try {

			if (!TextUtils.isEmpty(this.dialString)) {
				final ArrayList<ContactDetails> aux = new ArrayList<ContactDetails>();
				if (BeamApp.getInstance() != null
						&& BeamApp.getInstance().t9SearchEnabled) {
					aux.addAll(this.t9Search
							.getSearchResults(this.dialString));
				}

				// T9 results are moved to the end. removeAll drops provider entries equal to them
				// and addAll appends them, so each one appears once, as decided by ContactDetails
				// equality.
				this.matches = ContactHelper.getAllLookupPhoneNumbers(this.owner
						.getActivity().getContentResolver(), this.dialString);
				this.matches.removeAll(aux);
				this.matches.addAll(aux);
				updateLookupName();
			} else {
				this.matches = null;
				updateLookupName();
			}

		} catch (Exception e) {
			try {
				e.printStackTrace();
				updateLookupName();
			} catch (Exception f) {
				f.printStackTrace();
			}
		}
	}

	/**
	 * Updates the looked-up names and the drop down contents on the UI thread.
	 */
	private void updateLookupName() {
		Log.log(KeypadFragment.TAG, " LookUpPhoneNumberTask: setLookUpName: dialString =",
				this.dialString);

		// Needs a current activity from ActivityTracker. The updater touches views, so it must run
		// on the UI thread.
		ActivityTracker.getCurrentActivity().runOnUiThread(new LookupResultUpdater(this));

	}

	public void showDropDownList() {
		Log.log(KeypadFragment.TAG, " LookUpPhoneNumberTask: showDropDownList: ");
		// The popup is built once, sharing this adapter, and is reused afterwards.
		if (this.popup == null) {

			this.popup = new ListPopupWindow(this.owner.getActivity());

			this.popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			this.popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

			this.popup.setAdapter(this.adapter);
			this.popup.setOnItemClickListener(this.itemClickListener);
			this.popup.setOnDismissListener(new DropDownDismissListener(this));
		}
		if (this.popup.isShowing()) {
			hideDropDown();
		} else {
			showDropDown();
		}
	}

	/**
	 * Separators are stripped from the contact's number; a null result or an exception gives an
	 * empty string. setText replaces the input with the getLtrMark prefix plus the number, and the
	 * new lookup runs on the number without that prefix.
	 */
	void selectContact(final ContactDetails lookupContact) {
		String numberFromFoundContact;
		try {
			if ((numberFromFoundContact = PhoneNumberUtils
					.stripSeparators(lookupContact.number)) == null) {
				numberFromFoundContact = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			numberFromFoundContact = "";
		}
		final String lookupPhoneNumber = numberFromFoundContact;
		this.owner.numberInput
				.getText()
				.append(lookupPhoneNumber);

		this.owner.numberInput
				.setText(UiCommons.getLtrMark()
						+ lookupPhoneNumber);

		this.startLookup(lookupPhoneNumber);

		hideDropDown();
	}

	public void hideDropDown() {
		if (this.popup != null) {
			this.popup.dismiss();
		}
	}

	/**
	 * Anchored below the keys table. The dim layer shown here is hidden again by
	 * DropDownDismissListener when the popup closes.
	 */
	public void showDropDown() {
		if (this.popup != null) {
			this.popup
					.showAsDropDown(this.owner.keysTable);
			this.owner.dimLayout.setVisibility(View.VISIBLE);
		}
	}

}
