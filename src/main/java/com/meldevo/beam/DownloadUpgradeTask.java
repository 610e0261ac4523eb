/*
 * Downloads an upgrade APK from the given URL into /sdcard/download/ and, unless cancelled, builds
 * a VIEW intent for the saved file. It shares state with UpgradeActivity: progressPercent receives
 * the total size from Content-Length, startState adds up the bytes written, and cancelled is
 * checked before each chunk. Progress is reported by posting one reused UpgradeProgressTask to the
 * activity's uiHandler per chunk. Completion is reported by posting an UpgradeCompleteTask that
 * either exits or starts the intent.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

class DownloadUpgradeTask  extends RunnableTask {
    final UpgradeActivity upgradeActivity;
    final Activity hostActivity;
    final String downloadUrl;

    public DownloadUpgradeTask(UpgradeActivity upgradeActivity, String downloadUrl, Activity hostActivity) {
        super();
        this.upgradeActivity = upgradeActivity;
        this.hostActivity = hostActivity;
        this.downloadUrl = downloadUrl;
        Log.log(new Object[]{"UpgradeActivity: DownloadUpgradeTask"});
    }

    @Override
    public void doRun() {
        URL url;
        // The name is the package with dots replaced by underscores, plus the new version and
        // ".apk"; for example, com.a.b and 2.1 give com_a_b2.1.apk.
        String fileName = this.upgradeActivity.getPackageName().replace('.', '_') + this.upgradeActivity.version.newVersion + ".apk";
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        Intent intent = null;
        UpgradeProgressTask upgradeProgressTask = new UpgradeProgressTask(this.upgradeActivity);

        try {
            Log.log(new Object[]{"UpgradeActivity: doRun"});
            url = new URL(this.downloadUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            // A 204 shows the try-later alert and any other 2xx downloads. Statuses of 400 and
            // above make getInputStream throw before this line and reach the same alert in the
            // catch; other codes do nothing.
            int status = urlConnection.getResponseCode();
            if(status == 204) {
                ActivityTracker.showAlertDialog(this.upgradeActivity, this.upgradeActivity.getString(R.string.dialog_error), this.upgradeActivity.getString(R.string.system_upgrade_try_later), true);
            }
            else if (status >= 200 && status <= 299) {
                File folder = new File("/sdcard/download/");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                File file = new File("/sdcard/download/", fileName);
                fileOutput = new FileOutputStream(file);
                List length = (List) urlConnection.getHeaderFields().get("content-length");
                if (length != null && !length.isEmpty()) {
                    String s = (String) length.get(0);

                    try {
                        // progressPercent holds the total byte count here, which
                        // UpgradeProgressTask uses as its divisor; a non-numeric header keeps the
                        // previous value.
                        this.upgradeActivity.progressPercent = Integer.valueOf(s);
                    } catch (Exception ignored) {
                        // content-length is not a number; keep the previous value
                    }
                } else {
                    // Zero makes UpgradeProgressTask show the size-unknown text instead of a
                    // percent.
                    this.upgradeActivity.progressPercent = 0;
                    Log.log(new Object[]{"UpgradeActivity: content-length is unknown"});
                }

                byte[] arrayOfByte = new byte[1024];

                int i;
                // read returns -1 at the end of the stream; each chunk is at most 1024 bytes.
                while ((i = inputStream.read(arrayOfByte)) > 0) {
                    if (this.upgradeActivity.cancelled) {
                        break;
                    }

                    // The same task instance is posted for every chunk and reads startState when
                    // it runs, not when it is posted.
                    this.upgradeActivity.uiHandler.post(upgradeProgressTask);
                    fileOutput.write(arrayOfByte, 0, i);
                    this.upgradeActivity.startState += i;
                }

                if (this.upgradeActivity.cancelled) {
                    // A cancelled download removes the partial file and leaves intent null.
                    file.delete();
                } else {
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    String extension = ActivityTracker.getMimeTypeFromPath(file.getAbsolutePath().toString() + "//" + fileName);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, extension);
                }

                // cancelled is passed as the task's finish flag, so a cancel exits the app and a
                // finished download opens the file.
                this.upgradeActivity.uiHandler.post(new UpgradeCompleteTask(this.upgradeActivity, this.upgradeActivity.cancelled, intent));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityTracker.showAlertDialog(this.upgradeActivity, this.upgradeActivity.getString(R.string.dialog_error), this.upgradeActivity.getString(R.string.system_upgrade_try_later), true);
        } finally {
            try {
                // Both calls share one try: when urlConnection or fileOutput was never created,
                // the NullPointerException is printed and ignored.
                urlConnection.disconnect();
                fileOutput.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }
}
