/*
 * Pull-to-refresh wrapper around a BouncingScrollView on the contact card; it acts as its own
 * RefreshListener and turns off interception while refreshing, so the content still scrolls during
 * a refresh.
 */
package com.meldevo.beam.pulling;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.meldevo.beam.ContactCardActivity;
import com.meldevo.portal.android.views.BouncingScrollView;
import com.meldevo.portal.controllers.ActivityTracker;

public class PullToRefreshContactCardView
		extends PullToRefreshBase<BouncingScrollView> implements RefreshListener {

	public PullToRefreshContactCardView(Context context) {
		super(context);
		setUpRefresh();
	}
	
	/**
	 * The int reaches the base constructor that takes a Mode value, not attributes.
	 */
	public PullToRefreshContactCardView(Context context, int attrs) {
		super(context, attrs);
		setUpRefresh();
	}

	public PullToRefreshContactCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpRefresh();
	}

	private void setUpRefresh() {
		setInterceptWhileRefreshing(false);
		setOnRefreshListener(this);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return contentView.isAtTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return contentView.isAtBottom();
	}

    @Override
    public void onRefresh() {
        Activity currentAct = ActivityTracker.getCurrentActivity();
        // Only a ContactCardActivity in front is refreshed; otherwise nothing runs, and the view
        // stays refreshing until onRefreshComplete is called.
        if (currentAct != null && currentAct instanceof ContactCardActivity) {
            ((ContactCardActivity) currentAct).refreshContact();
        }

    }

}
