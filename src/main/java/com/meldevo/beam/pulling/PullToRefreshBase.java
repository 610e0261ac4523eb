/*
 * Base layout for pull-to-refresh: it stacks a PullHeaderLayout header and/or footer around a
 * content view, hides them with negative padding and reveals them by scrolling the layout itself.
 * onInterceptTouchEvent decides when a vertical drag starts, and onTouchEvent follows it through
 * handlePull, then on release either starts a refresh or scrolls back. state moves from RESET to
 * RELEASE_TO_REFRESH while pulled past pullHeight, to REFRESHING on release, and back to RESET
 * through onRefreshComplete. Subclasses report when the content is at its top or bottom, and
 * SmoothScroller animates each scroll on the shared handler.
 */
package com.meldevo.beam.pulling;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldevo.beam.ResourceIds;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	
	protected int backgroundColor;
	protected boolean headerEnabled;
	
	private int state = State.RESET;
	private int mode = Mode.PULL_DOWN_TO_REFRESH;

	/**
	 * Created with the view, so scroll frames are posted to the looper of the thread that built
	 * this view.
	 */
	private final Handler handler = new Handler();

	private PullHeaderLayout headerLayout;
	private PullHeaderLayout footerLayout;
	private RefreshListener refreshListener;
	private ScrollListener scrollListener;

	private int touchSlop;
	private float initialMotionY;
	private float lastMotionY;
	private float initialMotionX;
	/**
	 * Measured height of the header or footer; it sets both the hidden padding and the pull
	 * distance past which a release refreshes.
	 */
	private int pullHeight;
	private boolean isBeingDragged = false;

	private boolean interceptWhileRefreshing = true;
	private boolean enabled = true;
	/**
	 * Which end the current pull comes from; it is fixed to mode unless mode is BOTH, where the
	 * intercept logic sets it for each drag.
	 */
	private int pullDirection;
	
	private SmoothScroller scroller;
	private PullDirectionListener pullDirectionListener;
	
	/**
	 * Not set by this class; subclasses read it in their ready checks, so setContentView must run
	 * before touch events arrive.
	 */
	T contentView;
	
	public PullToRefreshBase(final Context context, final int mode) {
		super(context);
		this.mode = mode;
		this.initViews(context, null);
	}
	
	public PullToRefreshBase(final Context context) {
		super(context);
		this.initViews(context, null);
	}
	
	/**
	 * Attribute 0 enables the full-height header and attribute 1 gives its background color; both
	 * are read before initViews, which depends on them. The other constructors leave them false
	 * and transparent.
	 */
	public PullToRefreshBase(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray styledAttributes = context.getTheme()
				.obtainStyledAttributes(attrs, ResourceIds.pullToRefreshAttrs, 0, 0);
		try {
			this.headerEnabled =  styledAttributes.getBoolean(0, false);
			this.backgroundColor =  styledAttributes.getInt(1, Color.TRANSPARENT);
		} finally {
			styledAttributes.recycle();
		}
		this.initViews(context, attrs);
	}
	
	public final T getContentView() {
		return contentView;
	}
	
	public final void setInterceptWhileRefreshing(final boolean intercept) {
		interceptWhileRefreshing = intercept;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
	}

	/**
	 * Does nothing when already RESET, so repeated calls have no further effect.
	 */
	public final void onRefreshComplete() {
		Log.log("PullToRefreshBase : onRefreshComplete : mState ",state);
		if (state != State.RESET) {
			resetHeader();
		}
	}

	public final void setOnRefreshListener(final RefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		if (!enabled) {
			return false;
		}
		// While refreshing with interception on, every event is consumed, so the content cannot be
		// scrolled.
		if (isRefreshing() && interceptWhileRefreshing) {
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getEdgeFlags() != 0) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				// Past the threshold, a RefreshListener takes priority, and the
				// PullDirectionListener is told the direction only when there is none. Either way
				// the header stays open at pullHeight.
				if (state == State.RELEASE_TO_REFRESH) {
					if (refreshListener != null) {
						setRefreshingState(true);
						refreshListener.onRefresh();
					}  else if (pullDirectionListener != null) {
						setRefreshingState(true);
						if (pullDirection == Mode.PULL_DOWN_TO_REFRESH) {
							pullDirectionListener.onPullStart();
						} else if (pullDirection == Mode.PULL_UP_TO_REFRESH) {
							pullDirectionListener.onPullEnd();
						}
					}
					return true;
				}
				// A drag released short of the threshold scrolls back to zero.
				smoothScrollTo(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isReadyToPull()) {
				// Returning true claims the gesture, so the following move and up events reach
				// this method.
				initialMotionY = lastMotionY = event.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isBeingDragged) {
				lastMotionY = event.getY();
				handlePull();
				return true;
			}
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent event) {
		if (!enabled) {
			return false;
		}

		if (isRefreshing() && interceptWhileRefreshing) {
			return true;
		}

		final int action = event.getAction();
		// An ended gesture clears the drag flag and is never intercepted.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}

		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}

		if (action == MotionEvent.ACTION_DOWN) {
			if (isReadyToPull()) {
				lastMotionY = initialMotionY = event.getY();
				initialMotionX = event.getX();
				isBeingDragged = false;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (isReadyToPull()) {
				// dy is measured from lastMotionY, which stays at the down position until a drag
				// begins, while xDiff uses the down X.
				final float y = event.getY(), dy = y - lastMotionY, yDiff = Math
						.abs(dy), xDiff = Math.abs(event.getX()
						- initialMotionX);
				// A drag starts only when vertical travel exceeds both the touch slop and the
				// horizontal travel. Example: with a slop of 8, moving 20 down and 5 across with
				// the content at its top starts a pull down, but 20 down and 30 across does not.
				if (yDiff > touchSlop && yDiff > xDiff) {
					// Positive dy means the finger moved down, which pulls the start; non-positive
					// dy pulls the end.
					if ((mode == Mode.PULL_DOWN_TO_REFRESH || mode == Mode.BOTH)
							&& dy >= 0.0001f && isReadyForPullStart()) {
						lastMotionY = y;
						isBeingDragged = true;
						if (mode == Mode.BOTH) {
							pullDirection = Mode.PULL_DOWN_TO_REFRESH;
						}
					} else if ((mode == Mode.PULL_UP_TO_REFRESH || mode == Mode.BOTH)
							&& dy <= 0.0001f && isReadyForPullEnd()) {
						lastMotionY = y;
						isBeingDragged = true;
						if (mode == Mode.BOTH) {
							pullDirection = Mode.PULL_UP_TO_REFRESH;
						}
					}
				}
			}
		}

		return isBeingDragged;
	}
	
	public final PullHeaderLayout getHeaderLayout() {
		return headerLayout;
	}
	
	public void reset() {
		smoothScrollTo(0);
	}


	/**
	 * Returns to RESET, tells both layouts to hide and scrolls back; the header label resets once
	 * that scroll reaches zero.
	 */
	protected void resetHeader() {
		Log.log("PullToRefreshBase : resetHeader called ");
		state = State.RESET;
		isBeingDragged = false;

		if (headerLayout != null) {
			headerLayout.onHide(false);
		}

		if (footerLayout != null) {
			footerLayout.onHide(false);
		}

		smoothScrollTo(0);
	}

	protected void setRefreshingState(final boolean doScroll) {
		state = State.REFRESHING;

		if (headerLayout != null) {
			headerLayout.onRefreshing();
		}
		if (footerLayout != null) {
			footerLayout.onRefreshing();
		}

		if (doScroll) {
			// Scrolling to -pullHeight for a pull down, or +pullHeight for a pull up, leaves
			// exactly the header or footer in view while refreshing.
			smoothScrollTo(pullDirection == Mode.PULL_DOWN_TO_REFRESH ? -pullHeight: pullHeight);
		}
	}
	
	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	protected final void scrollToOffset(int offset) {
		scrollTo(0, offset);
		if (scrollListener != null) {
			scrollListener.onScrolled(offset);
		}
		if (offset ==  0 && headerLayout != null) {
			headerLayout.reset();
		}
	}
	

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();
	
	/**
	 * Stops any running animation first so two scrollers never drive the view at once; if the view
	 * is already at y, nothing new is posted.
	 */
	protected final void smoothScrollTo(final int y) {
		if (scroller != null) {
			scroller.stop();
		}

		if (this.getScrollY() != y) {
			scroller = new SmoothScroller(this, handler, this.getScrollY(), y);
			handler.post(scroller);
		}
	}
	
	public void setContentView(T contentView) {
		this.contentView = contentView;
	}
	
	private void initViews(Context context, AttributeSet attrs) {
		

		setOrientation(LinearLayout.VERTICAL);

		touchSlop = ViewConfiguration.getTouchSlop();

		String pullFromStart = getContext().getString(R.string.contact_card_simple_pull_down);
		String pullRefreshing = getContext().getString(R.string.contact_card_simple_discoverying);
		String pullFromEnd = getContext().getString(R.string.contact_card_simple_release);

		if (mode == Mode.PULL_DOWN_TO_REFRESH || mode == Mode.BOTH) {
			// The same string serves as both the release and the refreshing label of each layout.
			headerLayout = new PullHeaderLayout(context,			Mode.PULL_DOWN_TO_REFRESH, pullFromEnd, pullFromStart, pullFromEnd);
			if (headerEnabled) {
				// With headerEnabled, the header is as tall as the second value from
				// ActivityTracker.getDisplayPixelSize instead of its content height.
				addView(headerLayout, 0,new LayoutParams(LayoutParams.MATCH_PARENT, ActivityTracker.getDisplayPixelSize(context)[1]));
			} else {
				addView(headerLayout, 0,	new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			}

			measureView(headerLayout);
			pullHeight = headerLayout.getMeasuredHeight();
			if (backgroundColor != Color.TRANSPARENT)
				headerLayout.setBackgroundColor(backgroundColor);
		}

		if (mode == Mode.PULL_UP_TO_REFRESH || mode == Mode.BOTH) {
			footerLayout = new PullHeaderLayout(context, Mode.PULL_UP_TO_REFRESH, pullFromEnd, pullFromStart, pullFromEnd);
			addView(footerLayout,
					new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
			measureView(footerLayout);
			// In BOTH mode this overwrites the header height, so the footer's height is used for
			// both ends.
			pullHeight = footerLayout.getMeasuredHeight();
		}
		
		switch (mode) {
		case Mode.PULL_DOWN_TO_REFRESH:
		default:
			// Negative padding of pullHeight pushes the header above, or the footer below, the
			// visible area until a pull scrolls it in.
			setPadding(0, -pullHeight, 0, 0);
			break;
		case Mode.PULL_UP_TO_REFRESH:
			setPadding(0, 0, 0, -pullHeight);
			break;

		case Mode.BOTH:
			setPadding(0, -pullHeight, 0, -pullHeight);
			break;
		}
		
		if (mode != Mode.BOTH) {
			pullDirection = mode;
		}
		
	}
	
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0,
				p.width);
		final int lpHeight = p.height;
		final int childHeightSpec;
		// A fixed positive height is measured exactly; MATCH_PARENT or WRAP_CONTENT is measured
		// without a limit, giving the content's natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}
	
	private boolean handlePull() {
		boolean handled = false;
		final int oldY = getScrollY();
		int newY = 0;
		if (pullDirection != Mode.PULL_UP_TO_REFRESH) {
			// The scroll is half the finger travel, clamped to one side. Example: starting at 100
			// with the finger at 260 gives an offset of -160 and newY of -80; moving the finger
			// above the start gives 0.
			final float offset = initialMotionY - lastMotionY;
			newY = Math.round(Math.min(offset, 0)/2.0F);
		} else {
			float offset = initialMotionY - lastMotionY;
			newY = Math.round(Math.max(offset, 0)/2.0F);
		}
		
		scrollToOffset(newY);
		
		if (newY != 0) {
			// With headerEnabled, any non-zero pull arms the refresh; otherwise the scroll must
			// exceed pullHeight, so a 60 px header needs more than 120 px of finger travel.
			if (state == State.RESET && (pullHeight < Math.abs(newY) || headerEnabled)) {
				state = State.RELEASE_TO_REFRESH;
				switch (pullDirection) {
				case Mode.PULL_DOWN_TO_REFRESH:
					headerLayout.onReleaseToRefresh(true);
					break;

				case Mode.PULL_UP_TO_REFRESH:
					footerLayout.onReleaseToRefresh(true);
					break;
				}
				handled = true;
			} else if (state == State.RELEASE_TO_REFRESH && pullHeight >= Math.abs(newY)) {
				state = State.RESET;
				switch (pullDirection) {
				case Mode.PULL_DOWN_TO_REFRESH:
					headerLayout.onPulling(true);
					break;

				case Mode.PULL_UP_TO_REFRESH:
					footerLayout.onPulling(true);
					break;
				}
				handled = true;
			}
		}
		
		if (!handled) {
			handled = oldY != newY;
		}
		
		return handled;
	}
	
	private boolean isReadyToPull() {
		switch (mode) {
		case Mode.PULL_DOWN_TO_REFRESH:
			return isReadyForPullStart();

		case Mode.PULL_UP_TO_REFRESH:
			return isReadyForPullEnd();

		case Mode.BOTH:
			return isReadyForPullEnd() || isReadyForPullStart();
		}
		return false;
	}

	@Override
	public void setLongClickable(boolean longClickable) {
		// Forwards to the content view, so contentView must already be set.
		getContentView().setLongClickable(longClickable);
	}
	
	static interface State {
		int RESET = 0;
		int RELEASE_TO_REFRESH = 1;
		int REFRESHING = 2;
		int MANUAL_REFRESHING = 3;
	}

	/**
	 * Bit values: BOTH is PULL_DOWN_TO_REFRESH and PULL_UP_TO_REFRESH together, since 1 | 2 = 3.
	 */
	public static class Mode {
		public static final int PULL_DOWN_TO_REFRESH = 0x1;
		public static final int PULL_UP_TO_REFRESH = 0x2;
		public static final int BOTH = 0x3;
	}

}
