package com.oblafen.service.listeners;

/**
 * Told when the device is paired with a congress server.
 */
public interface PairListener
{
  void onPairEvent(String congressId, String serverName);
}
