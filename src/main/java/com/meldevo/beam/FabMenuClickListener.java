/*
 * Attaches the home pager's floating action menu to the menu host when the view is clicked.
 */
package com.meldevo.beam;

import android.view.View;

class FabMenuClickListener implements View.OnClickListener {
final HomeActivityPager pager;
final HomeMenuHost menuHost;

/**
 * @param homeActivityPager
 * @param homeMenuHost
 */
FabMenuClickListener(HomeActivityPager homeActivityPager, HomeMenuHost homeMenuHost) {
	pager = homeActivityPager;
	menuHost = homeMenuHost;
}

/*
 * (non-Javadoc)
 *
 * @see android.view.View.OnClickListener#onClick(android.view.View)
 */

@Override
public void onClick(View v) {
	// The pager's menu instance is read at click time, not stored when the listener is built.
	menuHost.attachMenu(pager.actionMenu);
} 
}
