/*
 * Popup callback for file transfer auto-accept: accepting switches the auto-accept preference on,
 * and both accepting and declining let the wrapped action proceed.
 */
package com.meldevo.beam.views;

import android.content.Context;

import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.oblafen.settings.PreferencesController;

final class BeamDialog$34
  implements BeamDialog.ShowPopUpCallBack
{
  final Context context;
  final BeamDialog.PopUpCallBack callback;
  
  BeamDialog$34(Context context, BeamDialog.PopUpCallBack callback)
  {
    this.context = context;
    this.callback = callback;
  }
  
  @Override
  public void onAccept()
  {
    PreferencesController.setPreference(this.context, "USER_PREF_AUTO_ACCEPT_FT", true);
    this.callback.proceed();
  }
  
  @Override
  public void onDoNotShowAgain(boolean doNotShowAgain)
  {
    // Negated like the other popups: a ticked do-not-show box stores false, so this popup stops
    // appearing.
    SettingsChatFileShareActivity.setAutoAcceptShowPopup(this.context, true ^ doNotShowAgain);
  }
  
  @Override
  public void onDecline()
  {
    // Declining leaves the auto-accept preference as it was but still continues the action.
    this.callback.proceed();
  }
}
