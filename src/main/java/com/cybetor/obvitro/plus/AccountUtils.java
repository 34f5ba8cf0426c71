package com.cybetor.obvitro.plus;

import android.content.Context;
import android.text.TextUtils;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the signed-in account. It lives in memory and in a file in the app's files folder, written
 * with Kryo as the account's JSON, and is read back from there on first use.
 */
public class AccountUtils {

    private static final String FILE_NAME = "account.kryo";

    private static final Object lock = new Object();

    private static Account account;
    /**
     * Kept apart from account so that a missing or unreadable file, which yields null, is read
     * only once and not on every call.
     */
    private static boolean loaded;

    private static boolean ready;
    private static final List<Runnable> whenReady = new ArrayList<>();

    /**
     * The signed-in account, or null when nobody is signed in.
     */
    public static Account account() {
        synchronized (lock) {
            // Only the first call reads the file, under the lock; later calls return the cached
            // value, null included.
            if (!loaded) {
                loaded = true;
                account = loadAccountFromKryo(App.the());
            }
            return account;
        }
    }

    public static boolean hasAccount() {
        return account() != null;
    }

    /**
     * The account reduced to its access token, for signing requests and for tasks that store the
     * account; null when nobody is signed in.
     */
    public static CompactAccount compactAccount() {
        Account a = account();
        return a == null ? null : new CompactAccount(a.accessToken());
    }

    /**
     * Makes the given account the signed-in one and saves it; null signs out and deletes the saved
     * account.
     */
    public static void setAccount(Account newAccount) {
        synchronized (lock) {
            // Set here so that a later account() doesn't load the file over the account set by
            // this call.
            loaded = true;
            account = newAccount;
        }
        // The disk work runs outside the lock.
        if (newAccount != null) {
            newAccount.save();
        } else {
            accountFile(App.the()).delete();
        }
    }

    public static boolean isSelf(User user) {
        return user != null && isSelf(user.id);
    }

    /**
     * True for "me" and for the signed-in user's id.
     */
    public static boolean isSelf(String userId) {
        Account a = account();
        if (a == null || userId == null) return false;
        if ("me".equals(userId)) return true;
        // The user's id when the account has a user, else the account's own id.
        String ownId = a.user != null ? a.user.id : a.id;
        return userId.equals(ownId);
    }

    /**
     * True when the request was signed with the current account's token, so that an auth failure
     * of a request made with an earlier account, or with none, doesn't sign out the current one.
     */
    public static boolean requestWithExistingAccount(RequestBuilder requestBuilder) {
        Account current = account();
        if (current == null || requestBuilder == null) return false;

        com.obvitro.mjolnir.Account used = requestBuilder.account;
        if (used == null) return false;
        // TextUtils.equals counts two null tokens as equal.
        return TextUtils.equals(used.accessToken, current.accessToken);
    }

    /**
     * Runs the runnable once the account has been loaded at app start; at once when that already
     * happened.
     */
    public static void runWhenReady(Runnable runnable) {
        // The check and the add share the lock with onReady, so a runnable can't land in the list
        // after it was drained and never run.
        synchronized (lock) {
            if (!ready) {
                whenReady.add(runnable);
                return;
            }
        }
        // Runs on the caller's thread, outside the lock.
        runnable.run();
    }

    /**
     * Called by the App when its account init is done.
     */
    static void onReady() {
        final List<Runnable> pending;
        synchronized (lock) {
            ready = true;
            // Copied under the lock and run outside it, so a runnable can call back into
            // AccountUtils. A runnable that throws is reported and the rest still run.
            pending = new ArrayList<>(whenReady);
            whenReady.clear();
        }
        for (Runnable r : pending) {
            try {
                r.run();
            } catch (Throwable t) {
                com.obvitro.base.App.delegate().onSafeCalled(t);
            }
        }
    }

    // persistence

    private static File accountFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    public static void saveAccountToKryo(Account toSave) {
        Output output = null;
        try {
            // The file holds one Kryo string, the account's JSON; loadAccountFromKryo reads
            // exactly one readString.
            String json = toSave.toJSON(new JSONObject()).toString();
            output = new Output(new FileOutputStream(accountFile(App.the())));
            output.writeString(json);
        } catch (Throwable t) {
            com.obvitro.base.App.delegate().onSafeCalled(t);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static Account loadAccountFromKryo(Context context) {
        File file = accountFile(context);
        // No file means nobody signed in.
        if (!file.exists()) return null;

        Input input = null;
        try {
            input = new Input(new FileInputStream(file));
            String json = input.readString();
            // An empty string also counts as nobody signed in.
            if (TextUtils.isEmpty(json)) return null;
            Account loadedAccount = Account.fromJSON(new JSONObject(json));
            // An account for which isCrazy() is true isn't restored.
            return loadedAccount.isCrazy() ? null : loadedAccount;
        } catch (Throwable t) {
            // A file that can't be read or parsed is reported and treated as signed out; the file
            // is left in place.
            com.obvitro.base.App.delegate().onSafeCalled(t);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * An account that only carries the access token.
     */
    public static class CompactAccount extends Account {

        public CompactAccount(String accessToken) {
            super();
            // Only the token is set; everything else stays as Account's no-arg constructor leaves
            // it.
            this.accessToken = accessToken;
        }
    }
}
