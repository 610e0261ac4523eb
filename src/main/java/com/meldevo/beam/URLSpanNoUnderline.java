/*
 * Link span that applies the standard URLSpan styling first and then turns the underline off, so
 * the link keeps its colour but draws without underline.
 */
package com.meldevo.beam;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link span that is drawn without an underline.
 */
class URLSpanNoUnderline extends URLSpan {

    final UserInfoFragment fragment;

    public URLSpanNoUnderline(UserInfoFragment fragment, String url) {
        super(url);
        this.fragment = fragment;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
