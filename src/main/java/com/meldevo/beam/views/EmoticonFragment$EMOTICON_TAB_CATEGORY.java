/*
 * Categories EmoticonFragment chooses from: emojiFavorite when stored favorites exist, otherwise
 * emoji1.
 */
package com.meldevo.beam.views;

enum EmoticonFragment$EMOTICON_TAB_CATEGORY {
    emojiFavorite, emoji1, emoji2, emoji3, emoji4, emoji5
}
