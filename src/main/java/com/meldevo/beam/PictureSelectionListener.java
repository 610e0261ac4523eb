/*
 * Callbacks for avatar choice, picture-mode change and a cleared picture.
 */
package com.meldevo.beam;

public abstract interface PictureSelectionListener
{
  public abstract void onAvatarSelected(int avatarId);
  
  public abstract void onModeChanged(int mode);
  
  public abstract void onPictureCleared();
}
