package com.meldevo.beam;

/**
 * Show and hide notifications, plus a query for whether the card is showing; the home screen hosts
 * the card through it, so it is the card's host interface too.
 */
public interface ContactCardCallbacks extends ContactCardFragmentListener {

    void onShow();

    void onHide();

    boolean isShowing();
}
