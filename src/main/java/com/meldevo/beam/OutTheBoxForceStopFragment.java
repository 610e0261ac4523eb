/*
 * Wizard page that explains force stop. Its description is formatted with the app name and its
 * okay label comes from the host activity. Okay moves to the next page and previous goes back.
 * Previous is hidden when the page was already accepted or back navigation is disabled.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.technologyservices.cme.R;

public class OutTheBoxForceStopFragment extends BaseFragment implements View.OnClickListener {

    private View okayButton;
    private View previousButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.out_the_box_force_stop, container, false);

        String productName = getResources().getString(R.string.app_name);
        // String.format substitutes the app name into the format specifier of the description
        // resource.
        String description = String.format(getResources().getString(R.string.otb_force_stop_desc), productName);
        ((TextView) view.findViewById(R.id.description)).setText(description);

        okayButton = view.findViewById(R.id.otb_force_stop_okay);
        okayButton.setOnClickListener(this);

        previousButton = view.findViewById(R.id.otb_force_stop_previous);
        // The listener is attached even if the button is hidden just below; a GONE view receives
        // no clicks.
        previousButton.setOnClickListener(this);

        // hide the previous button when already accepted or when going back is not enabled
        if (alreadyAccepted || !BeamApp.getInstance().otbBackEnabled) {
            view.findViewById(R.id.otb_force_stop_previous).setVisibility(View.GONE);
        }

        // set the okay button text
        String nextText = ((OutTheBoxActivity) getActivity()).getNextButtonText(this);
        ((TextView) okayButton.findViewById(R.id.otb_force_stop_okay_text)).setText(nextText);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Okay advances and previous goes back through the host OutTheBoxActivity.
        if (view.getId() == R.id.otb_force_stop_okay) {
            ((OutTheBoxActivity) getActivity()).goToNextPage();
        } else if (view.getId() == R.id.otb_force_stop_previous) {
            ((OutTheBoxActivity) getActivity()).goToPreviousPage();
        }
    }

}
