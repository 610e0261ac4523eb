/*
 * Fakes a media connection. play and publish call the listener's started callback synchronously,
 * and publish then starts a thread that reports status 1 after 1.5 seconds and status 2 after
 * another 1.5 seconds. The listener field is reread before each event, so one set later still gets
 * the status updates; while it is null, events are dropped.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.RunnableTask;

import oblafen.media.MediaConnection;
import oblafen.media.MediaConnectionListener;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;

public class MediaRTMPConnectionStub implements MediaConnection {

	public void close() {
	}

	public void play(VideoOut2 videoOut, boolean singlePlay, boolean loop) {
		if (listener != null)
			listener.onPlayStarted(this);
	}

	public void publish(VideoInHandle videoSource, boolean singlePlay) {

		if (listener != null)
			listener.onPublishStarted(this);

		new Thread(new RunnableTask() {

			private void sleep(int time) {
				try {
					Thread.sleep(time);
				} catch (InterruptedException ie) {
				}
			}

			@Override
			public void doRun() {
				sleep(1500);
				if (listener != null)
					listener.onStatusChanged(MediaRTMPConnectionStub.this, 1);
				sleep(1500);
				if (listener != null)
					listener.onStatusChanged(MediaRTMPConnectionStub.this, 2);
			}
		}).start();
	}

	/**
	 * Single listener slot; setListener replaces any previous one.
	 */
	MediaConnectionListener listener;

	public void setListener(MediaConnectionListener listener) {
		this.listener = listener;
	}
}
