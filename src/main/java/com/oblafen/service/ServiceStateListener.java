package com.oblafen.service;

/**
 * Callback for service state changes, and for failures carrying two codes and a text.
 */
public abstract interface ServiceStateListener
{
  public abstract void onOblafenServiceStateChanged(int state);

  public abstract void onOblafenServiceFailure(int serviceState, int faultId, String faultInfo);
}
