/*
 * Marker with no members; the font layouts stop their typeface walk at any nested view that
 * implements it.
 */
package com.meldevo.beam.views;

public interface FontLayout {
	
}
