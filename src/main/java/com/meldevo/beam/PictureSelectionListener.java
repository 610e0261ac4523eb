package com.meldevo.beam;

/**
 * Callbacks for profile picture selection events.
 */
public abstract interface PictureSelectionListener
{
  public abstract void onAvatarSelected(int paramInt);
  
  public abstract void onModeChanged(int paramInt);
  
  public abstract void onPictureCleared();
}
