/*
 * Draws a thin circular track and, while the linked voice note view is recording or playing, a
 * thicker round-capped arc over it that starts at the top and runs clockwise. The owner must call
 * setVoiceNoteView before the first draw outside edit mode and before updateProgress, since both
 * read that view's state. updateProgress turns a total and a done amount into the arc's sweep
 * angle and requests a redraw.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meldevo.beam.UiCommons;
import com.technologyservices.cme.R;

public class VoiceNoteProgressCircleView extends View {
	private Paint progressPaint;
	private Paint trackPaint;
	private float progressAngle;
	private VoiceNoteView voiceNoteView;
	RectF arcBounds = new RectF();

	public VoiceNoteProgressCircleView(Context context) {
		super(context);
		initPaints(context);
	}

	public VoiceNoteProgressCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public VoiceNoteProgressCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	/**
	 * Both paints use the same theme color; the track is 2 dp wide and the progress arc 6 dp.
	 */
	private void initPaints(Context context) {
		progressAngle = 0;
		int circleColor = UiCommons.getThemeColor(getContext(), R.attr.theme_fifth_color);

		int progressColor = circleColor;
		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(circleColor);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(UiCommons.dpToPx(context, 2));

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStrokeWidth(UiCommons.dpToPx(context, 6));
		progressPaint.setColor(progressColor);
	}

	public void setVoiceNoteView(VoiceNoteView voiceNoteView) {
		this.voiceNoteView = voiceNoteView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int xCenter = getWidth() / 2;
		int yCenter = getHeight() / 2;
		// The radius comes from the width only, inset by 10 px, so a 200 px wide view gets a 90 px
		// radius.
		int borderRadius = getWidth() / 2 - 10;

		canvas.drawCircle(xCenter, yCenter, borderRadius, trackPaint);
		if (!isInEditMode()) {
			// the progress arc is drawn only in states 1 and 3
			if (voiceNoteView.getState() == VoiceNoteView.STATE_RECORDING
					|| voiceNoteView.getState() == VoiceNoteView.STATE_PLAYING) {
				arcBounds.set(xCenter - borderRadius, yCenter - borderRadius, xCenter + borderRadius, yCenter + borderRadius);
				canvas.drawArc(arcBounds, -90, progressAngle, false, progressPaint);
			}
		}
	}

	public void updateProgress(double total, double done) {
		int progressInt;
		if (voiceNoteView.getState() == VoiceNoteView.STATE_RECORDING) {
			// The remaining amount is truncated to an int before scaling, so with total 10 and
			// done 2.5 the sweep is 7 * 360 / 10 = 252 degrees; while recording the arc shrinks as
			// done grows.
			progressInt = (int) ((int) (total - done) * 360 / total);
			this.progressAngle = progressInt;
			invalidate();
		} else if (voiceNoteView.getState() == VoiceNoteView.STATE_PLAYING) {
			progressInt = (int) ((int) (total - done) * 360 / total);
			// Playing uses the complement, so the same inputs give 360 - 252 = 108 degrees and the
			// arc grows toward a full circle.
			float val = 360 - progressInt;
			this.progressAngle = val;
			invalidate();
		}

	}

	/**
	 * No redraw is requested here; the zero angle shows at the next draw.
	 */
	public void resetProgress() {
		this.progressAngle = 0;
	}
}
