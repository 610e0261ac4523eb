/*
 * Wizard page that requires the user to tick an acceptance box before the finish button works.
 * newInstance stores the initial accepted value in the fragment's arguments. onCreateView reads
 * that value, sets the check icon, and sets the finish button's enabled state and dimming. Tapping
 * the check area toggles the value and refreshes the button. A static active flag is true from
 * onCreate until onDestroy.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class OutTheBoxEmergenciesSpecialtiesFragment extends BaseFragment implements View.OnClickListener {

    private View finishText;
    private View finishImage;
    private View checkArea;
    private View checkIcon;
    private View finishButton;
    private boolean accepted;

    /**
     * Set in onCreate and cleared in onDestroy. Because it is static, all instances share this one
     * flag.
     */
    public static boolean active = false;

    /**
     * The accepted value goes into the arguments Bundle, which the fragment framework keeps when
     * the fragment is recreated.
     */
    public static OutTheBoxEmergenciesSpecialtiesFragment newInstance(boolean accepted) {
        OutTheBoxEmergenciesSpecialtiesFragment fragment = new OutTheBoxEmergenciesSpecialtiesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_ACCEPTED", accepted);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log("OutTheBoxEmergenciesSpecialtiesFragment method=onCreateView");

        View view = inflater.inflate(R.layout.out_the_box_emergencies_specialties, container, false);

        finishButton = view.findViewById(R.id.otb_emergencies_specialties_finish);
        finishButton.setOnClickListener(this);

        finishText = view.findViewById(R.id.otb_emergencies_specialties_finish_text);
        finishImage = view.findViewById(R.id.otb_emergencies_specialties_finish_img);

        // The finish label comes from the host. The cast assumes the host is an OutTheBoxActivity
        // and throws ClassCastException otherwise.
        String buttonText = ((OutTheBoxActivity) getActivity()).getNextButtonText(this);
        ((TextView) finishText).setText(buttonText);

        checkIcon = view.findViewById(R.id.otb_accept_chk);
        checkArea = view.findViewById(R.id.otb_accept_chk_area);
        checkArea.setOnClickListener(this);

        if (!alreadyAccepted && BeamApp.getInstance().otbBackEnabled) {
            view.findViewById(R.id.otb_emergencies_specialties_back).setOnClickListener(this);
        } else {
            view.findViewById(R.id.otb_emergencies_specialties_back).setVisibility(View.GONE);
        }

        // Without arguments, accepted keeps its field value, which is false on a new instance.
        Bundle args = getArguments();
        if (args != null) {
            accepted = args.getBoolean("IS_ACCEPTED", false);
        }

        // The icon and field are set first, because updateFinishState reads the accepted field.
        setChecked(accepted);
        updateFinishState();

        return view;
    }

    @Override
    public void onClick(View v) {
        if (getActivity() instanceof OutTheBoxActivity) {
            if (v.getId() == R.id.otb_emergencies_specialties_finish) {
                ((OutTheBoxActivity) getActivity()).goToNextPage();
            } else if (v.getId() == R.id.otb_emergencies_specialties_back) {
                ((OutTheBoxActivity) getActivity()).goToPreviousPage();
            } else if (v.getId() == R.id.otb_accept_chk_area) {
                // The value is toggled first so that the finish state reflects the new value. For
                // example, false becomes true and the finish button becomes enabled.
                toggleAccepted();
                updateFinishState();
            }
        }

    }

    /**
     * Enables finish only when accepted. When not accepted, the image and text are dimmed to half
     * alpha (0.5).
     */
    private void updateFinishState() {
        finishButton.setEnabled(accepted);
        if (accepted) {
            finishImage.setAlpha(1.0f);
            finishText.setAlpha(1.0f);
        } else {
            finishImage.setAlpha(0.5f);
            finishText.setAlpha(0.5f);
        }

    }

    /**
     * Sets the icon and the accepted field together, so the two always match.
     */
    private void setChecked(boolean isChecked) {
        if (isChecked) {
            ((ImageView) checkIcon).setImageResource(R.drawable.contact_picker_checked_white);
            accepted = true;
        } else {
            ((ImageView) checkIcon).setImageResource(R.drawable.contact_picker_unchecked_white);
            accepted = false;
        }
    }

    private void toggleAccepted() {
        setChecked(!accepted);
    }

}
