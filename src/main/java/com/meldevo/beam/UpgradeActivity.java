/*
 * Shows upgrade progress for a ClientVersion passed in the intent and starts a scheduled download
 * task the first time the screen resumes. If the version has no URL, an error alert is shown
 * instead. The back key is consumed on both down and up, so only the cancel button responds, and
 * it only sets the cancelled flag.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.Serializable;

import oblafen.utils.ClientVersion;

/**
 * Shows the progress of a client upgrade.
 */
public class UpgradeActivity extends OblafenActivity implements View.OnClickListener {
    ProgressBar progressBar;
    TextView percentText;

    /**
     * Starts at -1, below the 0% shown at creation.
     */
    int progressPercent = -1;
    /**
     * onResume schedules the download only while this is below 1.
     */
    int startState = 0;
    ClientVersion version;

    /**
     * Set only by the cancel button; the screen itself stays open.
     */
    boolean cancelled;

    /**
     * Starts this activity.
     * @param context Activity or ApplicationContext used to start activity.
     * @param version the client version to upgrade to.
     */
    public static void start(Context context, ClientVersion version) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        // The extra named for a URL carries the whole ClientVersion. The cast picks the
        // Serializable overload of putExtra.
        intent.putExtra("EXTRA_UPGRADE_URL", (Serializable) version);
        // NEW_TASK lets an application context start the screen. NO_HISTORY drops it once the user
        // leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.system_upgrade);

        this.progressBar = (ProgressBar) this.findViewById(R.id.system_upgrade_progress_bar);
        this.progressBar.setMax(100);
        this.percentText = (TextView) this.findViewById(R.id.system_upgrade_text_percent);
        this.percentText.setText("0%");
        View cancelBtn = this.findViewById(R.id.system_upgrade_cancel_btn);
        cancelBtn.setOnClickListener(this);

        Intent intent = getIntent();
        // Returns null if the extra is missing, and the next line then throws.
        this.version = (ClientVersion) intent.getSerializableExtra("EXTRA_UPGRADE_URL");
        String versionText = this.version.newVersion;
        ((TextView) this.findViewById(R.id.system_upgrade_text_version)).setText("version "
            + versionText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, so this check controls how often the
        // download is scheduled.
        if (this.startState < 1) {
        	if (this.version.url != null) {
	            DownloadUpgradeTask downloadTask = new DownloadUpgradeTask
	            	(this, this.version.url, this);
	            TaskScheduler.schedule
	            (downloadTask, 0, 200);
        	} else {
        		ActivityTracker.showAlertDialog(this,
        				this.getString(R.string.dialog_error),
        				this.getString(R.string.system_upgrade_try_later),
        				true);
        	}
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.system_upgrade_cancel_btn:
            this.cancelled = true;
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumed on key down and on key up, so the back key never reaches the default
            // handling that closes the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean isBusy() {
        return true;
    }
}
