package com.meldevo.beam;

/**
 * Show and hide notifications, plus a query for whether the card is showing.
 */
public interface ContactCardCallbacks {

    void onShow();

    void onHide();

    boolean isShowing();
}
