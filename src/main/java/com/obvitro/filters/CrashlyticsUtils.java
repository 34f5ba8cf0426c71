/*
 * Returns the name of a device account that matches Android's email address pattern, or null if
 * none does. An account ending with the domain suffix is returned at once; otherwise later matches
 * overwrite earlier ones, so the last match wins.
 */
package com.obvitro.filters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.regex.Pattern;

public class CrashlyticsUtils {
	public static String email(Context context) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccounts();
		String email = null;
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				email = account.name;
				// prefer an address of the company domain
				if (account.name.endsWith("company.example")) return email;
			}
		}
		return email;
	}
}
