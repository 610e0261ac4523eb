package com.meldevo.beam;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meldevo.oblafen.settings.PreferencesController;
import com.technologyservices.cme.R;

/**
 * OK handler of the compress prompt. It applies the checked option to the owner and, if the
 * remember box is ticked, stores it as the default.
 */
class CompressChoiceListener implements DialogInterface.OnClickListener {
    final CompressPromptTask task;
    final RadioGroup group;
    final RadioButton[] buttons;
    final CheckBox rememberBox;

    CompressChoiceListener(CompressPromptTask task, RadioGroup radioGroup,
                           RadioButton[] buttons, CheckBox rememberBox) {
        this.task = task;
        this.group = radioGroup;
        this.buttons = buttons;
        this.rememberBox = rememberBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // button 0 is the "compress" option
        if (group.getCheckedRadioButtonId() == buttons[0].getId()) {
            task.owner.compressFile = true;
            task.owner.compressCheckbox.setImageResource(R.drawable.contact_picker_checked);
        } else {
            task.owner.compressFile = false;
            task.owner.compressCheckbox.setImageResource(R.drawable.contact_picker_unchecked_white);
        }
        // The stored value is the choice just made, so the remembered default follows the selected
        // radio button.
        if (rememberBox.isChecked()) {
            PreferencesController.setPreference(task.owner.getActivity().getApplicationContext(),
                    "USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT",
                    task.owner.compressFile);
        }
    }
}
