/*
 * Shows the pager's dialog with id 1 when a dialog button is clicked.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ShowDialogClickListener implements DialogInterface.OnClickListener {
final HomeActivityPager pager;

/**
 * @param homeActivityPager
 */
ShowDialogClickListener(HomeActivityPager homeActivityPager) {
	pager = homeActivityPager;
}

/*
 * (non-Javadoc)
 *
 * @see android.content.DialogInterface.OnClickListener#onClick(android. content.DialogInterface, int)
 */
@Override
public void onClick(DialogInterface dialog, int which) {
	// The clicked button and the dialog are ignored; every button leads to the same dialog.
	pager.showDialog(1);
}
}
