/*
 * Popup callback for the CS call warning: accepting lets the wrapped action proceed, and the
 * checkbox state updates the warning setting.
 */
package com.meldevo.beam.views;

import android.content.Context;

import com.meldevo.beam.SettingsCallVideoActivity;

final class BeamDialog$31
  implements BeamDialog.ShowPopUpCallBack
{
  final BeamDialog.PopUpCallBack callback;
  final Context context;
  
  BeamDialog$31(BeamDialog.PopUpCallBack callback, Context context)
  {
    this.callback = callback;
    this.context = context;
  }
  
  @Override
  public void onAccept()
  {
    this.callback.proceed();
  }
  
  @Override
  public void onDoNotShowAgain(boolean doNotShowAgain)
  {
    // XOR with true negates the flag: a ticked do-not-show box (true) stores false, turning the
    // warning off.
    SettingsCallVideoActivity.setCsCallWarningEnabled(this.context, true ^ doNotShowAgain);
  }
  
  /**
   * Declining does nothing, so the action does not proceed.
   */
  @Override
  public void onDecline() {}
}
