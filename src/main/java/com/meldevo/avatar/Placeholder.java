/*
 * An empty package-private class with no members or behavior.
 */
package com.meldevo.avatar;

class Placeholder {
}
