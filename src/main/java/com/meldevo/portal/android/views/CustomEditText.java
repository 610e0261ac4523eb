/*
 * An edit text that tracks whether the soft keyboard is open and reports each change to an
 * OnKeyboardEventListener. An open is inferred from clicks, touch focus-select and showKeyboard. A
 * close is inferred in onDraw, which compares the window's visible bottom with the display height
 * and re-draws every 200 ms while the keyboard is shown; hiding the view also counts as a close.
 * fireEvent drops repeats and closes too soon after an open, then posts the listener call. A paste
 * rewrites the whole text through ActivityTracker.getRichText.
 */
package com.meldevo.portal.android.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.text.emoji.widget.EmojiAppCompatEditText;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputMethodManager;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

public class CustomEditText extends EmojiAppCompatEditText {
	OnKeyboardEventListener keyboardListener;
	private Context context;
	private WindowManager windowManager;
	/**
	 * -1 means not yet measured; both are filled on the first draw.
	 */
	private int screenHeight = -1;
	private int visibleBottom = -1;
	boolean keyboardShown;
	/**
	 * Time of the last open or repeated open, used for the 200 ms close guard and the 10 s stale
	 * check in onDraw.
	 */
	private long lastEventTime = -1;

	/**
	 * Set once the visible frame is seen shorter than the display while open, so a later return to
	 * full height counts as a close.
	 */
	private boolean  keyboardDetected;

	private final Rect visibleFrame = new Rect();

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomEditText(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		if (context != null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		// force onDraw to get called
		setWillNotDraw(false);
		setWillNotCacheDrawing(true);
	}

	@Override
	public void setVisibility(int visibility) {
		// Fires only on a change from visible to not visible while the keyboard is shown;
		// hide=true also dismisses the input method.
		if (keyboardShown && getVisibility() == View.VISIBLE
				&& visibility != View.VISIBLE) {
			Log.log("CustomEditText: setVisibility: hide keyboard");
			fireEvent(false, true, 0);
		}
		super.setVisibility(visibility);
	}

	public void setKeyboardEventListener(OnKeyboardEventListener listener) {
		Log.log("CustomEditText: setOnKeyboardEventListener : ", listener);
		this.keyboardListener = listener;
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this, 0);
		// invalidate starts the onDraw polling that watches for the keyboard closing.
		fireEvent(true, false, View.VISIBLE);
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		getWindowVisibleDisplayFrame(visibleFrame);
		// The display height is measured once, on the first draw, and reused from then on.
		if (visibleBottom < 0 || screenHeight < 0) {
			visibleBottom = visibleFrame.bottom;
			Display display = null;
			if (windowManager != null) {
				display = windowManager.getDefaultDisplay();
			}
			if (display != null) {
				screenHeight = display.getHeight();
			}
			Log.logToSinks("CustomEditText: screenHeightOriginal=", screenHeight);
		}
		if (visibleFrame.bottom != visibleBottom) {
			visibleBottom = visibleFrame.bottom;
		}

		if (visibleBottom == screenHeight) {
			// the visible frame is back to full height: report the keyboard as
			// closed once it was seen open, or if the last event is stale
			if (keyboardShown) {
				// Example: with the display 1920 high, a bottom of 1200 marks the keyboard as
				// detected, and a later bottom of 1920 fires the close. If a shorter frame is
				// never seen, the close fires only once 10 s have passed since the last open
				// event.
				if (keyboardDetected || (System.currentTimeMillis() - lastEventTime) > 10000L) {
					keyboardDetected = false;
					fireEvent(false, false, 0);
				}
			}
		} else if (visibleBottom < screenHeight) {
			if (keyboardShown) {
				keyboardDetected = true;
			}
		}
		if (keyboardShown) {
			// keep redrawing while the keyboard is shown to notice it closing
			this.postInvalidateDelayed(200);
		}
		super.onDraw(canvas);
	}

	public boolean isKeyboardShown() {
		return keyboardShown;
	}

	private synchronized void fireEvent(boolean show, boolean hide,
			int visibility) {
		// do not fire if there is no change.
		if (keyboardShown == show) {
			// A repeated open refreshes lastEventTime, which pushes back both the 200 ms guard and
			// the 10 s timeout.
			if (keyboardShown) {
				lastEventTime = System.currentTimeMillis();
			}
			return;
		}
		// ignore a close event that follows an open event too quickly
		if (!show && keyboardShown) {
			// Example: a close 150 ms after an open is dropped and keyboardShown stays true.
			long duration = System.currentTimeMillis() - lastEventTime;
			if (duration < 200) {
				Log.log(
						"CustomEditText: fireEvent: ignored closed event because time difference is too small: ",
						duration);
				return;
			} else {
				Log.log(
						"CustomEditText: fireEvent: didnt ignore the duration is: ",
						duration);

			}
		}
		keyboardShown = show;
		if (keyboardShown) {
			lastEventTime = System.currentTimeMillis();
		}
		// landscape is only logged, the event is still fired
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.log("CustomEditText: ignore event because screen is in landscape");
		}
		if (keyboardListener != null) {
			// fire after the current execution completes on the main thread
			this.post(new RunnableTask() {
				public void doRun() {
					keyboardListener.onKeyboardEvent(keyboardShown, visibility);
				}
			});
		}
		// Only setVisibility passes hide=true.
		if (hide) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	@Override
	public boolean performClick() {
		Log.log("CustomEditText:  performClick");
		fireEvent(true, false, View.VISIBLE);
		return super.performClick();
	}

	@Override
	public boolean didTouchFocusSelect() {
		Log.log("CustomEditText:  didTouchFocusSelect");
		fireEvent(true, false, View.VISIBLE);
		return super.didTouchFocusSelect();
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean extractText(ExtractedTextRequest request,
			ExtractedText outText) {
		Log.log("CustomEditText:  extractText");
		return super.extractText(request, outText);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		Log.log("CustomEditText:  onFocusChanged: focused=", focused);
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		Log.log("CustomEditText:  onSelectionChanged");
		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The superclass does the clipboard work first; paste then reformats the text, while
		// cutText and copyText are empty hooks.
		boolean consumed = super.onTextContextMenuItem(id);
		switch (id) {
		case android.R.id.cut:
			cutText();
			break;

		case android.R.id.copy:
			copyText();
			break;

		case android.R.id.paste:
			pasteText();
			break;
		}
		return consumed;
	}

	public void pasteText() {
		// The caret goes back to the index read after the paste, since super has already inserted
		// the text.
		int selStart = getSelectionStart();
		setText(ActivityTracker.getRichText(context, getText().toString()));
		setSelection(selStart);
	}

	public void cutText() {
	}

	public void copyText() {
	}

	public void setOnKeyboardEventListener(OnKeyboardEventListener listener) {
		setKeyboardEventListener(listener);
	}
}
