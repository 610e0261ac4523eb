package com.meldevo.portal.controllers;

/**
 * A generic completion listener
 */
public interface CompletionListener {
    /**
     * Called once the operation completes.
     */
    void onComplete();
}
