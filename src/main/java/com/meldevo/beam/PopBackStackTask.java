/*
 * Pops the top fragment off the host activity's support back stack; goBack posts this task after
 * hiding the keyboard.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class PopBackStackTask extends RunnableTask {
    final SearchFragment searchFragment;

    PopBackStackTask(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void doRun() {
        searchFragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
