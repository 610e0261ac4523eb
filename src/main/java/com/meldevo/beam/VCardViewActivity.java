package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.meldevo.beam.views.ContactCard.ContactCardListener;
import com.meldevo.beam.views.ContactCardInfo;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;
import com.meldevo.utils.VCardHelper;
import com.technologyservices.cme.R;

import oblafen.vcard.VCard;

/**
 * This activity displays vCard data in a full, detailed view.
 * It uses the {@link com.meldevo.beam.views.ContactCardInfo} class to display the information.
 * This view can be launched in either readonly or readwrite mode.
 */
public class VCardViewActivity extends OblafenActivity implements OnClickListener, ContactCardListener {
	/**
	 * These extra keys are shared by the launch helpers and onCreate, so renaming one means
	 * changing both sides.
	 */
	private static final String EXTRA_VCARD_EDITABLE = "EXTRA_VCARD_EDITABLE";
	private static final String EXTRA_VCARD_PATH = "EXTRA_VCARD_PATH";
	private static final String EXTRA_VCARD = "EXTRA_VCARD";
	private VCard vCard;
	private ContactCardInfo contactCard;
	private String vCardPath;

	/**
	 * This displays the full view of a vCard in editable mode.
	 * @param context {@link android.content.Context} used to launch this view
	 * @param vCard {@link oblafen.vcard.VCard} object to view
	 * @param vCardPath String for the full path and file name of vCard to load
	 */
	public static void startEditing(Context context, VCard vCard, String vCardPath) {
		// In editable mode the path tells the save button where to write the edited card.
		Intent intent = new Intent(context, VCardViewActivity.class);
		intent.putExtra(EXTRA_VCARD, vCard);
		intent.putExtra(EXTRA_VCARD_PATH, vCardPath);
		intent.putExtra(EXTRA_VCARD_EDITABLE, true);
		context.startActivity(intent);
	}

	/**
	 * This displays the full view of a vCard in editable mode and delivers a result.
	 * @param context {@link android.app.Activity} used to launch this view
	 * @param vCard {@link oblafen.vcard.VCard} object to view
	 * @param vCardPath String for the full path and file name of vCard to load
	 * @param resultCode request code used for this launch
	 */
	public static void startEditingForResult(Activity context, VCard vCard, String vCardPath, int resultCode) {
		// The value passed as resultCode is used as the request code, so the caller's
		// onActivityResult sees it as requestCode.
		Intent intent = new Intent(context, VCardViewActivity.class);
		intent.putExtra(EXTRA_VCARD, vCard);
		intent.putExtra(EXTRA_VCARD_PATH, vCardPath);
		intent.putExtra(EXTRA_VCARD_EDITABLE, true);
		context.startActivityForResult(intent, resultCode);
	}

	/**
	 * This displays the full view of a vCard in read-only mode.
	 * @param context {@link android.content.Context} used to launch this intent
	 * @param vCard {@link oblafen.vcard.VCard} object to view
	 */
	public static void startViewing(Context context, VCard vCard) {
		Intent intent = new Intent(context, VCardViewActivity.class);
		intent.putExtra(EXTRA_VCARD, vCard);
		context.startActivity(intent);
	}

	/**
	 * Same as {@link #startViewing(Context, oblafen.vcard.VCard)},
	 * except a path is passed instead of a {@link oblafen.vcard.VCard} object.
	 * This method will load the vCard at the given path
	 * @param context {@link android.content.Context} used to launch this intent
	 * @param vCardPath String for the full path and file name of vCard to load
	 */
	public static void startViewingByPath(Context context, String vCardPath) {
		Intent intent = new Intent(context, VCardViewActivity.class);
		intent.putExtra(EXTRA_VCARD_PATH, vCardPath);
		context.startActivity(intent);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vcard_extended);
		Intent intent = getIntent();
		// A missing flag means read-only; only the two startEditing helpers set it to true.
		boolean editable = intent.getBooleanExtra(EXTRA_VCARD_EDITABLE, false);

		if (editable) {
			findViewById(R.id.vcard_save_button_sep).setVisibility(View.VISIBLE);
			findViewById(R.id.vcard_save_button).setVisibility(View.VISIBLE);
			// The save and close buttons share one params object with weight 1, so they split the
			// bottom bar evenly. This is done only in editable mode, where the save button is made
			// visible.
			LinearLayout.LayoutParams bottomBarBtnsLL = (LinearLayout.LayoutParams) findViewById(R.id.vcard_save_button).getLayoutParams();
			bottomBarBtnsLL.weight = 1;
			findViewById(R.id.vcard_save_button).setLayoutParams(bottomBarBtnsLL);
			findViewById(R.id.vcard_close_button).setLayoutParams(bottomBarBtnsLL);
		}

		contactCard = new ContactCardInfo(this, this, this, editable);
		// A VCard object passed in the intent wins over the path; the file is loaded only when no
		// object came in, as with startViewingByPath.
		vCard = (VCard) intent.getSerializableExtra(EXTRA_VCARD);
		vCardPath = intent.getStringExtra(EXTRA_VCARD_PATH);
		if (vCard == null && vCardPath != null) {
			vCard = VCardHelper.loadVCard(vCardPath);
		}
		// vCard is still null here when neither extra was given.
		contactCard.bind(null, vCard);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
		((ScrollView)findViewById(R.id.vcard_scrollview)).addView(contactCard.getView(), params);

		// The close button, the bottom bar close button and the title all just finish without
		// saving.
		findViewById(R.id.vcard_close_button).setOnClickListener(this);
		findViewById(R.id.vcard_save_button).setOnClickListener(this);
		findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
		findViewById(R.id.vcard_title_text).setOnClickListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if (v_id == R.id.vcard_close_button) {
			finish();
		}
		else if (v_id == R.id.bottom_bar_close_button) {
			finish();
		}
		else if (v_id == R.id.vcard_title_text) {
			finish();
		}
		else if (v_id == R.id.vcard_save_button) {
			Log.logToSinks("VCardViewActivity : onClick :  R.id.vcard_save_button");
			vCard = contactCard.getVCard();
			// Without a path the edited card is not written to a file and goes back only through
			// the result intent.
			if (vCardPath != null) {
				VCardHelper.saveVCard(getApplication(), vCard, vCardPath);
			}
			Intent intent = new Intent();
			intent.putExtra(EXTRA_VCARD_PATH, vCard);
			// RESULT_OK reaches a caller only when the activity was started through
			// startEditingForResult.
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
