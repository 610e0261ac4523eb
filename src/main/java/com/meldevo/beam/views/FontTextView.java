/*
 * A text view with emoji support that takes the app's current typeface from BeamApp in each of its
 * constructors.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.util.AttributeSet;

import com.meldevo.beam.app.BeamApp;

public class FontTextView extends EmojiAppCompatTextView {
	public FontTextView(Context context) {
		super(context);
		applyFont(context);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context);
	}

	private void applyFont(Context context){
		// Edit mode is skipped so the layout preview never calls BeamApp.
		if (!this.isInEditMode()) {

			setTypeface(BeamApp.getInstance().getCurrentTypeface());
		}
	}
}
