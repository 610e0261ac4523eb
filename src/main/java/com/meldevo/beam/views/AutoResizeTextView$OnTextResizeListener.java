/*
 * Receives the text view together with its text size before and after a resize pass, both in
 * pixels.
 */
package com.meldevo.beam.views;

import android.widget.TextView;

public interface AutoResizeTextView$OnTextResizeListener {
    void onTextResize(TextView textView, float oldSize, float newSize);
}
