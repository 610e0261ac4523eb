/*
 * Callbacks the recorder fragment's host must implement to return a result or to close.
 */
package com.meldevo.beam;

import android.content.Intent;

public interface VideoRecorderFragmentListener {
    void setResultAndFinish(int resultCode, Intent data);

    void close();
}
