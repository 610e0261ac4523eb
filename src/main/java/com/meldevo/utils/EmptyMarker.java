/*
 * Package-private class with no fields and only an empty constructor.
 */
package com.meldevo.utils;

class EmptyMarker {

	EmptyMarker() {
	}
}
