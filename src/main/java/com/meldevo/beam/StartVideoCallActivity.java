/*
 * Handles a VIDEO_CALL intent that carries a phone_number extra by starting a video call to that
 * number, then always closes. The call starts at once if the stack config allows video calls.
 * Otherwise it starts only after the contact's capabilities are loaded and show a video service.
 */
package com.meldevo.beam;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.config.StackConfig;

public class StartVideoCallActivity extends OblafenActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        try {
	        Intent intent = getIntent();
	        String action = intent.getAction();
	        String phoneNumber = intent.getStringExtra("phone_number");
	        
	        // Any other action, or a missing or empty number, skips straight to finish.
	        if ("com.meldevo.beam.VIDEO_CALL".equals(action) &&
        		!TextUtils.isEmpty(phoneNumber)) 
	        {
	        	String localPhoneNumber = ContactHelper.toLocalPhoneNumber(phoneNumber);
	        	Uri uri = new Uri(localPhoneNumber);
	        	StackConfig stackConfig = BeamApp.getOblafenConfig();
	    		Log.logToSinks("StartVideoCallActivity: onCreate: stackConfig=", stackConfig);
	        	if (stackConfig != null && stackConfig.videoCallAllowed) {
	        		UiCommons.startVideoCallChecked(this, uri.getUri(), 1);
	        	} else {
	        		ContactHelper.loadCapsIfNeeded(uri);
	        		// Both video capability flags are combined into one mask for a single
	        		// hasService check.
	        		if (uri.hasService(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO)) {
			        	UiCommons.startVideoCallChecked(this, uri.getUri(), 1);
	        		}
	        	}
	        }
    	} catch (Throwable e) {
    		e.printStackTrace();
    	} finally {
        	// In finally, so the screen closes after success, a refusal, or any Throwable.
        	finish();
    	}
    }
}
