/*
 * UI task that resets the recording activity of its StopRecordingTask. It prepares playback of the
 * output file, rewinds and disables the seek bar, sets state 2 and refreshes the display.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class RecordingResetTask extends RunnableTask{
	final StopRecordingTask outer;
	RecordingResetTask(StopRecordingTask outer){
		this.outer = outer;
	}
  @Override
  public void doRun() {
    outer.activity.prepareAudio(outer.activity.outputFilePath);
    outer.activity.audioSeekBar.setProgress(0);
    outer.activity.audioSeekBar.setEnabled(false);
    // The state is set before refreshState, so the refresh reads the new value.
    outer.activity.state = 2;
    outer.activity.refreshState();
  }
}
