/*
 * Runs when the clearing confirmation is accepted. The activity's isCustomIm flag chooses whether
 * all IM entries or all ringtones are cleared in the RingtoneDatabase singleton.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.database.RingtoneDatabase;

/**
 * confirmation listener for clearing the custom ringtones
 */
class RingtoneConfirmListener implements android.content.DialogInterface.OnClickListener 
{
    final SettingsCustomRingtoneActivity activity;
    
    RingtoneConfirmListener(SettingsCustomRingtoneActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) 
    {
        if(this.activity.isCustomIm)
        {
            RingtoneDatabase.getInstance().clearAllIms();
        }
        else
        {
            RingtoneDatabase.getInstance().clearAllRingtones();
        }
        // The adapter is told the data changed so the list redraws without the cleared entries.
        this.activity.adapter.notifyDataSetChanged();
    }
}
