/*
 * Timer task that looks up the address for one coordinate pair off the UI thread, then passes the
 * outcome to the UI thread. A found address is given to the activity as place text and shown by
 * ShowAddressTask. No result, a failed lookup or a zero coordinate hides the view through
 * HideAddressTask instead. Both paths then clear the activity's locationShown flag.
 */
package com.meldevo.beam;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import com.meldevo.portal.controllers.ActivityTracker;

import java.util.List;
import java.util.TimerTask;

/**
 * Looks up the address for the given coordinates and shows it.
 */
class GeocodeTask extends TimerTask {
    final TextView addressView;
    
    private final double latitude;
    private final double longitude;
    private final Geocoder geocoder;
    private final MyLocationActivity activity;

    public GeocodeTask(MyLocationActivity activity, Geocoder geocoder, TextView addressView, double latitude, double longitude) {
        this.addressView = addressView;
        this.latitude = latitude;
        this.longitude = longitude;
        this.geocoder = geocoder;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Stays null when the geocoder throws, which sends the run down the hide path.
        List<Address> addrList = null;
        try{
            addrList = geocoder.getFromLocation(latitude, longitude, 1);
        }catch ( Throwable ee ){
            ee.printStackTrace();
        }
        try {
            // A latitude or longitude of exactly 0 counts as no fix, even when the geocoder
            // returned an address.
            if( addrList != null && addrList.size() > 0 && latitude != 0 && longitude != 0 ){
                Address a = addrList.get(0);
                StringBuilder address = new StringBuilder();
                // getMaxAddressLineIndex is inclusive, and lines are joined with ", ": the lines
                // "1 Main St" and "Springfield" give "1 Main St, Springfield".
                for(int i=0;i<=a.getMaxAddressLineIndex();i++){
                    if(address.length() != 0)
                        address.append(", ");
                    address.append(a.getAddressLine(i));
                }
                activity.setPlaceText(address.toString(), "");
                // View changes are posted to the current activity's UI thread because run()
                // executes on the Timer's own thread.
                ActivityTracker.getCurrentActivity().runOnUiThread(new ShowAddressTask(this, address));
            }else{
                ActivityTracker.getCurrentActivity().runOnUiThread(new HideAddressTask(this));
            }
            activity.locationShown = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
