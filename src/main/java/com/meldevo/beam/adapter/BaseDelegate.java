/*
 * Base for search result delegates that mark the search query inside displayed text. highlight
 * colours only the first occurrence of the query with the skin_fifth_color resource. The match is
 * case-sensitive because it uses String.indexOf.
 */
package com.meldevo.beam.adapter;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.technologyservices.cme.R;

public abstract class BaseDelegate {

    private String query;

    public BaseDelegate(String query) {
        this.query = query;
    }

    public Spannable highlight(Resources resources, String text) {
        if (query == null || TextUtils.isEmpty(text)) {
            return new SpannableString(text);
        }

        Spannable spannable = new SpannableString(text);
        // Example: query "an" in "Banana" gives start 1, so characters 1 to 3 are coloured. If the
        // query is absent, the text comes back unstyled.
        int start = text.indexOf(query);

        if (start != -1) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(resources.getColor(R.color.skin_fifth_color));
            spannable.setSpan(foregroundColorSpan, start, start + query.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }
}
