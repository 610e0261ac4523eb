/*
 * A package-private class with no fields and no behaviour.
 */
package com.meldevo.beam;

class EmptyPlaceholder {
    EmptyPlaceholder() {
    }
}
