/*
 * Rejects the provisioning request from the stored device after dismissing the dialog and
 * finishing the activity.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

import oblafen.provisioning.ProvisioningDevice;

final class BeamDialog$30
  implements DialogInterface.OnClickListener
{
  final Activity activity;
  final ProvisioningDevice device;
  
  BeamDialog$30(Activity activity, ProvisioningDevice device)
  {
    this.activity = activity;
    this.device = device;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.finish();
    // This still runs after finish(), because finish only schedules the activity's teardown and
    // does not stop this method.
    OblafenController.getInstance().getProvisioning().rejectProvisioningRequest(this.device);
  }
}
