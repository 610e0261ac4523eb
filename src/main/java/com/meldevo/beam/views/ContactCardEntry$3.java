/*
 * Popup callback that ContactCardEntry hands to BeamDialog for action 11, holding its entry.
 */
package com.meldevo.beam.views;

class ContactCardEntry$3 implements BeamDialog.PopUpCallBack
{
  final ContactCardEntry entry;

  ContactCardEntry$3(ContactCardEntry entry)
  {
    this.entry = entry;
  }

  @Override
  public void proceed()
  {
  }
}
