/*
 * Wizard page that asks the user to make this app the default SMS app. onCreateView picks one of
 * two layouts, fills the texts with the app name, and wires the next, back and don't-set buttons.
 * Navigation clicks are forwarded to the hosting OutTheBoxActivity. onResume and onActivityResult
 * both move the page into a confirmed state: the choice buttons are hidden, an activated icon and
 * confirmation text appear, and the next button becomes visible. The back button is shown only
 * when the page was not already accepted and back navigation is enabled app-wide.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

public class OutTheBoxDefaultMessagingFragment extends BaseFragment implements View.OnClickListener {

    private ImageView joynImage;
    private ImageView activatedIcon;
    private TextView questionText;
    private View rootView;
    private View setDefaultButton;
    private View nextButton;
    private View dontSetDefaultButton;

    /**
     * Request code 1. onActivityResult matches the same value, written there as a literal.
     */
    private final int defaultSmsRequest=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The new-UX layout needs both a loaded Oblafen config and the resource flag; otherwise the
        // classic layout is used. Both layouts must contain every id looked up below.
        if( BeamApp.getOblafenConfig() != null && getActivity().getResources().getBoolean(R.bool.display_wizard_sms_default_app_new_ux)){
            rootView = inflater.inflate(R.layout.wizard_default_messaging, container, false);
        }else {
            rootView = inflater.inflate(R.layout.out_the_box_default_messaging, container, false);

        }

        nextButton = rootView.findViewById(R.id.otb_welcome_next);
        nextButton.setOnClickListener(this);

        setDefaultButton = rootView.findViewById(R.id.otb_set_default_messaging_app_btn);
        setDefaultButton.setOnClickListener(this);

        dontSetDefaultButton = rootView.findViewById(R.id.otb_dont_set_default_messaging_app_btn);
        dontSetDefaultButton.setOnClickListener(this);

        // Back is wired only when both conditions hold. Otherwise it is set to GONE, so it takes
        // no space in the layout.
        if (!alreadyAccepted && BeamApp.getInstance().otbBackEnabled) {
            rootView.findViewById(R.id.otb_name_back).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.otb_name_back).setVisibility(View.GONE);
        }

        joynImage = (ImageView) rootView.findViewById(R.id.otb_welcome_joyn);
        activatedIcon = (ImageView) rootView.findViewById(R.id.otb_activated_icon);

        // The app name fills the placeholder in both the description string and the question
        // string.
        String productName = getString(R.string.app_name);


        ((TextView) rootView.findViewById(R.id.otb_welcome_desc)).setText(getString(R.string.otb_default_mess, productName));

        questionText = (TextView) rootView.findViewById(R.id.otb_set_default_messaging_app_question);
        questionText.setText(getString(R.string.otb_default_mess_btn, productName));

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Clicks are ignored unless the host is an OutTheBoxActivity. A detached fragment has a
        // null activity, which also fails this instanceof test.
        if (getActivity() instanceof OutTheBoxActivity) {
            if (v.getId() == R.id.otb_welcome_next) {
                ((OutTheBoxActivity) getActivity()).goToNextPage();
            } else if (v.getId() == R.id.otb_name_back) {
                ((OutTheBoxActivity) getActivity()).goToPreviousPage();
            } else if (v.getId() == R.id.otb_dont_set_default_messaging_app_btn) {
                ((OutTheBoxActivity) getActivity()).goToNextPage();
                // Besides skipping ahead, this fades in this page's next button.
                animateIn(nextButton);
            }
        }

    }

    /**
     * The view is made visible before the fade starts, so the animation is drawn even when the
     * view was GONE.
     */
    private void animateIn(View view) {
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeIn);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Activity activity = getActivity();
            // With no attached activity, the tracker's current activity is used for the
            // default-SMS check. The confirmed state is applied only while the set button is still
            // visible. On later resumes the button is GONE, so the else branch runs instead.
            if (!ActivityTracker.isNotDefaultSmsApp(activity == null ? ActivityTracker.getCurrentActivity() : activity)
                    && setDefaultButton.getVisibility() == View.VISIBLE) {
                activatedIcon.setVisibility(View.VISIBLE);
                setDefaultButton.setVisibility(View.GONE);
                dontSetDefaultButton.setVisibility(View.GONE);
                questionText.setText(getString(R.string.otb_default_mess_confirmation, getString(R.string.app_name)));
                setDefaultButton.setEnabled(false);
                dontSetDefaultButton.setEnabled(false);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                setDefaultButton.setEnabled(true);
                dontSetDefaultButton.setEnabled(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // An OK result switches to the confirmed state and fades in next. Any other
            // result re-enables both buttons.
            if (resultCode == Activity.RESULT_OK) {
                activatedIcon.setVisibility(View.VISIBLE);
                setDefaultButton.setVisibility(View.GONE);
                dontSetDefaultButton.setVisibility(View.GONE);
                questionText.setText(getString(R.string.otb_default_mess_confirmation, getString(R.string.app_name)));

                // Here the next button fades in, whereas onResume shows it at once.
                animateIn(nextButton);
            } else {
                setDefaultButton.setEnabled(true);
                dontSetDefaultButton .setEnabled(true);
            }
        }
    }
}
