package com.meldevo.beam.views;

import android.widget.TextView;

import com.meldevo.utils.RunnableTask;

/**
 * Sets the stored text on the stored view when run; neither field is assigned in this class.
 */
public class UpdateTextRunnable extends RunnableTask {

	private TextView textView;
	private String text;

	@Override
	public void doRun() {
		textView.setText(text);
	}
}
