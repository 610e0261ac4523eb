/*
 * Declares a package-private class with no fields or methods.
 */
package com.meldevo.beam.app;

class BeamAppHelper
{
}
