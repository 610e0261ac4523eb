/*
 * Offers actions for the number typed on the keypad and reports the user's choice to the target
 * fragment. newInstance stores the flags in the arguments and sets the target fragment and request
 * code. onCreateView reads the flags back, builds the option list and the grid, and animates the
 * panel in. A grid tap sends the chosen option's ordinal to the target's onActivityResult. A
 * choice, the back key and a tap on the root layout all leave through dismissWithAnimation.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.meldevo.beam.adapter.KeypadOption;
import com.meldevo.beam.adapter.KeypadOptionAdapter;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker for the options offered for a number entered on the keypad.
 */
public class KeypadOptionPickerFragment extends Fragment implements
		View.OnClickListener, android.widget.AdapterView.OnItemClickListener {

	private static final String					TAG										= "pl";

	private GridView								gridView;

	private boolean									videoCapable;
	private boolean									showAddContact;
	private boolean									rcsCapable;
	private String									rcsNumber;

	/**
	 * Options in grid order. onItemClick indexes this list by grid position, so it must stay the
	 * same list the adapter was built from.
	 */
	private List<KeypadOption>	options;

	private TextView								titleView;
	/**
	 * The target receives KeypadOption ordinals as result codes. These constants let it compare
	 * against them, and their values shift if the enum is reordered.
	 */
	public static final int							OPTION_ADD_CONTACT						= KeypadOption.ADD_CONTACT
																									.ordinal();
	public static final int							OPTION_ADD_TO_EXISTING_CONTACT			= KeypadOption.ADD_TO_EXISTING_CONTACT
																									.ordinal();
	public static final int							OPTION_SEND_MESSAGE						= KeypadOption.SEND_MESSAGE
																									.ordinal();
	public static final int							OPTION_PLACE_VIDEO_CALL					= KeypadOption.PLACE_VIDEO_CALL
																									.ordinal();

	/**
	 * Stores the flags in the arguments bundle. owner becomes the target fragment, and requestCode
	 * is passed back to it as the first argument of onActivityResult.
	 */
	public static KeypadOptionPickerFragment newInstance(
			final Fragment owner, final int requestCode,
			final boolean addContactEnabled, final boolean videoCapable,
			final boolean rcsCapable, final String rcsNumber) {

		final Bundle extras = new Bundle();
		extras.putBoolean("IS_VIDEO_CAP_EXTRA", videoCapable);
		extras.putBoolean("IS_SHOW_ADD_CONTACT_EXTRA", addContactEnabled);
		extras.putBoolean("HAS_RCS_CAP", rcsCapable);
		extras.putString("HAS_RCS_CAP_NUMBER", rcsNumber);

		final KeypadOptionPickerFragment keypadOptionPickerFragment = new KeypadOptionPickerFragment();
		keypadOptionPickerFragment.setTargetFragment(owner, requestCode);
		keypadOptionPickerFragment.setArguments(extras);
		return keypadOptionPickerFragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Log.log(KeypadOptionPickerFragment.TAG, " onCreateView");
		final View view = inflater.inflate(R.layout.keypad_option_picker,
				container, false);

		// A key missing from the arguments reads as false, or as null for the number string. The
		// flags must be read before the option list below is built.
		this.videoCapable = getArguments().getBoolean("IS_VIDEO_CAP_EXTRA");
		this.showAddContact = getArguments().getBoolean(
				"IS_SHOW_ADD_CONTACT_EXTRA");

		this.rcsCapable = getArguments().getBoolean("HAS_RCS_CAP");
		this.rcsNumber = getArguments().getString("HAS_RCS_CAP_NUMBER");

		this.titleView = (TextView) view.findViewById(R.id.title);
		// If no number was passed in the arguments, the title ends in the text null, because
		// string concatenation prints it that way.
		this.titleView.setText(getString(R.string.beam_settings_more_title)
				+ ": " + this.rcsNumber);

		this.options = new ArrayList<KeypadOption>();

		// Options are added in pairs: the add-contact flag adds two and the video flag adds two,
		// so the list holds 0, 2 or 4 entries.
		if (this.showAddContact) {

			this.options.add(KeypadOption.ADD_CONTACT);
			this.options.add(KeypadOption.ADD_TO_EXISTING_CONTACT);

		}

		if (this.videoCapable) {

			this.options.add(KeypadOption.PLACE_VIDEO_CALL);
			this.options.add(KeypadOption.SEND_MESSAGE);

		}
		populateGrid(view, this.options);

		// Focus in touch mode lets the root view receive key events, which the back-key listener
		// set below depends on.
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		view.setOnKeyListener(new KeypadBackKeyListener(this));

		final Animation slideUpAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_bottom_center);
		final Animation fadeInAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.fadein);
		slideUpAnimation.setFillAfter(true);
		view.findViewById(R.id.container).startAnimation(slideUpAnimation);
		view.findViewById(R.id.root_layout).startAnimation(fadeInAnimation);
		view.findViewById(R.id.root_layout).setOnClickListener(this);
		return view;
	}

	/**
	 * Binds the options to the grid and picks a column count from how many there are. One option
	 * gives one column, 2 or 4 give two, and any other count gives three. For example, an empty
	 * list (both flags off) falls to the last branch and gets three columns over an empty grid.
	 */
	private void populateGrid(final View view, final List<KeypadOption> options) {

		final KeypadOptionAdapter optionsAdapter;
		optionsAdapter = new KeypadOptionAdapter(getActivity(),
				R.layout.keypad_option_picker_item, options);

		this.gridView = (GridView) view.findViewById(R.id.options_gridview);
		this.gridView.setAdapter(optionsAdapter);
		this.gridView.setOnItemClickListener(this);

		// figure out columns
		int columns;
		if (options.size() == 1) {
			columns = 1;
		} else {
			if ((options.size() == 2) || (options.size() == 4)) {
				columns = 2;
			} else {
				columns = 3;
			}
		}

		this.gridView.setNumColumns(columns);

	}

	/**
	 * Plays the slide-out and fade-out animations, with a DismissAnimationListener attached to the
	 * slide. fillAfter holds the panel at its end position once the slide finishes. getView() is
	 * dereferenced, so the view must still exist.
	 */
	final void dismissWithAnimation() {
		final Animation slideInAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_center_bottom);
		final Animation fadeOutAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.fadeout);
		slideInAnimation.setFillAfter(true);

		slideInAnimation
				.setAnimationListener(new DismissAnimationListener(this));
		getView().findViewById(R.id.container)
				.startAnimation(slideInAnimation);
		getView().findViewById(R.id.root_layout).startAnimation(
				fadeOutAnimation);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		final int id = v.getId();

		switch (id) {

			case R.id.root_layout: {
				dismissWithAnimation();
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(final AdapterView<?> adapter, final View v,
			final int i, final long l) {
		// The grid position indexes options directly. The ordinal, not the position, is what gets
		// sent, so PLACE_VIDEO_CALL reports OPTION_PLACE_VIDEO_CALL whether it sits first or
		// third.
		final KeypadOption action = this.options.get(i);
		final int userAction = action.ordinal();
		if (userAction > -1) {
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					userAction, null);
			dismissWithAnimation();
		}
	}

}
