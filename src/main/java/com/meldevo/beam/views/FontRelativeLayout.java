/*
 * A RelativeLayout that sets the app's current typeface on each TextView in its subtree during
 * measurement. BeamApp supplies the typeface once, and it is cached for later passes. Recursion
 * stops at views tagged "keep_font" and at nested FontLayouts, which apply fonts themselves. A
 * "keep_style_bold" tag forces bold, and a "keep_style" tag carries the existing bold and italic
 * flags over.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;

public class FontRelativeLayout extends RelativeLayout implements FontLayout {
	public FontRelativeLayout(Context context) {
		super(context);
	}
	public FontRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FontRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Edit mode is skipped so the layout preview does not depend on BeamApp.
		if (!isInEditMode()) {
			applyTypeface();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private Typeface typeface;
	private void applyTypeface() {
		// Returns early while BeamApp has no instance, leaving the cache empty for a retry on the
		// next measure.
		if (typeface == null) {
			if (BeamApp.getInstance() == null) {
				return;}
			typeface = BeamApp.getInstance().getCurrentTypeface();
		}
		applyTypefaceTo(this);
	}
	private void applyTypefaceTo(View view) {
		boolean keepFont = ((view.getTag() != null) && (view.getTag().equals("keep_font"))) ;
		if (keepFont) { //This is how we tell to keep the local font.
			return;
		}

		// Excludes this layout itself so the walk can start from it.
		if (view instanceof FontLayout && view != FontRelativeLayout.this) {
			// Nested font layout, will take care of its own.
			return;
		}

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				applyTypefaceTo(child);
			}
		}
		else if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// Skips a text view that already holds the cached typeface instance, which keeps
			// repeated measure passes cheap.
			if (textView.getTypeface() == typeface) {
				return;
			}


			Object tag = view.getTag();
			if (tag != null && tag.equals("keep_style_bold")) {
				// Only the font was changed, maintain the style bold.
				textView.setTypeface(typeface, Typeface.BOLD);
			}else if(tag != null && tag.equals("keep_style") && textView.getTypeface() != null){
				// Fully maintain the style.
				textView.setTypeface(typeface, (textView.getTypeface().isBold() ? Typeface.BOLD : Typeface.NORMAL) | (textView.getTypeface().isItalic() ? Typeface.ITALIC : Typeface.NORMAL));
			}else{
				// Change the font, loose the style.
				textView.setTypeface(typeface);
			}

		}
	}
}
