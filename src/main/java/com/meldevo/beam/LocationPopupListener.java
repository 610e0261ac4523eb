package com.meldevo.beam;

/**
 * Callback a host activity implements so LocationPopupFragment can ask it to close.
 */
public interface LocationPopupListener {
    void close();
}
