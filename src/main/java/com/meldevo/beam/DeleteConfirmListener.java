/*
 * Confirm button of the probe delete dialog. It deletes the file at the activity's selectedPath
 * and reloads the probe list. It then resets the buttons and the script editor to their
 * no-selection state.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.view.View;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ProbesActivity activity;

    DeleteConfirmListener(ProbesActivity probesActivity) {
        activity = probesActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // If the back panel is showing, the panels are flipped back to the front with a duration
        // argument of 400 before the delete.
        if (activity.showingBack) {
            activity.flipPanels(activity.backPanel, activity.frontPanel, 400);
            activity.showingBack = false;
        }

        try {
            File file = new File(activity.selectedPath);
            // Deletion is only attempted for a file that exists. The reload and UI reset run
            // either way.
            if (file.exists())
                file.delete();

            activity.reloadProbes();

            // The save controls are hidden and execute, edit and delete are shown but disabled,
            // because no probe is selected after the delete. The editor is emptied and locked.
            activity.saveButton.setVisibility(View.INVISIBLE);
            activity.saveAsButton.setVisibility(View.INVISIBLE);
            activity.cancelSaveButton.setVisibility(View.INVISIBLE);
            activity.executeButton.setVisibility(View.VISIBLE);
            activity.editButton.setVisibility(View.VISIBLE);
            activity.deleteButton.setVisibility(View.VISIBLE);

            activity.executeButton.setEnabled(false);
            activity.editButton.setEnabled(false);
            activity.deleteButton.setEnabled(false);
            activity.scriptEditor.setEnabled(false);
            activity.scriptEditor.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
