package com.meldevo.beam.views;

import android.widget.TextView;

import com.meldevo.utils.RunnableTask;

/**
 * Sets the stored text on the stored view when run.
 */
public class UpdateTextRunnable extends RunnableTask {

	private TextView textView;
	private String text;

	public UpdateTextRunnable(TextView textView, String text) {
		this.textView = textView;
		this.text = text;
	}

	@Override
	public void doRun() {
		textView.setText(text);
	}
}
