package com.meldevo.oblafen.test.probemode;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LongPolling extends AsyncTask<String , String, String > {
    private String TAG="LongPollingExecution";
	private JSONObject jsonCmd;
	private int requestInterval = 30000; // 30 sec

	@Override
	protected String doInBackground(String... params) {
		if(ProbesMode.getInstance().isTestModeEnable()){
			try {
				Log.log(TAG, " doInBackground: TestMode Enable");
				HttpClient hc = new DefaultHttpClient();
				HttpPost post = ProbesMode.requestScriptCapServer();
				HttpResponse response = null;
				int responseCode = -1;
				if (post != null){
					response = hc.execute(post);
					responseCode = response.getStatusLine().getStatusCode();
				}
				
				Log.log(TAG, " doInBackground: responseCode: " + responseCode);
				if(responseCode == 200){
					requestInterval = 30000;
					String responseResult = EntityUtils.toString(response.getEntity());
					
					try{
						Log.log(TAG, " doInBackground: responseResult: " + responseResult);
						jsonCmd =new JSONObject(responseResult);
						String command = jsonCmd.getString("command");
						Log.log(TAG, " doInBackground: command: " + command);
                        if(command.equals("idle")){
                            Log.log(TAG, " command=idle");
                        }else if(command.equals("abort")){
							Log.log(TAG, " command=abort");
							if(!TestCase.getInstance().isTestAborted()){
								TestCase.getInstance().stopTestCaseExecution();
								TestCase.getInstance().closeTestCase();
							}
						}else if(command.equals("abortSend")){
							Log.log(TAG, " command=abortSend");
							if(!TestCase.getInstance().isTestAborted()){
								TestCase.getInstance().stopTestCaseExecution();
								TestCase.getInstance().closeTestCase();
								Results.getInstance().postData();
							}
                        }else if(command.equals("executing")){
                            Log.log(TAG, " command=executing");
                        }else{
                            Log.log(TAG, " command=jsonTest");
                            String fileName = jsonCmd.getString("testName");
                            ProbesMode.getInstance().getProbeService().parseXMLtestMode(command, fileName);
                        }
						
					}catch(Exception e){
						Log.log(TAG, " doInBackground: json error");
						
					}
				}else{
					requestInterval = 300000;
					Log.log(TAG, " doInBackground: Wait Longer in ProbeMode");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Log.log(TAG, " doInBackground: TestMode Disable or test already running");
		}
        return null;
    }
	
	@Override
	protected void onPostExecute(String result) {
		if(ProbesMode.getInstance().isTestModeEnable()){
			Log.log(TAG, " onPostExecute: start sleep of: " + requestInterval);
			// onPostExecute runs on the main thread: the wait is a delayed post, not a sleep.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.log(TAG, " onPostExecute: Sleep over");

					if(ProbesMode.getInstance().isTestModeEnable()){
						LongPolling lp = new LongPolling();
						ProbesMode.getInstance().getProbeService().setProbeModeExecution(lp);
						lp.execute();
					}
				}
			}, requestInterval);
		}
    }

    protected void onProgressUpdate(Integer ... args) {

    }
}
