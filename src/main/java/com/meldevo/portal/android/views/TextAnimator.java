/*
 * Cycles a text view through text frames every 500 ms by reposting itself on the handler. It stops
 * once the view is not visible or stopAnimation is called, and either case resets to the first
 * frame.
 */
package com.meldevo.portal.android.views;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.meldevo.utils.RunnableTask;

/**
 * Helper class that cycles a text view through a set of text frames.
 */
public class TextAnimator extends RunnableTask {

    private TextView textView;

    private Handler handler;

    private String[] frames;

    private int frameIndex;

    private boolean running;

    public TextAnimator(TextView textView, Handler handler, String[] frames) {
        this.textView = textView;
        this.handler = handler;
        this.frames = frames;
        this.running = true;
    }

    @Override
    public void doRun() {
        // Reset when the text view is not visible
        if (textView.getVisibility() !=  View.VISIBLE) {
            // The view is hidden, so the animation does not repost and the next start shows frame
            // 0.
            frameIndex = 0;
            running = false;
        }
        else {
            String currentFrame = frames[frameIndex];
            textView.setText(currentFrame);
            textView.invalidate();
            if (running) {
                frameIndex++;
                if (frameIndex >= frames.length)
                    frameIndex = 0;
                // Frames wrap, so with three frames the order is 0, 1, 2, 0.
                handler.postDelayed(this, 500L);
            }
        }
    }

    public void stopAnimation() {
        frameIndex = 0;
        running = false;
        // Removes any pending post of this task, so no further frame runs.
        handler.removeCallbacks(this);
    }
}
