/*
 * Takes the address in the launch intent's data URI and places an HD call to it through
 * DialerInCallActivity. The address goes inside a contacts phone-lookup filter URI. If a call is
 * already active or the service is offline, the exception is printed and the activity carries on.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.utils.Log;

import oblafen.mmtel.AlreadyOnCallException;

public class VideoCallActivityForAlias extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
			// The scheme-specific part of the data URI, such as "+15551234" from "tel:+15551234",
			// is URI-encoded and appended to PhoneLookup.CONTENT_FILTER_URI. The resulting string
			// is what gets dialled.
			DialerInCallActivity.placeHdCall(getApplicationContext(), Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(intent.getData().getSchemeSpecificPart())).toString(), 1);
		} catch (AlreadyOnCallException e) {
			e.printStackTrace();
		} catch (ServiceOfflineException e) {
			e.printStackTrace();
		}
        Log.log(new Object[]{"VideoCallActivityForAlias uri:"+Uri.encode(intent.getData().getSchemeSpecificPart())});

	}
	
}
