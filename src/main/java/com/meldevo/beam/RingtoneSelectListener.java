package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Listener for tapping on a ringtone to play it for the purposes of previewing.
 *
 */
class RingtoneSelectListener implements android.content.DialogInterface.OnClickListener
{
    final SettingsCustomRingtoneActivity activity;
    
    RingtoneSelectListener(SettingsCustomRingtoneActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // Tapping the selected row again toggles playback off; tapping another row selects it and
        // starts its preview.
        if(activity.selectedIndex == i)
        {
            // same selection: stop the preview if it is playing
            if(activity.previewRingtone != null && activity.previewRingtone.isPlaying())
            {
                activity.previewRingtone.stop();
            }
        }
        else
        {
            // The index is stored before the preview starts, so a repeat tap is recognised as the
            // same selection.
            this.activity.selectedIndex = i;
            this.activity.previewRingtone(i);
        }
    }
}
