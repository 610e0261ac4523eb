/*
 * Shows the wizard_welcome page with either caller-supplied text or the built-in welcome block,
 * plus an underlined EULA link and a next button. Next moves OutTheBoxActivity on a page. The EULA
 * link pushes a GenericWebViewFragment for getEulaPage onto the host OblafenFragmentActivity.
 * getDynamicContent and getEulaPage are public and overridable, so a subclass decides which
 * content block appears and which page the link loads.
 */
package com.meldevo.beam;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.technologyservices.cme.R;

public class OutTheBoxSettingsFragment extends BaseFragment
        implements View.OnClickListener {


    public OutTheBoxSettingsFragment() {}

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout
                .wizard_welcome, container, false);
        View next = view.findViewById(R.id.wizard_next);
        next.setOnClickListener(this);

        TextView dynamicContent = (TextView) view.findViewById(R.id.welcome_dynamic_content);

        // TextUtils.isEmpty treats null and a zero-length string alike, and both select the
        // predefined block. Any other text is shown as-is, and the predefined block is hidden.
        String url = getDynamicContent();
        if (!TextUtils.isEmpty(url)) {
            dynamicContent.setText(url);
            dynamicContent.setVisibility(View.VISIBLE);
            View predefinedContent = view.findViewById(R.id.welcome_predefined_content);
            predefinedContent.setVisibility(View.GONE);
        } else {
            dynamicContent.setVisibility(View.GONE);

            View predefinedContent = view.findViewById(R.id.welcome_predefined_content);
            predefinedContent.setVisibility(View.VISIBLE);
        }

        TextView eulaSecondPart = (TextView) view.findViewById(R.id.welcome_predefined_eula_second);
        // OR-ing keeps the existing paint flags and only adds underline, so the label reads as a
        // link.
        eulaSecondPart.setPaintFlags(eulaSecondPart.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        eulaSecondPart.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wizard_next) {
            if (getActivity() instanceof OutTheBoxActivity) {
                OutTheBoxActivity outTheBoxActivity = (OutTheBoxActivity) getActivity();
                outTheBoxActivity.goToNextPage();
            }
        } else if (id == R.id.welcome_predefined_eula_second) {
            // The two branches require different host types: next needs OutTheBoxActivity, while
            // the EULA link only needs OblafenFragmentActivity. With neither host, the click does
            // nothing.
            if (getActivity() instanceof OblafenFragmentActivity) {
                GenericWebViewFragment eulaFragment = GenericWebViewFragment.newInstance(getEulaPage());

                OblafenFragmentActivity oblafenFragmentActivity = (OblafenFragmentActivity) getActivity();
                oblafenFragmentActivity.showFragment(eulaFragment, R.anim.slide_right_center, R.anim.slide_center_right);
            }
        }
    }

    public String getDynamicContent() {
        return "";
    } //return your own content

    public String getEulaPage() {
        return "";
    } //return url to your EULA page
}
