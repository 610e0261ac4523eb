/*
 * Handles a click on the update dialog. It cancels the dialog, then either opens the version's url
 * with a view intent or starts UpgradeActivity, and finally finishes the hosting activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.meldevo.utils.Log;

import oblafen.utils.ClientVersion;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	final AlertActivity activity;
	final ClientVersion version;
	UpdateDialogClickListener(AlertActivity act,ClientVersion vers){
		activity=act;
		version=vers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		dialog.cancel();
		Log.log("UpdateVersionActivity: opening browser to ", version.url);
		// A null url also goes to UpgradeActivity. Only a non-null url that does not end in .apk
		// is opened with ACTION_VIEW.
		if((version.url != null) && (!version.url.endsWith(".apk"))){
		
			try {
				Intent browsing = new Intent();
				browsing.setAction(Intent.ACTION_VIEW);
				browsing.setData(Uri.parse(version.url));
				activity.startActivity(browsing);
			} catch (Exception x) {
				x.printStackTrace();
			}
			
		}else{
			UpgradeActivity.start(
					activity, version);
		}
		activity.finish();
	}
}
