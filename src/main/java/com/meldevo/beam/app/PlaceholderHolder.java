package com.meldevo.beam.app;

/**
 * Has no members or behaviour.
 */
class PlaceholderHolder
{
}
