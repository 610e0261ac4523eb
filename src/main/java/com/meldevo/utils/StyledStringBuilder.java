package com.meldevo.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

/**
 * As {@link android.text.SpannableStringBuilder}, but provides
 * additionnaly some convenience operations, such as appending styled text
 * 
 */
public class StyledStringBuilder extends SpannableStringBuilder {

	/**
	 * Appends the supplied text using an absolute text size and a foreground color in the supplied context.
	 * 
	 * @param context
	 *            the context in which the color will be resolved
	 * @param text
	 *            the text to append
	 * @param color
	 *            the color of the text
	 * @param textSize
	 *            the size of the text in DIP
	 */
	public void appendColored(Context context, String text, int color,
			int textSize) {
		int start = this.length();
		int end = start + text.length();
		this.append(text);
		ForegroundColorSpan span = new ForegroundColorSpan(context
				.getResources().getColor(color));
		// Exclusive bounds keep text appended later from inheriting these spans.
		this.setSpan(span, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan bold = new AbsoluteSizeSpan(textSize, true);
		this.setSpan(bold, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Appends the supplied text using a given style, given by an integer
	 * 
	 * @param context
	 *            not used
	 * @param text
	 *            the text to append
	 * @param intStyle
	 *            the style to apply, given by an integer
	 */
	public void appendStyled(Context context, String text, int intStyle) {
		int start = this.length();
		int end = start + text.length();
		this.append(text);
		this.setSpan(
				new StyleSpan(intStyle),
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	// factory

	public static StyledStringBuilder createWithImage(Context context, String text, String placeHolderString, int iconResourceId) {
		StyledStringBuilder builder = new StyledStringBuilder();
		builder.append(text);
		
		int index = text.indexOf(placeHolderString);
		if(index > -1) {
			int startIndex = index;
			int endIndex = index + placeHolderString.length();
			builder.setSpan(new ImageSpan(context, iconResourceId, ImageSpan.ALIGN_BOTTOM), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * Bolds only the first occurrence; any exception is printed and swallowed.
	 */
	public static void applyBold(StyledStringBuilder orderMsg,
			String toBeBold) {
		try {
			int startIndex = orderMsg.toString().indexOf(toBeBold);
			int endIndex = startIndex + toBeBold.length();
			if (startIndex > -1 && endIndex <= orderMsg.length()) {
				orderMsg.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
