/*
 * A Runnable that can be run off the UI thread. It reposts UiPostTask to the UI thread of the
 * fragment's activity to update the publish time.
 */
package com.meldevo.beam;

class UiPostRunnable implements Runnable {
    final ProfileListFragment screen;

    UiPostRunnable(ProfileListFragment screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.getActivity().runOnUiThread(new UiPostTask(this));
    }
}
