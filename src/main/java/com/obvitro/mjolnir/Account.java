package com.obvitro.mjolnir;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account a request can be made with: an id, an account type and an access token. Accounts are
 * stored as JSON in one SharedPreferences file, one entry per type, so listeners registered here
 * hear about every save.
 */
public abstract class Account implements Serializable {

    /**
     * Fixed so serialized accounts stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * One file for all account types, so a listener on it hears every save.
     */
    static final String PREFS = "mjolnir.accounts";

    public String id;
    public String type;
    public String accessToken;

    public Account() {
    }

    /**
     * Names an account type; each type reads its stored JSON back through its own class's
     * fromJSON, so nothing is kept here.
     */
    public static void registerAccountType(String type, Class<? extends Account> cls) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void save(Context context) {
        // Account does not override equals here, so the set uses identity.
        java.util.HashSet<Account> set = new java.util.HashSet<>();
        set.add(this);
        save(context, set);
    }

    /**
     * Writes every account of the set under its type; an account saved before under the same type
     * is replaced.
     */
    public void save(Context context, Set<Account> accounts) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Account account : accounts) {
            // Null entries are skipped.
            if (account == null) continue;
            try {
                // Keyed by type: two accounts of the same type in the set leave only the one
                // written last, in set iteration order.
                editor.putString(account.type, account.toJSON(new JSONObject()).toString());
            } catch (JSONException e) {
                // Entries already put are dropped, since apply is never reached.
                throw new IllegalStateException("account could not be written", e);
            }
        }
        // apply updates the in-memory prefs at once and writes to disk in the background, without
        // reporting a failure.
        editor.apply();
    }

    public JSONObject toJSON(JSONObject json) throws JSONException {
        json.put("id", id);
        json.put("type", type);
        json.put("accessToken", accessToken);
        return json;
    }

    /**
     * Fills the base fields from stored JSON; missing keys leave the current values.
     */
    public static Account fromJSON(Account account, JSONObject json) {
        if (json == null) return account;
        // isNull is true both for a missing key and for JSON null, so either keeps the current
        // value.
        account.id = json.isNull("id") ? account.id : json.optString("id", account.id);
        account.type = json.isNull("type") ? account.type : json.optString("type", account.type);
        account.accessToken = json.isNull("accessToken") ? account.accessToken : json.optString("accessToken", account.accessToken);
        return account;
    }

    /**
     * URL of the account's picture; null when the account type has none.
     */
    public String avatarUrl() {
        return null;
    }

    /**
     * Name shown for the account; null when the account type has none.
     */
    public String displayName() {
        return null;
    }
}
