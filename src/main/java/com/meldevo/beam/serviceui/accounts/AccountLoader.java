package com.meldevo.beam.serviceui.accounts;

import android.content.Context;

import com.meldevo.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the test accounts from the assets file {@link #accountsFile}. The file is plain text:
 * a line "[network config name]" opens a group, each following line
 * "username,password,authUser,transport" adds an account to it; empty lines and lines starting
 * with '#' are skipped.
 */
public class AccountLoader {
   public static final String accountsFile = "test_accounts.txt";

   /**
    * Returns the accounts, or null when the assets hold no accounts file or it cannot be read.
    */
   public static AccountRegistry loadAccounts( final Context context ) {
      BufferedReader reader = null;
      try {
         reader = new BufferedReader(new InputStreamReader(context.getAssets().open(accountsFile), "UTF-8"));
         final AccountRegistry registry = new AccountRegistry();
         AccountGroup group = null;
         String line;
         while( (line = reader.readLine()) != null ) {
            line = line.trim();
            if( line.length() == 0 || line.startsWith("#") ) {
               continue;
            }
            if( line.startsWith("[") && line.endsWith("]") ) {
               group = new AccountGroup(line.substring(1, line.length() - 1).trim());
               registry.addGroup(group);
            } else if( group != null ) {
               final String[] fields = line.split(",", -1);
               final String username = fields[0].trim();
               final String password = fields.length > 1 ? fields[1].trim() : "";
               final String authUser = fields.length > 2 ? fields[2].trim() : username;
               final String transport = fields.length > 3 ? fields[3].trim() : "UDP";
               group.addUser(new AccountCredentials(username, password, authUser, transport));
            }
         }
         return registry;
      } catch( IOException e ) {
         Log.log(new Object[]{"AccountLoader: loadAccounts: ", accountsFile, " not read: ", e.getMessage()});
         return null;
      } finally {
         if( reader != null ) {
            try {
               reader.close();
            } catch( IOException ignored ) {
            }
         }
      }
   }
}
