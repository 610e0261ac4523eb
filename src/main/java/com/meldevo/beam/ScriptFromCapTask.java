package com.meldevo.beam;

import android.os.AsyncTask;

import com.meldevo.portal.controllers.CapUrlProvider;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads probe scripts from the Cap server and writes each one into the probes directory, with
 * a progress dialog shown meanwhile.
 */
class ScriptFromCapTask extends AsyncTask {
    final ProbesActivity activity;

    ScriptFromCapTask(ProbesActivity probesActivity) {
        activity = probesActivity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            activity.runOnUiThread(new ShowProgressRunnable(this));
            downloadScripts();
            activity.runOnUiThread(new HideProgressRunnable(this));
        } catch (Exception ignored) {
            activity.progressDialog.dismiss();
        }
        return null;
    }

    private String buildScriptUrl() {
        String url = CapUrlProvider.getCapBaseUrl(activity.getContext(),
                OblafenController.getOblafenClient());
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "index.php?r=request/probeScripts";
        return url;
    }

    /**
     * Compares canonical paths with a trailing separator, so ".." names and a sibling such as
     * "probes2" are both rejected.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void downloadScripts() throws Exception {
        String url = buildScriptUrl();
        Log.log("ProbesActivity: downloadScriptFromCap: url=", url);
        FileOutputStream fos = null;

        try {
            File probes;
            // Uses the same storage choice as Save as: external storage when the sdcard directory
            // does not exist.
            if (!new File(activity.sdcardDir).exists()) {
                probes = new File(activity.externalStorageDir + activity.probesSubdir);
            } else {
                probes = new File(activity.sdcardDir + activity.probesSubdir);
            }
            probes.mkdirs();

            HttpPost httpget = new HttpPost(url);

            Log.logToSinks("ProbesActivity: url=", url);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(httpget);
            Log.logToSinks("ProbesActivity: response: ",
                    response.getStatusLine().toString());
            String scriptsJson = EntityUtils.toString(response.getEntity());
            // The response must be a JSON array of objects with "name" and "content" strings;
            // anything else goes to the catch.
            JSONArray scripts = new JSONArray(scriptsJson);
            for (int i = 0; i < scripts.length(); i++) {
                JSONObject script = scripts.getJSONObject(i);
                String name = script.getString("name");
                String scriptContent = script.getString("content");
                String filepath = probes.getPath() + File.separator + name;
                Log.logToSinks("ProbesActivity: response: name=", name,
                        ", content=", scriptContent);
                Log.logToSinks("ProbesActivity: response: filepath=", filepath);

                File file = new File(filepath);
                // Entries whose name resolves outside the probes directory are skipped.
                if (!isInsideDir(probes, file)) {
                    continue;
                }
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                fos.write(scriptContent.getBytes());
                fos.close();
            }
            // Only a full pass returns normally; any failure falls through to the exception below.
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException ex) {
            }
        }

        Log.log("ProbesActivity: uploadScriptFromCap: response error");
        throw new Exception();
    }
}
