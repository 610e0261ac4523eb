/*
 * Shows the welcome page of the out-of-box flow. It inflates the welcome layout, labels the next
 * button with text supplied by the host activity, hides the Joyn button, and moves the host to its
 * next page when the next button is clicked.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.technologyservices.cme.R;

public class OutTheBoxWelcomeFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.out_the_box_welcome, container, false);
		
		view.findViewById(R.id.otb_welcome_next).setOnClickListener(this);
		
		// The fragment must be hosted by OutTheBoxActivity, because this unchecked cast throws
		// ClassCastException otherwise; onClick, by contrast, checks the type before casting.
		OutTheBoxActivity activity = (OutTheBoxActivity)getActivity();
		
		String nextText = activity.getNextButtonText(this);
		TextView nextButtonText = (TextView)view.findViewById(R.id.otb_welcome_next_text);
		nextButtonText.setText(nextText);
		
		// hide the Joyn button and show the padding.
		view.findViewById(R.id.otb_welcome_joyn).setVisibility(View.GONE);
		view.findViewById(R.id.otb_welcome_joyn_padding).setVisibility(View.VISIBLE);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		if ((getActivity() instanceof OutTheBoxActivity) && (v.getId() == R.id.otb_welcome_next))
			((OutTheBoxActivity)getActivity()).goToNextPage();
	}

}
