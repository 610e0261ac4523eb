/*
 * Hosts the location popup fragment in the panel layout and shows it as a dialog over a dimmed
 * background. onCreate builds LocationPopupFragment from the saved state and places it in the
 * panel. A call to close through LocationPopupListener finishes the activity.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

/**
 * 
 * Activity hosting the location popup
 * 
 */
public class LocationPopupActivity extends OblafenFragmentActivity implements LocationPopupListener
{

    // intent extra keys
    public static String URI_EXTRA = "EXTRA_URI";
    /**
     * Public intent extra keys for this popup, for a uri and a history entry.
     */
    public static String HISTORY_ENTRY_EXTRA = "EXTRA_HISTORY_ENTRY";
    
    // reference to the fragment used to show the location popup
    private LocationPopupFragment contentFragment; 

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.panel);
        
        // The fragment is built from the saved state bundle and then takes the place of anything
        // already in the panel container.
        contentFragment = LocationPopupFragment.newInstance(icicle); 
        launchFragment(contentFragment, R.id.panel);
    }

    /**
     * attach this fragment to the layout of the activity
     * .
     * @param fragment to add
     * @param container id to place into
     */
    private void launchFragment(Fragment fragment, int container)
    {
        Log.log("LocationPopupActivity", ": launchFragment: START");
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(container, fragment);
        transaction.commit();
        
    }
    
    @Override
    public WindowType getWindowType()
    {
        WindowManager.LayoutParams  windowparams = getWindow().getAttributes();
        // Besides returning DIALOG, this adds FLAG_DIM_BEHIND with a dim amount of 0.7, on a scale
        // from 0 (no dimming) to 1 (fully dark), so what lies behind is darkened heavily.
        windowparams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowparams.dimAmount = 0.7f;
        getWindow().setAttributes(windowparams);
        return WindowType.DIALOG;
    }

    @Override
    public void close()
    {
        // Closing from LocationPopupListener just finishes the activity.
        finish();       
    }
}
