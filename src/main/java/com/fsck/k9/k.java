/*
 * Holds the accounts for the application, loaded from the list in "accountUuids" into a
 * LinkedHashMap that keeps the list's order. New accounts get a number one above the highest in
 * use and join the map and the list only through saveAccount(). Deleting an account rewrites the
 * list and clears the default key when the default is gone. Writes go through Storage editors,
 * which commit on a().
 */
package com.fsck.k9;

import android.content.Context;

import com.fsck.k9.preferences.Storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The accounts store: accounts in the order of "accountUuids", the default in "defaultAccountUuid". */
public class k {
    private static k instance;
    private final Context context;
    private final Storage storage;
    private final Map<String, a_2> accounts = new LinkedHashMap<>();

    private k(Context context) {
        this.context = context.getApplicationContext();
        storage = new Storage(this.context.getSharedPreferences("k9settings", Context.MODE_PRIVATE));
        load();
    }

    /** One store per application instance. */
    public static synchronized k a(Context context) {
        // A call with a different application context replaces the instance and reads the accounts
        // again.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new k(context);
        }
        return instance;
    }

    /** Reads the accounts again, e.g. after an import wrote new ones. */
    public synchronized void load() {
        accounts.clear();
        String uuids = storage.prefs.getString("accountUuids", "");
        // "".split(",") yields one empty string, so an empty list loads no accounts through the
        // check below.
        for (String uuid : uuids.split(",")) {
            if (!uuid.isEmpty()) {
                accounts.put(uuid, new a_2(this, uuid));
            }
        }
    }

    public Context getContext() { return context; }

    public Storage f() { return storage; }

    public synchronized a_2 a(String uuid) { return uuid == null ? null : accounts.get(uuid); }

    public synchronized List<a_2> b() { return new ArrayList<>(accounts.values()); }

    public synchronized List<a_2> c() {
        List<a_2> available = new ArrayList<>();
        for (a_2 account : accounts.values()) {
            if (account.b(context)) {
                available.add(account);
            }
        }
        return available;
    }

    public synchronized a_2 e() {
        // Returns null when no default is stored or its uuid is not loaded.
        a_2 account = a(storage.prefs.getString("defaultAccountUuid", null));
        return account;
    }

    public void b(a_2 account) {
        storage.b().putString("defaultAccountUuid", account.r()).a();
    }

    /** A new account; it joins the store when it is first saved. */
    public synchronized a_2 newAccount() {
        a_2 account = new a_2(this, java.util.UUID.randomUUID().toString());
        int number = 0;
        for (a_2 other : accounts.values()) {
            // The number is one above the highest O() in use, or 0 with no accounts; for example,
            // with numbers 0 and 2 the next is 3.
            number = Math.max(number, other.O() + 1);
        }
        account.accountNumber = number;
        return account;
    }

    synchronized void saveAccount(a_2 account) {
        accounts.put(account.r(), account);
        // The whole list is rewritten in map order, so a new account comes last.
        storage.b().putString("accountUuids", android.text.TextUtils.join(",", accounts.keySet())).a();
    }

    public synchronized void deleteAccount(a_2 account) {
        accounts.remove(account.r());
        account.removeSettings();
        storage.b().putString("accountUuids", android.text.TextUtils.join(",", accounts.keySet())).a();
        // The account is already out of the map, so if it was the default, e() returns null here
        // and the key is removed.
        a_2 current = e();
        if (current == null || current.equals(account)) {
            storage.b().remove("defaultAccountUuid").a();
        }
    }
}
