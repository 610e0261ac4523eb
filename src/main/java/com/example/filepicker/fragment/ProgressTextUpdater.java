/*
 * Writes the loop's start and end as "start/end" into the picker's compression status text; the
 * loop runs it through the picker's handler.
 */
package com.example.filepicker.fragment;

class ProgressTextUpdater implements Runnable {
    final CompressionProgressRunnable progressLoop;

    ProgressTextUpdater(CompressionProgressRunnable progressLoop) {
        this.progressLoop = progressLoop;
    }

    @Override
    public void run() {
        progressLoop.picker.compressionStatus.setText(progressLoop.start + "/" + progressLoop.end);
    }
}
