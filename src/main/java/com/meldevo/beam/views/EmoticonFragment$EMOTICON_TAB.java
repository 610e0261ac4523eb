/*
 * Tab choices tracked by EmoticonFragment, which starts at ALL.
 */
package com.meldevo.beam.views;

enum EmoticonFragment$EMOTICON_TAB {
    ALL, JOYN, TURKCELL
}
