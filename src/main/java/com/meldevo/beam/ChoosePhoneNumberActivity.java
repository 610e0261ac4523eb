/*
 * Shows a dimmed, dialog-styled list of phone URIs and returns the tapped one to the caller under
 * EXTRA_SELECT_URI with RESULT_OK. The three starters share buildIntent: startForContact passes a
 * remote uid and no list, and the other two pass a list and no uid. In onCreate a non-empty uid
 * replaces any incoming list with the phone URIs of the contact found by that uid.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;

public class ChoosePhoneNumberActivity extends OblafenListActivity {

    private static final String EXRA_REMOTE_UID = "EXTRA_REMOTE_UID";
    private static final String HAS_URI = "HAS_URI";

    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    public static void startForContact(Fragment f, String remoteUid, String title, int requestCode) {
        // The fragment's activity serves only as the intent's context; the fragment itself
        // receives the result.
        f.startActivityForResult(buildIntent(f.getActivity(), remoteUid, title, requestCode, null), requestCode);
    }

    public static void startForUris(Activity activity, ArrayList<Uri> hasUri, String title, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, null, title, requestCode, hasUri), requestCode);
    }

    public static void startForUrisFromFragment(Fragment f, ArrayList<Uri> hasUri, String title, int requestCode) {
        f.startActivityForResult(buildIntent(f.getActivity(), null, title, requestCode, hasUri), requestCode);
    }

    private static Intent buildIntent(Activity activity, String remoteUid, String title, int requestCode, ArrayList<Uri> hasUri) {
        final Intent chooseCallBack = new Intent(activity, ChoosePhoneNumberActivity.class);
        chooseCallBack.putExtra(ChoosePhoneNumberActivity.EXRA_REMOTE_UID, remoteUid);
        chooseCallBack.putExtra(ChoosePhoneNumberActivity.EXTRA_TITLE, title);
        chooseCallBack.putParcelableArrayListExtra(ChoosePhoneNumberActivity.HAS_URI,  hasUri);
        // FLAG_ACTIVITY_NO_HISTORY drops the chooser from the back stack once the user leaves it
        // without choosing.
        chooseCallBack.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return chooseCallBack;
    }

	private PhoneNumbersAdapter adapter;
	private ArrayList<Uri> uriList;
	private String remoteUid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WindowManager.LayoutParams wlp = getWindow().getAttributes();
		// Dims the screen behind the dialog by a factor of 0.7, where 1.0 would be fully dark.
		wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlp.dimAmount = 0.7f;

		getWindow().setAttributes(wlp);
		setContentView(R.layout.list_phone_numbers);
		final TextView title = (TextView) findViewById(R.id.top_bg);
		title.setText(getIntent().getStringExtra(EXTRA_TITLE));

        // Null when started for a contact, since that starter passes no list.
        uriList = getIntent().getParcelableArrayListExtra(HAS_URI);
		remoteUid = getIntent().getStringExtra(EXRA_REMOTE_UID);
		// An empty or null uid keeps the passed list; otherwise the contact's phone URIs are used
		// instead.
		if (!TextUtils.isEmpty(remoteUid)) {
			final Contact contact = ContactHelper.getContactByUid(getContentResolver(),
					remoteUid);
			uriList = ContactHelper.getPhoneUris(getContentResolver(), contact);
		}
		adapter = new PhoneNumbersAdapter(this, R.layout.list_phone_numbers_row, uriList);
		getListView().setAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Returns the item at the tapped row; casting to Parcelable selects the Parcelable
		// overload of putExtra.
		final Uri uri = adapter.getItem(position);
		Log.logToSinks("ChoosePhoneNumberActivity: onListItemClick uri =", uri.getNumber());

		final Intent result = new Intent();
		result.putExtra("EXTRA_SELECT_URI", (Parcelable) uri);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}
}
