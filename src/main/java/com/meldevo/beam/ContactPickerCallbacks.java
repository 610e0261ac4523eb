/*
 * Single-method callback by which a contact picker asks its host to reload.
 */
package com.meldevo.beam;

public abstract interface ContactPickerCallbacks
{
  public abstract void reload();
}
