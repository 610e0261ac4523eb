package com.meldevo.beam.serviceui.accounts;

/**
 * One test account of a network configuration: the IMS user name, password, authentication user
 * and SIP transport that ServiceSettingsActivity writes into the settings.
 */
public class AccountCredentials {
   private final String username;
   private final String password;
   private final String authUser;
   private final String transport;

   public AccountCredentials( final String username, final String password, final String authUser, final String transport ) {
      this.username = username;
      this.password = password;
      this.authUser = authUser;
      this.transport = transport;
   }

   public String getUsername() {
      return username;
   }

   public String getPassword() {
      return password;
   }

   public String getAuthUser() {
      return authUser;
   }

   public String getTransport() {
      return transport;
   }

   /**
    * The user name, as the account picker lists it.
    */
   @Override
   public String toString() {
      return username;
   }
}
