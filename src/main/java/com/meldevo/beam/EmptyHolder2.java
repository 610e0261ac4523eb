/*
 * Public final class with no members, state or behavior.
 */
package com.meldevo.beam;

public final class EmptyHolder2
{
}
