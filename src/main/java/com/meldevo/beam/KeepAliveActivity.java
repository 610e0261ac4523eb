package com.meldevo.beam;

import android.content.Intent;
import android.os.Bundle;

import com.oblafen.service.OblafenService;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;

/**
 * keep alive activity 
 * this is a dummy activity that starts the oblafen service and finishes without showing the ui. 
 */
public class KeepAliveActivity extends OblafenActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.log("KeepAliveActivity", ": onCreate: create for oblafen service");

        // start the oblafen service
        Intent service = new Intent(getApplicationContext(), OblafenService.class);
        // The explicit component already picks the service. The action string only marks this
        // start request.
        service.setAction("com.oblafen.service");
        // finish() is called right after the service start is requested, so no layout is ever set
        // and nothing is drawn.
        startService(service);

        // finish this activity
        finish();
    }
}
