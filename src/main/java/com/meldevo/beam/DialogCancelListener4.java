/*
 * Click handler that cancels the dialog it was built with; onClick uses only the dialog, not the
 * stored activity.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener4 implements View.OnClickListener{
	final FileBrowser2Activity activity;
	final Dialog dialog;
	DialogCancelListener4(FileBrowser2Activity activity,Dialog dialog){
		this.activity=activity;
		this.dialog=dialog;
	}

	@Override
	public void onClick(View v) {
		
		dialog.cancel();
	}
}
