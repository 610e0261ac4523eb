package com.meldevo.beam;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.io.File;

// Called when "OK" is pressed on Save as dialog box.
class SaveAsConfirmListener implements DialogInterface.OnClickListener {
    final ProbesActivity activity;
    final EditText input;

    SaveAsConfirmListener(ProbesActivity probesActivity, EditText inputBox) {
        activity = probesActivity;
        input = inputBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {

        String fileName = input.getText().toString();

        // An empty name saves nothing.
        if (!"".equals(fileName) && fileName != null) {
            try {
                String path;
                // Falls back to external storage when the sdcard directory is missing. ".xml" is
                // appended, so the name "ping" becomes "ping.xml" under probesSubdir.
                if (!new File(ProbesActivity.sdcardDir).exists()) {
                    path = ProbesActivity.externalStorageDir + ProbesActivity.probesSubdir + File.separator + fileName + ".xml";
                } else {
                    path = ProbesActivity.sdcardDir + ProbesActivity.probesSubdir + File.separator + fileName + ".xml";
                }

                activity.saveProbe(path);
                activity.reloadProbes();

                activity.loadProbe(path);

                // The saved probe is shown read-only: the edit-mode buttons are hidden and the
                // selection buttons are shown.
                activity.scriptEditor.setEnabled(false);
                activity.scriptEditor.requestFocus();

                activity.saveButton.setVisibility(View.INVISIBLE);
                activity.saveAsButton.setVisibility(View.INVISIBLE);
                activity.cancelSaveButton.setVisibility(View.INVISIBLE);

                activity.executeButton.setVisibility(View.VISIBLE);
                activity.editButton.setVisibility(View.VISIBLE);
                activity.deleteButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
