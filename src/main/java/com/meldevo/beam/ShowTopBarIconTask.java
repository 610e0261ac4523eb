/*
 * Shows the floating action menu button with the given icon and click listener.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class ShowTopBarIconTask extends RunnableTask {
final HomeActivityPager pager;
final int iconRes;
final View.OnClickListener clickListener;
/**
 * @param homeActivityPager
 * @param i
 * @param listener
 */
ShowTopBarIconTask(HomeActivityPager homeActivityPager, int i, View.OnClickListener listener) {
	pager = homeActivityPager;
	iconRes = i;
	clickListener = listener;
}
@Override
public void doRun() {
    // The view is made visible before showMenuButton, which animates the button in because it is
    // passed true.
    pager.actionMenu.setVisibility(View.VISIBLE);
    pager.actionMenu.getMenuIconView().setImageResource(iconRes);
    pager.actionMenu.setOnMenuButtonClickListener(clickListener);
    pager.actionMenu.showMenuButton(true);
}
}
