/*
 * Positive button of FileSender's compress-multiple dialog. With the checkbox ticked, the files go
 * to the size checks as they are; otherwise the compressible files are recompressed first.
 */
package com.meldevo.avatar;

import android.content.DialogInterface;
import android.widget.CheckBox;

class CompressChoiceListener implements DialogInterface.OnClickListener {
	
	
	final FileSender procedure;
	final CheckBox checkBox;

	CompressChoiceListener(FileSender procedure, CheckBox checkBox){
		this.procedure = procedure;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if(checkBox.isChecked()){
			procedure.showMultipleSizeWarnings();
		} else {
			procedure.compressAndSendAll();
		}
	}
}
