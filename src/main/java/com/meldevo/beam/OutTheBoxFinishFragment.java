/*
 * Shows a wizard page inflated from wizard_wifi_calling and registers itself as click listener for
 * its close, place-call and accept buttons. The host can pass an acceptance flag through
 * setAccepted, and it is kept in wifiCallingEnabled. Clicks are only examined when the fragment is
 * attached to an OutTheBoxActivity, and they are told apart by view id.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class OutTheBoxFinishFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These view references are assigned in onCreateView and stay null until it has run.
     */
    private TextView titleView;
    private TextView titleDescView;
    private TextView titleDescMoreView;
    private TextView termsView;
    private View bottomBar;
    private ToggleButton toggleButton;
    private View progressBar;
    private View loadingCircle;
    private View activationFailureView;
    private TextView closeButton;
    private TextView placeCallButton;
    private TextView acceptButton;

    private boolean wifiCallingEnabled;

    /**
     * Overrides the BaseFragment hook; each call replaces the earlier value.
     */
    @Override
    public void setAccepted(boolean accepted) {
        wifiCallingEnabled = accepted;
    }

    private int stateCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    public OutTheBoxFinishFragment() {}

    /**
     * Each lookup is cast to a widget type, so the layout must give these ids matching widget
     * types or a ClassCastException follows. A missing button id returns null, and the
     * setOnClickListener calls below then throw.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        Log.log("WizardWiFiCallingFragment method=onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.wizard_wifi_calling, container, false);

        titleView = (TextView) view.findViewById(R.id.title);
        titleDescView = (TextView) view.findViewById(R.id.title_desc);
        titleDescMoreView = (TextView) view.findViewById(R.id.title_desc_more);
        termsView = (TextView) view.findViewById(R.id.terms_and_conditions);
        bottomBar = view.findViewById(R.id.wifi_bottom_bar);
        toggleButton = (ToggleButton) view.findViewById(R.id.toggle_button);
        progressBar = view.findViewById(R.id.progress_bar);
        loadingCircle = view.findViewById(R.id.loading_circle);
        activationFailureView = view.findViewById(R.id.activation_failure);
        closeButton = (TextView) view.findViewById(R.id.wizard_close);
        placeCallButton = (TextView) view.findViewById(R.id.wizard_place_regular_call);
        acceptButton = (TextView) view.findViewById(R.id.wizard_accept);

        closeButton.setOnClickListener(this);
        placeCallButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The instanceof test is also false when getActivity returns null, so clicks after
        // detaching are ignored.
        if (getActivity() instanceof OutTheBoxActivity) {
            int id = v.getId();
            if (id == R.id.wizard_close) {
            } else if (id == R.id.wizard_place_regular_call) {
            } else if (id == R.id.wizard_accept) {
            }
        }
    }
}
