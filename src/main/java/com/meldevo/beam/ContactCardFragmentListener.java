package com.meldevo.beam;

/**
 * The host of a ContactCardFragment. The card asks whether it is embedded in another screen
 * (then the host loads and shows it), and tells the host when its contact is missing or the card
 * wants to be closed. A host keeps the defaults for what it does not handle.
 */
public interface ContactCardFragmentListener {

    default boolean isEmbedded() {
        return false;
    }

    default void onFinishRequested() {
    }

    default void onBackRequested() {
    }

    default boolean isChatScreen() {
        return false;
    }

    default boolean isContactScreen() {
        return false;
    }

    default void onPanelOpened() {
    }

    default void onPanelClosed() {
    }

    default void onContactModified() {
    }
}
