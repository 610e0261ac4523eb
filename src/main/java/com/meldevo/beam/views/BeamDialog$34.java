package com.meldevo.beam.views;

import android.content.Context;

import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.oblafen.settings.PreferencesController;

final class BeamDialog$34
  implements BeamDialog.ShowPopUpCallBack
{
  final Context context;
  final BeamDialog.PopUpCallBack callback;
  
  BeamDialog$34(Context paramContext, BeamDialog.PopUpCallBack paramPopUpCallBack)
  {
    this.context = paramContext;
    this.callback = paramPopUpCallBack;
  }
  
  @Override
  public void onAccept()
  {
    // Accepting turns on automatic file-transfer acceptance before continuing.
    PreferencesController.setPreference(this.context, "USER_PREF_AUTO_ACCEPT_FT", true);
    this.callback.proceed();
  }
  
  @Override
  public void onDoNotShowAgain(boolean paramBoolean)
  {
    // A checked box stops the auto-accept popup from being shown again.
    SettingsChatFileShareActivity.setAutoAcceptShowPopup(this.context, true ^ paramBoolean);
  }
  
  @Override
  public void onDecline()
  {
    // Declining still continues, only without enabling auto-accept.
    this.callback.proceed();
  }
}
