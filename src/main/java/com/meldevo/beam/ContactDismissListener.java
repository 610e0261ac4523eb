/*
 * Host callback; ContactCardCallbackWrapper calls onDismiss after a successful action.
 */
package com.meldevo.beam;

public interface ContactDismissListener {
    void onDismiss();
}
