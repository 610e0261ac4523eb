/*
 * Installs a launcher shortcut that opens HomeActivityPager when the dialog button is pressed. It
 * then shows the pager's dialog with id 1.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

import com.technologyservices.cme.R;

class CreateShortcutDialogListener implements DialogInterface.OnClickListener {
final HomeActivityPager pager;
final String shortcutName;

/**
 * @param homeActivityPager
 * @param name 
 */
CreateShortcutDialogListener(HomeActivityPager homeActivityPager, String name) {
	pager = homeActivityPager;
	shortcutName = name;
}

/*
 * (non-Javadoc)
 *
 * @see android.content.DialogInterface.OnClickListener#onClick(android. content.DialogInterface, int)
 */
@Override
public void onClick(DialogInterface dialog, int which) {
	Intent shortcutIntent = new Intent();
	shortcutIntent.setClass(pager, HomeActivityPager.class);
	shortcutIntent.setAction(Intent.ACTION_MAIN);

	// NEW_TASK lets the shortcut start the activity from the launcher, and CLEAR_TOP removes any
	// activities above an already running instance.
	shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	Intent intent = new Intent();
	intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	// the name shown in the launcher
	intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
	intent.putExtra("duplicate", false); // do not add the shortcut twice
	// The same no-duplicate flag is also sent under the full extra key, next to the short
	// "duplicate" key above.
	intent.putExtra("android.intent.extra.shortcut.DUPLICATE", false);

	intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
			.fromContext(pager.getApplicationContext(),
					R.drawable.icon));

	// The broadcast action a launcher listens for to add a shortcut; the shortcut intent, name and
	// icon travel as extras.
	intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	pager.getApplicationContext().sendBroadcast(intent);
	pager.showDialog(1);
}
}
