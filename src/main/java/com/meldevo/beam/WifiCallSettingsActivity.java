/*
 * Wi-Fi calling settings screen: a checkmark shows whether the client reports Wi-Fi calling as
 * enabled, an edit button opens the incoming calls settings, and a close button finishes. Callers
 * start it for a result with a slide transition, and it closes itself when a child screen returns
 * result code 10.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

public class WifiCallSettingsActivity extends OblafenActivity implements View.OnClickListener {

    public static void launch(Activity activity) {
        Intent startIntent = new Intent(activity, WifiCallSettingsActivity.class);
        // Request code 1000 comes back to the calling activity's onActivityResult when this screen
        // finishes.
        activity.startActivityForResult(startIntent, 1000);
        // The transition is set right after the start call so that it applies to this launch.
        activity.overridePendingTransition(com.technologyservices.cme.R.anim.activity_slide_up, com.technologyservices.cme.R.anim.activity_slide_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("WifiCallSettingsActivity", ": onCreate");
        super.onCreate(savedInstanceState);
        setContentView(com.technologyservices.cme.R.layout.wifi_call_settings);
        findViewById(com.technologyservices.cme.R.id.close_btn).setOnClickListener(this);
        findViewById(com.technologyservices.cme.R.id.wifi_call_settings_incoming_edit_btn).setOnClickListener(this);
        // The checkmark is visible only when a client exists and reports Wi-Fi calling enabled;
        // without a client it stays invisible.
        if (OblafenController.getOblafenClient() != null && OblafenController.getOblafenClient().isWiFiCallingEnabled())
            findViewById(com.technologyservices.cme.R.id.outgoing_checkmark).setVisibility(View.VISIBLE);
        else
            findViewById(com.technologyservices.cme.R.id.outgoing_checkmark).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.log("WifiCallSettingsActivity", ": onActivityResult: requestCode=", requestCode, ", resultCode=", resultCode);

        // Any other result code, including cancel, leaves this screen open; requestCode is only
        // logged.
        if (resultCode == 10) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.technologyservices.cme.R.id.wifi_call_settings_incoming_edit_btn:
                // Opens the incoming calls screen with request code 1000, whose result reaches
                // onActivityResult above.
                IncomingCallsSettingActivity.start(this, 1000);
                break;
            case com.technologyservices.cme.R.id.close_btn:
                finish();
                break;
        }
    }

}
