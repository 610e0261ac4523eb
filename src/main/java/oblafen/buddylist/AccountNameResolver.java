/*
 * Looks up an Android account name by asking AccountManager for accounts of a given type and
 * taking the first; the Yahoo and Twitter helpers only supply fixed type strings.
 */
package oblafen.buddylist;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Contains utility methods to resolve various account names
 */
public class AccountNameResolver {

	public static String getYahooAccountName(Context context) {
		return getAccountName(context, "com.yahoo.mobile.client.share.sync");
	}


	public static String getTwitterAccountName(Context context) {
		return getAccountName(context, "com.twitter.android.auth.login");
	}

	public static String getAccountName(Context context, String type) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(type);

		// When several accounts share the type, the first one AccountManager returns wins; with
		// none, callers get null.
		if (accounts.length > 0) {
			return accounts[0].name;
		}

		return null;
	}
}
