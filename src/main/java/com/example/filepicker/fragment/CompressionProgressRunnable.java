/*
 * Counts from start to end inclusive and posts one progress-text update per step to the picker's
 * handler, so each text change runs on that handler's thread.
 */
package com.example.filepicker.fragment;

class CompressionProgressRunnable implements Runnable{

    final FilePickerFragment picker;
    final int start;
    final int end;

    CompressionProgressRunnable(FilePickerFragment picker, int start, int end) {
        this.picker = picker;
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        for (Integer i = start; i <= end; i++) {

            picker.handler.post(new ProgressTextUpdater(this));

        }
    }
}
