/*
 * Hides the home pager's dim overlay when the popup window it listens to is dismissed.
 */
package com.meldevo.beam;

import android.widget.PopupWindow;

class PagerDismissListener implements
	PopupWindow.OnDismissListener {
final HomeActivityPager pager;

PagerDismissListener(HomeActivityPager pager) {
	this.pager = pager;
}

/*
 * (non-Javadoc)
 *
 * @see android.widget.PopupWindow.OnDismissListener#onDismiss()
 */
@Override
public void onDismiss() {
	pager.hideDimOverlay();
}
}
