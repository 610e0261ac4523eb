package com.meldevo.portal.android.views;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthInputFilter implements InputFilter {

	private final int maxLength;
	private final MaxLengthInputFilterListener listener;

	public MaxLengthInputFilter(int maxLength,
			MaxLengthInputFilterListener listener) {
		this.maxLength = maxLength;
		this.listener = listener;

	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		try {
			// Room left once the replaced range is removed. With max 10, dest of 8 and 2 replaced,
			// keep = 10 - 6 = 4.
			int keep = maxLength - (dest.length() - (dend - dstart));
			if (keep <= 0) {
				// limit reached, nothing of the insert fits.
				notifyLimitReached();
				return "";
			} else if (keep >= end - start) {
				// there is room for the whole insert.
				return null;
			} else {
				// keep as much of the insert as fits.
				int caretPos = keep + start;
				char c = source.charAt(caretPos - 1);
				if (Character.isHighSurrogate(c)) {
					// do not split a surrogate pair.
					caretPos--;
					// When trimming leaves nothing, this returns "" without notifying the
					// listener.
					if (caretPos == start) {
						// nothing is left of the insert.
						return "";
					}
				}
				notifyLimitReached();
				return source.subSequence(start, caretPos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void notifyLimitReached() {
		if (listener != null) {
			try {
				listener.onLimitReached();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public interface MaxLengthInputFilterListener {

		public abstract void onLimitReached();

	}
}
