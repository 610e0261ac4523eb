/*
 * Shows buttons that turn call forwarding on or off for the "unreachable" and "always" cases by
 * dialing a short code. The code comes from an OblafenController config key, or from a built-in
 * default when that value is empty. Each tap passes the code to dialShortCode, which either places
 * the call through the SIP telephony stack or opens the system dialer with a tel: URI. A private
 * preference records whether the screen has been opened before. On that first open both disable
 * buttons are hidden, the footer hint stays visible, and any dial button also ends the hosting
 * activity through finishWithResult.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class IncomingCallSettingFragment extends Fragment implements View.OnClickListener {

    private View alwaysDisableButton;
    private View unreachableDisableButton;
    private SharedPreferences prefs;
    /**
     * Read once in onCreateView; true only for the instance created on the very first open, and
     * used by onClick to decide whether dialing also closes the activity.
     */
    private boolean firstOpen;
    private View footerHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.incoming_calls_setting, container, false);

        rootView.findViewById(R.id.close_btn).setVisibility(View.GONE);
        rootView.findViewById(R.id.back_btn).setOnClickListener(this);

        rootView.findViewById(R.id.incoming_calls_setting_unreachable_enable_btn).setOnClickListener(this);
        rootView.findViewById(R.id.incoming_calls_setting_always_enable_btn).setOnClickListener(this);

        unreachableDisableButton = rootView.findViewById(R.id.incoming_calls_setting_unreachable_disable_btn);
        unreachableDisableButton.setOnClickListener(this);
        alwaysDisableButton = rootView.findViewById(R.id.incoming_calls_setting_always_disable_btn);
        alwaysDisableButton.setOnClickListener(this);

        footerHint = rootView.findViewById(R.id.footer_hint);

        prefs = getActivity().getSharedPreferences("IncomingCallSettingFragment", Context.MODE_PRIVATE);
        firstOpen = prefs.getBoolean("IS_FIRST_OPEN_KEY", true);
        if (firstOpen) {
            unreachableDisableButton.setVisibility(View.INVISIBLE);
            alwaysDisableButton.setVisibility(View.INVISIBLE);
            // commit() writes synchronously, so the next onCreateView reads false. The flag is
            // cleared as soon as the screen is shown, not when a button is tapped, so leaving
            // without choosing still counts as the first open.
            prefs.edit().putBoolean("IS_FIRST_OPEN_KEY", false).commit();
        } else {
            // After the first open the hint is removed with GONE so it takes no layout space,
            // while both disable buttons stay visible.
            footerHint.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Every dial branch follows the same steps: log, read its config key, fall back to the
        // built-in code if needed, dial, then finish with a result only on the first open.
        final int vId = v.getId();
        if (vId == R.id.incoming_calls_setting_unreachable_enable_btn) {
            final String TAG = ": onClick: turn on Wi-Fi calling - Unreachable";
            Log.log("IncomingCallSettingFragment", TAG);

            String shortCode;
            shortCode = OblafenController.getInstance().getConfig("WiFiCall.CallForwardUnreachableOn");
            // TextUtils.isEmpty treats both null and "" as missing, so an absent key and an empty
            // value both select the default code.
            if (TextUtils.isEmpty(shortCode))
                shortCode = "**62*9434#";

            dialShortCode(shortCode);

            // instanceof is false for null, so a detached fragment still dials but does not try to
            // finish an activity.
            if (firstOpen && getActivity() instanceof IncomingCallsSettingActivity) {
                ((IncomingCallsSettingActivity) getActivity()).finishWithResult();
            }

        } else if (vId == R.id.incoming_calls_setting_unreachable_disable_btn) {

            final String TAG = ": onClick: turn off Wi-Fi calling - Unreachable";
            Log.log("IncomingCallSettingFragment", TAG);
            String shortCode;
            shortCode = OblafenController.getInstance().getConfig("WiFiCall.CallForwardUnreachableOff");
            if (TextUtils.isEmpty(shortCode))
                shortCode = "##62#";

            dialShortCode(shortCode);

            if (firstOpen && getActivity() instanceof IncomingCallsSettingActivity) {
                ((IncomingCallsSettingActivity) getActivity()).finishWithResult();
            }

        } else if (vId == R.id.incoming_calls_setting_always_enable_btn) {
            final String TAG = ": onClick: turn off Wi-Fi calling - Always";
            Log.log("IncomingCallSettingFragment", TAG);
            String shortCode;
            shortCode = OblafenController.getInstance().getConfig("WiFiCall.CallForwardAlwaysOn");
            if (TextUtils.isEmpty(shortCode))
                shortCode = "**21*9434#";

            dialShortCode(shortCode);

            if (firstOpen && getActivity() instanceof IncomingCallsSettingActivity) {
                ((IncomingCallsSettingActivity) getActivity()).finishWithResult();
            }

        } else if (vId == R.id.incoming_calls_setting_always_disable_btn) {
            final String TAG = ": onClick: turn off Wi-Fi calling - Always";
            Log.log("IncomingCallSettingFragment", TAG);
            String shortCode;
            shortCode = OblafenController.getInstance().getConfig("WiFiCall.CallForwardAlwaysOff");
            if (TextUtils.isEmpty(shortCode))
                shortCode = "##21#";

            dialShortCode(shortCode);

            if (firstOpen && getActivity() instanceof IncomingCallsSettingActivity) {
                ((IncomingCallsSettingActivity) getActivity()).finishWithResult();
            }

        } else if (vId == R.id.back_btn) {
            // Back calls plain finish() rather than finishWithResult, even on the first open.
            getActivity().finish();
        } else if (vId == R.id.close_btn) {
            if (getActivity() instanceof IncomingCallsSettingActivity) {
                ((IncomingCallsSettingActivity) getActivity()).finishWithResult();
            }
        }

    }

    /**
     * The SIP switch is read from config on every tap, so a config change takes effect on the next
     * dial. Any exception, such as no activity handling ACTION_DIAL, is printed and swallowed, and
     * the screen stays as it is.
     */
    private void dialShortCode(String shortCode) {
        try {
            String sipDialingProp = OblafenController.getInstance().getConfig("Client.DialCallForwardShortCodeViaSip");
            if ("1".equals(sipDialingProp)) {
                placeCallOnSip(shortCode);
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Uri.encode turns '#' into %23 while leaving '*' and digits as they are, so
                // "**62*9434#" becomes "tel:**62*9434%23". Unencoded, the '#' would start a URI
                // fragment and cut the code short.
                intent.setData(Uri.parse("tel:" + Uri.encode(shortCode)));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the call only when OblafenController reports a connection; otherwise the tap does
     * nothing visible. Here the URI is "tel:" plus the raw, unencoded code, unlike the dialer
     * path.
     */
    private void placeCallOnSip(String shortCode) {
        try {
            if (OblafenController.isConnected()) {
                String targetUri = "tel:" + shortCode;
                Log.logToSinks("IncomingCallsSettingFragment: placeCallOnSip: dial via sip: ", targetUri);
                OblafenController ctlr = OblafenController.getInstance();
                // Only the target URI and the single property string are supplied; the other
                // arguments are null or false.
                ctlr.getTelephony().makeCall(targetUri, null, false, null, new String[]{"PROPERTY_AUTO_TERMINATE_CALL_ON_EARLY_RESPONSE"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fragment with the given arguments bundle; nothing in this class reads those
     * arguments.
     */
    public static IncomingCallSettingFragment newInstance(Bundle args) {
        IncomingCallSettingFragment fragment = new IncomingCallSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
