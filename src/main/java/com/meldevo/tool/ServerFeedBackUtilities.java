/*
 * Sends call ratings and general feedback to a remote service as form-encoded HTTP POSTs. Each
 * public method builds a two-field form, an Action of post plus the JSON object's string form, and
 * passes it to postData. postData sends it to one page under a shared base address. Success means
 * only an HTTP 200 status. Any thrown error is printed and reported as false, so callers never see
 * an exception.
 */
package com.meldevo.tool;

import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ServerFeedBackUtilities {

	private static final String SERVER_BASE_URL = "http://feedback.example/services/cap/";
    private static final String CALL_RATING_PAGE = "callrating.php";
	private static final String FEEDBACK_PAGE = "feedbacksender.php";

    public static boolean postCallRating(JSONObject jObject) {
        try {

            List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
            pairs.add(new BasicNameValuePair("Action", "post"));
            Log.log("ServerFeedBackUtilities: postCallRating: jObject.tostring=" + jObject.toString());
            pairs.add(new BasicNameValuePair("data", jObject.toString()));
            // The pairs are URL-encoded into the request body, giving Action=post&data=... for a
            // rating or Action=post&feedback=... for feedback.
            return postData(CALL_RATING_PAGE, pairs);

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

	public static boolean postFeedBack(JSONObject jObject) {
		try {

			List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
			pairs.add(new BasicNameValuePair("Action", "post"));
			Log.log("ServerFeedBackUtilities: postFeedBack: jObject.tostring=" + jObject.toString());
			pairs.add(new BasicNameValuePair("feedback", jObject.toString()));
            return postData(FEEDBACK_PAGE, pairs);

		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

    /**
     * Runs synchronously on the calling thread and throws IOException on network failure, which
     * both callers turn into false.
     */
    private static boolean postData(String page, List<NameValuePair> pairs) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost request = new HttpPost(SERVER_BASE_URL + page);
        request.setEntity(new UrlEncodedFormEntity(pairs));
        HttpResponse response = httpClient.execute(request);
        Log.log("ServerFeedBackUtilities: postData: response =",response.getStatusLine().toString());
        StatusLine result = response.getStatusLine();
        // Reading the body consumes the response entity; it is only logged, never parsed.
        Log.log("ServerFeedBackUtilities:+" + EntityUtils.toString(response.getEntity()));
        if (result != null && result.getStatusCode() == 200) return true;
        return false;
    }
}
