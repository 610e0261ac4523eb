/*
 * Popup callback that ContactCardEntry hands to BeamDialog for action 9, holding its entry.
 */
package com.meldevo.beam.views;

class ContactCardEntry$2 implements BeamDialog.PopUpCallBack
{
  final ContactCardEntry entry;

  ContactCardEntry$2(ContactCardEntry entry)
  {
    this.entry = entry;
  }

  @Override
  public void proceed()
  {
  }
}
