/*
 * Lists the names of device accounts that look like email addresses, meaning they contain both '@'
 * and '.'. Names keep AccountManager order and duplicates are dropped. One method covers all
 * visible accounts and the other only the "com.google" type.
 */
package com.cybetor.obvitro.plus.utils;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.cybetor.obvitro.plus.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to retrieve user's Emails from Accounts set on Android Device's
 */
public class AccountInfoHelper {

    public static List<String> getEmailFromAccounts() {
        // AccountManager returns only the accounts this app is allowed to see, so the list can be
        // empty.
        Account[] accounts = AccountManager.get(App.the()).getAccounts();
        List<String> mailAccounts = new ArrayList<>();
        for (Account account : accounts) {
            // This is a loose test: "user@example" fails for lack of a '.', and "first.last" fails
            // for lack of an '@'.
            if (account.name.contains("@") && account.name.contains(".")) {
                if (!mailAccounts.contains(account.name)) {
                    mailAccounts.add(account.name);
                }
            }
        }
        return mailAccounts;
    }

    public static List<String> getGmailFromAccounts() {
        Account[] accounts = AccountManager.get(App.the()).getAccountsByType("com.google");
        List<String> mailAccounts = new ArrayList<>();
        for (Account account : accounts) {
            if (account.name.contains("@") && account.name.contains(".")) {
                if (!mailAccounts.contains(account.name)) {
                    mailAccounts.add(account.name);
                }
            }
        }
        return mailAccounts;
    }
}
