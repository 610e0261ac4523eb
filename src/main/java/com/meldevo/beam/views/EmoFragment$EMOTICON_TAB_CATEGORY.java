/*
 * Emoticon grid categories: a favorites entry followed by five numbered sets.
 */
package com.meldevo.beam.views;

public enum EmoFragment$EMOTICON_TAB_CATEGORY {
    emojiFavorite, emoji1, emoji2, emoji3, emoji4, emoji5
}
