/*
 * Opens the soft keyboard on the fragment's search box; onCreateView posts it 200 ms after
 * focusing the box.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class RefreshSearchTask extends RunnableTask {
    final SearchFragment searchFragment;

    RefreshSearchTask(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void doRun() {
        searchFragment.searchBox.showKeyboard();
    }
}
