/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.meldevo.beam.views;

public interface OutTheBoxViewPagerListener {

}
