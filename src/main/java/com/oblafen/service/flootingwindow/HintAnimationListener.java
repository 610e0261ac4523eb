/*
 * Drives a repeating hint animation on a floating chat window's content view. Each repeat raises a
 * counter, and on the third repeat a hidden content view slides back in; otherwise the listener
 * turns itself off. If the animation ends while the listener is still on and a chat view exists,
 * the content view slides out after 2000 ms.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.animation.Animation;

/**
 * An animation listener for the hint animation.
 */
class HintAnimationListener implements Animation.AnimationListener
{
    final FloatingChatWindow window;

    /**
     * The number of times we repeated the hint animation.
     */
    int repeatCount;

    boolean running;

    HintAnimationListener(FloatingChatWindow window)
    {
        this.window = window;
        this.repeatCount = 0;
        this.running = true;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (running && window.chatView != null)
        {
            window.slideOutViewDelayed(window.chatView.getContentView(),
                    2000);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        repeatCount++;

        // Only the third repeat acts; later repeats only raise the count.
        if (repeatCount == 3)
        {
            if (window.chatView != null
                    && window.chatView.getContentView()
                            .getVisibility() == View.GONE)
            {
                window.slideInView(window.chatView.getContentView());
            }
            else
            {
                running = false;
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Do nothing
    }
}
