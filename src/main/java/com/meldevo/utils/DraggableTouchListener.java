package com.meldevo.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps a view under the finger inside its RelativeLayout parent, clamped by the margin rectangle.
 */
public class DraggableTouchListener
implements View.OnTouchListener {

private final static String tag = "f";

View targetView;
/**
* Distances the view keeps from the borders of its parent while it is
* dragged around.
*/
private Rect margin;

/**
* Set by moveView to tell whether the last move applied new layout params.
*/
private boolean moved = false;

/**
 * Index 0 marks the x axis as out of bounds and index 1 the y axis; both are recomputed on every
 * move.
 */
boolean[] ignoreFlags;

private RelativeLayout parentLayout;
private int viewHeight, viewWidth, parentHeight, parentWidth;
private boolean initialized;

private Timer timer;
private TimerTask task;
private boolean scheduled = false;
private long lastTouchTime;

private DragListener listener;

/**
 * Sizes are read on the first touch only, so later layout changes are not seen.
 */
private void measureViews(){
// Measure the view it self so that we will know it's height and width.
viewHeight = targetView.getHeight();
viewWidth = targetView.getWidth();

// Measure the parent so that we will know it's height and width.
parentHeight = parentLayout.getHeight();
parentWidth = parentLayout.getWidth();
}

public void release() {
try {
if (targetView != null) {
targetView.setOnTouchListener(null);
}
if (timer != null) {
timer.cancel();
}
} catch(Exception e) {
e.printStackTrace();
}
}

/**
* Period of the scheduled update task, in milliseconds.
*/
private final static long UPDATE_RATE_LOW = 400;

private synchronized void updateIgnoreFlags(int topMargin, int leftMargin) {
Log.log(tag, " isIgnoreMotion  : topMargin: ", topMargin, " leftMargin : ", leftMargin);
Log.log(tag, " isIgnoreMotion  : viewHeight: ", viewHeight, " viewWidth : ", viewWidth);
Log.log(tag, " isIgnoreMotion  : parentHeight: ", parentHeight, " parentWidth : ", parentWidth);
Log.log(tag, " isIgnoreMotion  : margin top: ",margin.top, " margin.left : ", margin.left);

String msg = "pass";
ignoreFlags[1] = false;
ignoreFlags[0] = false;
// The bottom test adds margin.top again, so vertical travel is stopped early by that amount.
if( topMargin < margin.top || 
(topMargin + viewHeight + margin.top +  margin.bottom) >= parentHeight ){
ignoreFlags[1] = true;
msg = "ignore y action";
}
// The x test uses strict bounds, so touching the left margin exactly already counts as outside.
if( leftMargin > margin.left && 
(leftMargin + viewWidth + margin.left + margin.right) < parentWidth ){
} else {
ignoreFlags[0] = true;
msg = "ignore x action";
}
Log.log(tag," isIgnoreMotion  : desicion : isIgnore : message " , msg);
}

/**
* Change the view's margins to follow the motion of the user's finger.
* 
* A margin that would leave the allowed area is clamped to the nearest
* allowed border.
* 
* @param view View to be moved
* @param event the touch event
* @param lParams the layout params of the view
* @return true if new layout params were applied to the view.
*/
private boolean moveView
( View view, MotionEvent event, RelativeLayout.LayoutParams lParams)
{
// Centers the view on the finger using screen coordinates, which matches the parent only when the
// parent starts at the screen origin.
int topMargin = (int) event.getRawY() - (viewHeight / 2);
int leftMargin = (int) event.getRawX() - (viewWidth / 2);

updateIgnoreFlags(topMargin, leftMargin);

boolean movingForward = false;

if (!ignoreFlags[0]) {
lParams.leftMargin = leftMargin;
}

if (!ignoreFlags[1]) {
lParams.topMargin = topMargin;
}

if(!ignoreFlags[0] && !ignoreFlags[1]) {
view.setLayoutParams(lParams);
movingForward = true;
} else if(ignoreFlags[0]) {

if(leftMargin <= margin.left) {
lParams.leftMargin = margin.left;
} else {
lParams.leftMargin = parentWidth - viewWidth - margin.right;
}
view.setLayoutParams(lParams);
movingForward = true;
} else if(ignoreFlags[1]) {

if(topMargin <= margin.top) {
lParams.topMargin = margin.top;
} else {
lParams.topMargin = parentHeight - viewHeight - margin.bottom;
}
view.setLayoutParams(lParams);
movingForward = true;
} else if(ignoreFlags[1] && ignoreFlags[0]) {
if(topMargin <= margin.top) {
lParams.topMargin = margin.top;
} else {
lParams.topMargin = parentHeight - viewHeight - margin.bottom;
}		   	
if(leftMargin <= margin.left) {
lParams.leftMargin = margin.left;
} else {
lParams.leftMargin = parentWidth - viewWidth - margin.right;
}
view.setLayoutParams(lParams);
movingForward = true;
}
moved = movingForward;
return moved;
}

@Override
public synchronized boolean onTouch(View view, MotionEvent event) {
try {
lastTouchTime = System.currentTimeMillis();
// Requires ignoreFlags to be set, or the lock throws and the touch is dropped.
synchronized(ignoreFlags) {
if(!scheduled) {
scheduled = true;
// The task can be scheduled only once per Timer, so the flag guards against a second call that
// would throw.
timer.scheduleAtFixedRate(task, 0, UPDATE_RATE_LOW);
}
if (view.getId() == targetView.getId()) {
// Whether this event moved the view; stays false for cancel and other actions
boolean viewMoved = false;
RelativeLayout.LayoutParams lParams = 
(RelativeLayout.LayoutParams) view.getLayoutParams();
// Clears the end and bottom anchoring so that the margins alone position the view.
lParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
if(!initialized) {
initialized = true;
measureViews();
}

switch (event.getAction()) {
case MotionEvent.ACTION_UP:
viewMoved = moveView(view, event, lParams); 
animateBackground(0,-1);
break;
case MotionEvent.ACTION_DOWN:
viewMoved = moveView(view, event, lParams); 
animateBackground(-1, 0);
break;
case MotionEvent.ACTION_CANCEL:
animateBackground(0,-1);
break;
case MotionEvent.ACTION_MOVE:
viewMoved = moveView(view, event, lParams); 
break;
}
// Called after every handled event, not only on release.
if(listener != null) { listener.onDragFinished(viewMoved); }
return true;
}
return false;
}
} catch(Throwable e) {
e.printStackTrace();
}
return false;
}

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
private void animateBackground(int from, int to) {
if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
// Animates between the colors -1 (white) and 0 (transparent) over 200 ms.
ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
animator.addUpdateListener(new BackgroundAnimationListener(this));
animator.setDuration(200);
animator.start();
}
}
}
