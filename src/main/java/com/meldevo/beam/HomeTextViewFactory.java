/*
 * Builds the centred text views that the pager's view switcher swaps between.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.technologyservices.cme.R;

class HomeTextViewFactory implements ViewSwitcher.ViewFactory {
final HomeActivityPager pager;

HomeTextViewFactory(HomeActivityPager pager) {
	this.pager = pager;
}

/*
 * (non-Javadoc)
 *
 * @see android.widget.ViewSwitcher.ViewFactory#makeView()
 */

@Override
public View makeView()
{
	TextView v = new TextView(pager);
	v.setGravity(Gravity.CENTER);
	// The single-argument setTextSize takes scaled pixels, so this is 20 sp.
	v.setTextSize(20);
	v.setTextColor(pager.getResources().getColor(R.color.text));
	return v;
}

}
