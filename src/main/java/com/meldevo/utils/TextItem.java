package com.meldevo.utils;

/**
 * A TextItem is a text string with more information such as position, weight
 * and a color and style
 * 
 * 
 */
public final class TextItem {
    /**
     * The text in this TextItem
     */
    public String text;
    /**
     * The position, used to sort the items
     */
    public int position;
    /**
     * The weight.
     */
    public float weight = -1.0f;
    /**
     * The color used for the text. Defaults to -1.
     */
    public int color = -1;
    /**
     * The style to be applied on the text in this TextItem. Defaults to -1.
     */
    public int style = -1;

    /**
     * Equality uses the text alone, so containsItem matches items with equal text regardless of
     * position or style. A null text throws here.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof TextItem) {
            TextItem item = (TextItem) obj;
            return item.text.equals(text);
        }
        return false;
    }
}
