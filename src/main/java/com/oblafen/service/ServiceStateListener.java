package com.oblafen.service;

/**
 * Callback for service state changes, and for failures carrying two codes and a text.
 */
public abstract interface ServiceStateListener
{
  public abstract void onOblafenServiceStateChanged(int paramInt);

  public abstract void onOblafenServiceFailure(int paramInt1, int paramInt2, String paramString);
}
