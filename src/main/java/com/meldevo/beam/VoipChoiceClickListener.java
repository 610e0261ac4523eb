/*
 * Handles a row tap in the voice/video bearer dialog. It maps the tapped index into the values
 * array used to build the dialog, saves that value through ChatSettingsHelper, and then dismisses
 * the dialog.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class VoipChoiceClickListener implements DialogInterface.OnClickListener {
    final ProfileFragment screen;
    final String[] voipValues;

    VoipChoiceClickListener(ProfileFragment screen, String[] voipVal) {
        this.screen = screen;
        this.voipValues = voipVal;
    }

    @Override
    public void onClick(DialogInterface voipChoiceDialog, int which) {
        // which indexes voipValues, so the values must be in the same order as the descriptions
        // shown. For example, tapping the second row saves voipValues[1].
        final String selectedVoipType = voipValues[which];
        ChatSettingsHelper chatSettingsHelper = new ChatSettingsHelper(screen.getActivity());
        chatSettingsHelper.setVoiceVideoBearer(selectedVoipType);
        voipChoiceDialog.dismiss();
    }
}
