package com.meldevo.beam.views;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import oblafen.provisioning.ProvisioningDevice;

final class BeamDialog$23
  implements DialogInterface.OnClickListener
{
  ArrayAdapter adapter;
  BeamDialog.ProvisionPostiveSelectionLisener listener;
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // which is the tapped position; the adapter's items at that position must be
    // ProvisioningDevice objects.
    ProvisioningDevice device = (ProvisioningDevice)this.adapter.getItem(which);
    this.listener.onDeviceSelected(device);
  }
}
