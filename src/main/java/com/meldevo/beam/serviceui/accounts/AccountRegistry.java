package com.meldevo.beam.serviceui.accounts;

import java.util.Vector;

/**
 * All test account groups read from the accounts file, in file order.
 */
public class AccountRegistry {
   private final Vector<AccountGroup> groups = new Vector<AccountGroup>();

   public Vector<AccountGroup> getGroups() {
      return groups;
   }

   public void addGroup( final AccountGroup group ) {
      groups.add(group);
   }
}
