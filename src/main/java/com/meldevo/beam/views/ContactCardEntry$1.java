/*
 * Popup callback that ContactCardEntry hands to BeamDialog for action 10, holding its entry.
 */
package com.meldevo.beam.views;

class ContactCardEntry$1 implements BeamDialog.PopUpCallBack
{
  final ContactCardEntry entry;

  ContactCardEntry$1(ContactCardEntry entry)
  {
    this.entry = entry;
  }

  @Override
  public void proceed()
  {
  }
}
