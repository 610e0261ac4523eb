/*
 * Plays a Movie scaled down to fit its measure limits and centred, redrawing itself each frame
 * until one full loop has played. onMeasure picks one shrink factor, and onLayout turns it into
 * centring offsets. onDraw advances the time from the uptime clock and posts the next frame while
 * the view is flagged visible. Visibility and screen-state callbacks keep that flag current, and a
 * click toggles pause and restarts timing.
 */
package com.meldevo.beam.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.meldevo.utils.Log;

public class GifView extends View implements View.OnClickListener {
	
	private Movie movie;
	/**
	 * Positions within the movie in milliseconds; comparing the two detects the wrap at the end of
	 * a loop.
	 */
	private int currentTime = 0, previousTime = 0;
	/**
	 * Zero means timing has not started, and updateTime stamps it on the next frame.
	 */
	private long movieStart;
	/**
	 * Set by updateTime after one loop and toggled by clicks.
	 */
	private volatile boolean paused = false;
	private boolean visible = true;
	
	private float scale;
	private int scaledWidth;
	private int scaledHeight;
	private float offsetX;
	private float offsetY;
	
	public GifView(Context context) {
		super(context);
		setOnClickListener(this);
	}
	
	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}
	
	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}
	
	public void setMovie(Movie movie) {
		this.movie = movie;
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			int movieWidth = movie.width();
			int movieHeight = movie.height();
			// Example: a 400x200 movie with a 200x200 limit gives scaleW 2 and scaleH 1, so scale
			// is 0.5 and the view measures 200x100. A movie within its limits keeps scale 1 and is
			// never enlarged.
			float scaleW = 1.0f, scaleH = 1.0f;
			
			// Adjust width as necessary
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				if (movieWidth > maximumWidth) {
					scaleW = (float) movieWidth / (float) maximumWidth;
				}
			}
			
			// Adjust height as necessary
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				if (movieHeight > maximumHeight) {
					scaleH = (float) movieHeight / (float) maximumHeight;
				}
			}
			
			// To maintain the aspect ratio, scale both dimensions
			// by the same (largest) shrink factor.
			scale = 1.0f / Math.max(scaleW, scaleH);
			scaledWidth = (int) (movieWidth * scale);
			scaledHeight = (int) (movieHeight * scale);
			setMeasuredDimension(scaledWidth, scaledHeight);
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Centres the scaled frame when the view is laid out larger than measured; for example,
		// width 300 with scaledWidth 200 gives offsetX 50.
		offsetX = (this.getWidth() - scaledWidth) / 2.0f;
		offsetY = (this.getHeight() - scaledHeight) / 2.0f;
		visible = getVisibility() == View.VISIBLE;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			if (!paused) {
				updateTime();
				drawFrame(canvas);
				// The next frame is requested only while the view is visible, so hidden views stop
				// animating until a visibility callback posts again.
				postInvalidateIfVisible();
			} else {
				drawFrame(canvas);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void postInvalidateIfVisible() {
		if (visible) {
			// postInvalidateOnAnimation needs API 16, so older devices invalidate directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}
	
	private void updateTime() {
		long elapsedTime = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = elapsedTime;
			currentTime = 0;
		}
		int dur = movie.duration();
		// A zero duration is treated as 1000 ms, so the modulo below never divides by zero.
		if (dur == 0) {
			dur = 1000;
		}
		
		previousTime = currentTime;
		// For example, 2500 ms elapsed with a 1000 ms duration gives position 500.
		currentTime = (int) ((elapsedTime - movieStart) % dur);
		
		// Stop after one full loop
		if (previousTime > currentTime) {
			// The position drops when a loop ends, for example from 980 to 30. That drop pauses
			// playback, and later draws keep showing the current frame.
			paused = true;
		}
	}
	
	private void drawFrame(Canvas canvas) {
		movie.setTime(currentTime);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		// The canvas is scaled, so offsets in view pixels are divided by scale to land at the same
		// place; an offset of 50 at scale 0.5 becomes 100.
		movie.draw(canvas, offsetX / scale, offsetY / scale);
		canvas.restore();
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		visible = screenState == SCREEN_STATE_ON;
		postInvalidateIfVisible();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == View.VISIBLE;
		postInvalidateIfVisible();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == View.VISIBLE;
		postInvalidateIfVisible();
	}
	
	@Override
	public void onClick(View v) {
		paused = !paused;
		Log.log("GifView: onClick: mPaused=", paused);
		// Clearing movieStart makes playback resume from the first frame when unpaused.
		movieStart = 0;
		postInvalidateIfVisible();
	}
}
