/*
 * Declares no members, so implementing it only tags a type with this interface.
 */
package com.meldevo.beam;

public interface MarkerInterface {

}
