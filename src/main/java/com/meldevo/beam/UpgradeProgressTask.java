/*
 * Updates the upgrade screen's bar and percent label from the shared download counters;
 * DownloadUpgradeTask posts it once per chunk.
 */
package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class UpgradeProgressTask extends RunnableTask {
    final UpgradeActivity activity;

    UpgradeProgressTask(UpgradeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void doRun() {
        if(this.activity.progressPercent > 0) {
            // startState is the bytes written and progressPercent the total size, so 512000 of
            // 2048000 gives 25; with integer division, 100 appears only once every byte has
            // arrived.
            int currentPercent = this.activity.startState * 100 / this.activity.progressPercent;
            this.activity.progressBar.setProgress(currentPercent);
            this.activity.percentText.setText(currentPercent + "%");
            // Exactly 100 lights the right boundary image and sets the label to Finished.
            if(currentPercent == 100) {
                ((ImageView)this.activity.findViewById(R.id.progress_right_boundary)).setImageResource(R.drawable.file_transfer_progress_right_on);
                ((TextView)this.activity.findViewById(R.id.system_upgrade_text_downloading)).setText("Finished");
            }
        } else {
            // Zero, when Content-Length is unknown, shows the size-unknown text.
            this.activity.percentText.setText(this.activity.getString(R.string.system_upgrade_size_unknown));
        }

    }
}
