package com.meldevo.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Build a Text by using several TextItems and specifying a text to be used to
 * separate the text items
 * 
 * 
 */
public final class SeparatedTextBuilder {

    /**
     * The list of items being used to generate the final text
     */
    List<TextItem> items;

    /**
     * The separator to be used between the items
     */
    private String separator;

    /**
     * The context supplied at construction (not used)
     */
    private final Context context;

    /**
     * Construct the text builder
     * 
     * @param aContext
     *            is stored by the builder
     */
    public SeparatedTextBuilder(Context aContext) {
        context = aContext;
        items = new ArrayList<TextItem>();
    }

    /**
     * Add a TextItem to the list
     */
    public void addItem(TextItem item) {
        items.add(item);
    }

    public boolean containsItem(TextItem item) {
        if (items != null && items.size() > 0) {
            return items.contains(item);
        }
        return false;
    }

    /**
     * Set the item separator
     */
    public void setSeparator(String s) {
        separator = s;
    }

    /**
     * Build the final text and return it
     */
    public SpannableStringBuilder build() {
        // Modifies the caller-visible items list.
        Collections.sort(items, new PositionComparator());

        SpannableStringBuilder builder = new SpannableStringBuilder();

        int len = items.size();

        for (TextItem item : items) {
            String text = (--len > 0 && !TextUtils.isEmpty(separator)) ? item.text + separator
                    : item.text;
            builder.append(text);
        }
        return builder;
    }
}
