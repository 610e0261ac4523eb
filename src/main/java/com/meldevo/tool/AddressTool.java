package com.meldevo.tool;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Tool for finding addresses from coordinates */

public class AddressTool
{

    private static final String TAG = AddressTool.class.getSimpleName();

    /**
     * Return the first line of the address for the give coordinates
     * @param context   Context to be used for errors
     * @param latitude  Latitude of location to be found
     * @param longitude Longitude of location to be found
     * @return First line of the found address, otherwise null
     */
    public static String getFirstLineAddress(Context context, double latitude, double longitude)
    {
        // Null here means the geocoder failed, found nothing or threw; the user has already been
        // shown a toast in that case.
        ArrayList<String> addressFragments = getAddressFragments(context, latitude, longitude);

        String strAddress = null;
        // An address with no lines yields an empty list, so the size check keeps get(0) from
        // throwing and returns null instead.
        if (addressFragments != null && addressFragments.size() > 0)
        {
            strAddress = addressFragments.get(0);
        }
        return strAddress;
    }

    /**
     * Return the full address for the give coordinates
     * @param context   Context to be used for errors
     * @param latitude  Latitude of location to be found
     * @param longitude Longitude of location to be found
     * @return Found address, separated by line, otherwise null
     */
    public static String getFullAddress(Context context, double latitude, double longitude)
    {
        // Unlike the first-line variant, an empty list is not treated as "not found" and is joined
        // into an empty string.
        ArrayList<String> addressFragments = getAddressFragments(context, latitude, longitude);

        String strFullAddress = null;
        if (addressFragments != null)
        {
            // Lines are joined with the platform line separator, so two lines give "line0\nline1"
            // on Android.
            strFullAddress = TextUtils.join(System.getProperty("line.separator"), addressFragments);
        }
        return strFullAddress;
    }

    /**
     * Get a list of the address lines that describe the given coordinates.
     * @param context   Context to be used for errors
     * @param latitude  Latitude of location to be found
     * @param longitude Longitude of location to be found
     * @return list of strings describing the address lines, or null if address not found.
     */
    private static ArrayList<String> getAddressFragments(Context context, final double latitude, final double longitude)
    {
        // Stays null unless an address is found; callers use null to mean "no address".
        ArrayList<String> arrayList = null;

        // The outer catch turns any unexpected failure, including one from Geocoder construction
        // or address reading, into a null result.
        try
        {
            Geocoder geocoder;
            List<Address> addressList;
            Address address;

            geocoder = new Geocoder(context, Locale.getDefault());

            // This call blocks on the network, so this method should not run on the main thread if
            // the lookup can be slow.
            try
            {
                // Call the synchronous reverse geocoding method.
                addressList = geocoder.getFromLocation(latitude, longitude, 1);
            }
            catch (IOException e)
            {
                // Clearing the list on an I/O failure sends control into the "no address found"
                // branch, so a second toast follows the first.
                addressList = null;
                Toast.makeText(context, R.string.google_play_service_service_not_available, Integer.MAX_VALUE).show();
                Log.logException(
                        e,
                        TAG, ": ", "");
            }
            catch (IllegalArgumentException e)
            {
                // Catch invalid latitude or longitude values.
                addressList = null;
                Toast.makeText(context, R.string.google_play_service_invalid_lat_long_used, Integer.MAX_VALUE).show();
                // The coordinates go into the log so the rejected values can be seen.
                String errorString = ". Latitude = " + latitude + ", Longitude = " + longitude;
                Log.logException(
                        e,
                        TAG, ": ", errorString);
            }

            // Only the first match is used because at most one result was requested.
            if (addressList != null && addressList.size() != 0)
            {
                // Gets the first address matching the lat/long
                address = addressList.get(0);

                arrayList = new ArrayList<>();

                // Fetch the address lines and add them to the list.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                {
                    arrayList.add(address.getAddressLine(i));
                }
                Log.logTagged(TAG, "handleMessage: Address found");
            }
            else
            {
                Toast.makeText(context, R.string.google_play_service_no_address_found, Integer.MAX_VALUE).show();
                Log.logTagged(TAG, "");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return arrayList;
    }
}
