/*
 * Handles a dialog click for SettingsCustomRingtoneActivity by returning at once, so the click
 * changes no state.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * OnClickListener that ignores the click
 */
class NoOpDialogListener implements android.content.DialogInterface.OnClickListener
{
    final SettingsCustomRingtoneActivity activity;
    
    NoOpDialogListener(SettingsCustomRingtoneActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        return;
    }
}
