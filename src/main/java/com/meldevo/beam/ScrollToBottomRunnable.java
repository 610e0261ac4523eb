package com.meldevo.beam;

class ScrollToBottomRunnable implements Runnable {
    final ProbesProgressActivity activity;

    ScrollToBottomRunnable(ProbesProgressActivity progressActivity) {
        activity = progressActivity;
    }

    @Override
    public void run() {
        // Scrolls so the last three lines stay in view: a height of 600 with a line height of 40
        // scrolls to 480.
        int offset = (activity.testTextCopy.getHeight() - (3 * activity.testTextCopy.getLineHeight()));

        if (offset >= 0) {
            // Scroll to the bottom since the string being shown is longer than the container.
            activity.scrollView.scrollTo(0, offset);
        } else {
            activity.scrollView.scrollTo(0, 0);
        }

    }
}
