package com.meldevo.beam;

import android.content.Intent;

/**
 * Callback that carries a result code and Intent data.
 */
public interface PreviewResultListener {
    public void onResult(int resultCode, Intent data);
}
