/*
 * Closes the dialog when any of its buttons is clicked, whichever button it is.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

final class DismissDialogListener3 implements DialogInterface.OnClickListener {
/*
 * (non-Javadoc)
 *
 * @see android.content.DialogInterface.OnClickListener#onClick(android.
 *      content.DialogInterface, int)
 */

@Override
public void onClick(DialogInterface dialog, int which) {
	dialog.dismiss();
}
}
