/*
 * Shows a list of option strings in an animated overlay. A tap on a row reports the row index and
 * the selectionTag to the listener, and a tap on the outer container closes the overlay. The
 * overlay slides and fades in when the view is created, and dismiss plays the reverse animations.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.technologyservices.cme.R;

public class OptionsPickerFragment extends ListFragment implements View.OnClickListener {

	ListView optionsList;
	boolean dismissAfterPick = true;

	private int selectedIndex;
	private final String title;
	private final String[] options;
	private final int selectionTag;

	final OptionSelectionListener listener;

	/**
	 * The system recreates the picker with this one, after a turn of the phone or a restored
	 * process. It has no options and no listener to tell, so it closes in onCreate.
	 */
	public OptionsPickerFragment() {
		this(new String[0], -1, null, null, false);
	}

	public OptionsPickerFragment(String[] options, int selectionTag, String title,
			OptionSelectionListener listener, boolean dismissAfterPick) {
		this.options = options;
		this.selectionTag = selectionTag;
		this.listener = listener;
		selectedIndex = -1;
		this.title = title;
		this.dismissAfterPick = dismissAfterPick;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is null only on the no-argument path. dismiss then runs before any view
		// exists, so it removes the fragment directly without animating.
		if (listener == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.options_picker, container, false);
		optionsList = (ListView) view.findViewById(android.R.id.list);
		OptionListAdapter adapter = new OptionListAdapter(this, getActivity(),
				R.layout.options_picker_row, options);
		optionsList.setAdapter(adapter);

		view.findViewById(R.id.container).setOnClickListener(this);
		((TextView) view.findViewById(R.id.title)).setText(title);

		Animation options = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_center);
		Animation container_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
		options.setFillAfter(true);
		view.findViewById(R.id.options_container).startAnimation(options);
		view.findViewById(R.id.container).startAnimation(container_anim);

		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		selectedIndex = position;
		if (selectedIndex > -1) {
			if (!dismissAfterPick && getActivity() != null) {
				listener.onPickerClosing();
				getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
				getActivity().getSupportFragmentManager().popBackStack();
			}
			listener.onOptionSelected(selectedIndex, selectionTag);
		}
		if (dismissAfterPick)
			dismiss();
	}

	/**
	 * FadeOutEndListener is attached to the slide-out animation, and setFillAfter keeps its last
	 * frame in place until then. Without a view, the fragment is removed and the back stack popped
	 * at once.
	 */
	public void dismiss() {
		Animation options = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_bottom);
		Animation container_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
		options.setFillAfter(true);

		options.setAnimationListener(new FadeOutEndListener(this));

		if (getView() != null) {
			getView().findViewById(R.id.options_container).startAnimation(options);
			getView().findViewById(R.id.container).startAnimation(container_anim);
		} else {
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.container) {
			dismiss();
		}
	}
}
