package com.meldevo.oblafen.test.probemode;

import android.location.Location;
import android.os.Build;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.oblafen.test.ProbeServiceImpl;
import com.meldevo.portal.controllers.CapUrlProvider;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ProbesMode {

	private static String mPushURL = "http://cap-dev2.example/index.php";
	private static String TAG = "ProbeMode";
	
	// singleton instance of the probe
	public static ProbesMode instance = new ProbesMode();
	private boolean testModeEnable = false;
	private ProbeServiceImpl probeService;
	
	private ProbesMode(){
		
	}
	
	public static ProbesMode getInstance(){ return instance; }

    public void setCapBaseUrl(final String baseUrl) {
		String tempUrl = baseUrl;
        if (tempUrl != null) {
            if (!tempUrl.startsWith("http")) {
                tempUrl = "http://" + tempUrl;
            }
            if (!tempUrl.endsWith("/")) {
                tempUrl += "/";
            }
        }

        mPushURL = tempUrl + "index.php";

		Log.logToSinks("ProbesMode: setCapBaseUrl: updated url to ", ProbesMode.mPushURL);
    }
	
	public boolean isTestModeEnable() {
		return testModeEnable;
	}
	
	public void setTestModeEnable(boolean testModeEnable) {
		this.testModeEnable = testModeEnable;
	}	
	
	public ProbeServiceImpl getProbeService() {
		return probeService;
	}
	
	public void setProbeService(ProbeServiceImpl mService) {
		this.probeService = mService;
	}
	
	public static HttpPost requestScriptCapServer(){
		JSONObject finalObject = new JSONObject();
		HttpPost post = null;
		try {
			Log.log(TAG, " requestScriptCapServer: start: url=", mPushURL);
			
			//  Get some mobile device info.
			String uid = (new Uri(ServiceLocator.getInstance().getLocalUserUri())).getUsername();
			String vendor = Build.MANUFACTURER;
			String model = Build.MODEL;
			String api = Integer.toString(Build.VERSION.SDK_INT);
			// Create JSONObject
			finalObject.put("user_id", uid);
			finalObject.put("probe_version", "1.0");
			finalObject.put("product", "beammeto_probe");
			finalObject.put("manufacturer", vendor);
			finalObject.put("model", model);
			finalObject.put("os_version", api);

			try {
				// Get the last known location
				Location lastLocation = ServiceLocator.getInstance().getLocationService().getLastLocation();
				double longitude = lastLocation.getLongitude();
				double latitude = lastLocation.getLatitude();
				String lng = Double.toString(longitude);
				String lat = Double.toString(latitude);
				finalObject.put("longitude", lng);
				finalObject.put("latitude", lat);
				
			} catch (Exception e) {
				// location unavailable; sent without it
			}
			
			// Setup Post                                      
			post = new HttpPost(mPushURL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("r", "request/command"));
			nameValuePairs.add(new BasicNameValuePair("probe", finalObject.toString()));
			                                            
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			Log.log(TAG, " requestScriptCapServer: Executing POST(PUSH) url: " + post.getRequestLine());
			Log.log(TAG, " requestScriptCapServer: Executing POST(PUSH) attributes: " + finalObject.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return post; 
		
	}

	public static void postCmdCapServer(final String cmd) {
		CapUrlProvider.postCmdCapServerProbe(cmd, mPushURL, null);
	}
	
}
