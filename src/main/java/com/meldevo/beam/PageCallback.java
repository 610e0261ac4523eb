/*
 * Callback for a picker page, told when it finishes and when a choice changes.
 */
package com.meldevo.beam;

public interface PageCallback {

    void onFinished();

    void onChoiceChanged(int pageNo, int type);
}
