package com.meldevo.beam.serviceui.accounts;

import java.util.Vector;

/**
 * The test accounts of one network configuration, found by the configuration's name.
 */
public class AccountGroup {
   private final String network;
   private final Vector<AccountCredentials> users = new Vector<AccountCredentials>();

   public AccountGroup( final String network ) {
      this.network = network;
   }

   public Vector<AccountCredentials> getUsers() {
      return users;
   }

   public void addUser( final AccountCredentials user ) {
      users.add(user);
   }

   /**
    * Case-insensitive match of the network configuration name; false for null.
    */
   public boolean matches( final String networkName ) {
      return networkName != null && network.equalsIgnoreCase(networkName.trim());
   }
}
