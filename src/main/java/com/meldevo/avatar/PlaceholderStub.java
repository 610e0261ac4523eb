/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.meldevo.avatar;

class PlaceholderStub {

}
