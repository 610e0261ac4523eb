/*
 * Serializable holder for one picker index that starts at 0; because it is Serializable, it can be
 * stored in a Bundle or an Intent extra.
 */
package com.meldevo.beam.views;

import java.io.Serializable;

public class ContactGroupPickerBuilder
  implements Serializable
{
  public int pickerIndex = 0;
}
