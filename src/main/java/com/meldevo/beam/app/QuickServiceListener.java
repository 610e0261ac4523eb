/*
 * Callbacks QuickServiceInit sends for client setup, service state, sign-in, readiness, failures,
 * shutdown, connect timeout and status refresh.
 */
package com.meldevo.beam.app;

public abstract interface QuickServiceListener
{
  public abstract void onClientInitialized();

  public abstract void onServiceStateChanged();

  public abstract void onSignedIn();

  public abstract void onServiceReady();

  public abstract void onServiceFailure(int serviceState, int faultId, String faultInfo);

  public abstract void onShutdown();

  public abstract void onConnectTimeout();

  public abstract void onRefreshStatus();
}
