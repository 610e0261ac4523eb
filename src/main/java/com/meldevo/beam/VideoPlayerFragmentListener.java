/*
 * Marker interface the player fragment's host must implement; it declares no methods.
 */
package com.meldevo.beam;

public interface VideoPlayerFragmentListener {

}
