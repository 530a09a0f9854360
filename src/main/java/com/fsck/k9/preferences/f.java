/*
 * Exports the settings storage to a Properties file and imports such files. Each key belongs to
 * the account whose key comes before the first '.', or is global when that account is not loaded.
 * Export picks the keys of the chosen accounts and, if asked, the globals, writes the account list
 * separately and saves to a file named by the time. Import removes the stored keys of the file's
 * accounts, writes every key of the file with the type its letter names, merges the account lists
 * and reloads the settings and accounts.
 */
package com.fsck.k9.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fsck.k9.K9;
import com.fsck.k9.k;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Settings export and import: the settings storage's keys in a java.util.Properties file, each
 * value behind its type's initial (B, I, L or S) so that it reads back with its type.
 */
public class f {
    private static final String UUIDS = "accountUuids";

    /** Exports the settings (all accounts for null uuids, globals when asked) to a file and returns its path. */
    public static String a(Context context, boolean includeGlobals, Set<String> accountUuids) throws g {
        k store = k.a(context);
        List<String> uuids = new ArrayList<>();
        for (com.fsck.k9.a_2 account : store.b()) {
            if (accountUuids == null || accountUuids.contains(account.r())) {
                uuids.add(account.r());
            }
        }
        Properties settings = new Properties();
        for (Map.Entry<String, ?> entry : store.f().prefs.getAll().entrySet()) {
            String key = entry.getKey(), owner = owner(key);
            // A key owned by a loaded account is kept only if that account is chosen; any other
            // key is kept only when globals are wanted, except the account list and the default
            // account.
            if (store.a(owner) != null ? uuids.contains(owner)
                    : includeGlobals && !key.equals(UUIDS) && !key.equals("defaultAccountUuid")) {
                // The first letter of the value's class name marks its type; for example, Integer
                // 5 becomes "I5" and Boolean true becomes "Btrue".
                settings.setProperty(key, entry.getValue().getClass().getSimpleName().charAt(0) + entry.getValue().toString());
            }
        }
        // The list is always written, as "S" alone when no account is chosen.
        settings.setProperty(UUIDS, "S" + TextUtils.join(",", uuids));
        File dir = context.getExternalFilesDir(null);
        // Falls back to internal storage when getExternalFilesDir() returns null.
        File file = new File(dir != null ? dir : context.getFilesDir(),
                new SimpleDateFormat("'settings-'yyyy-MM-dd-HHmmss'.k9s'", Locale.US).format(new Date()));
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        } catch (IOException e) {
            throw new g("Cannot write " + file, e);
        }
        return file.getPath();
    }

    /** Imports such a file: its accounts replace those of the same uuids or join them, its globals merge in. */
    public static String[] importSettings(Context context, InputStream in) throws g {
        Properties settings = new Properties();
        try {
            settings.load(in);
        } catch (IOException e) {
            throw new g("Unreadable settings file", e);
        }
        String list = settings.getProperty(UUIDS);
        if (list == null) {
            throw new g("Not a settings file");
        }
        // substring(1) drops the type letter.
        List<String> imported = Arrays.asList(TextUtils.split(list.substring(1), ","));
        k store = k.a(context);
        SharedPreferences prefs = store.f().prefs;
        // The stored accounts come first and the imported ones after; the LinkedHashSet drops
        // duplicates and keeps that order.
        Set<String> all = new LinkedHashSet<>(Arrays.asList(TextUtils.split(prefs.getString(UUIDS, ""), ",")));
        all.addAll(imported);
        j editor = store.f().b();
        for (String key : prefs.getAll().keySet()) {
            // Stored keys of the imported accounts are removed, so keys the file lacks do not
            // survive; the keys the file holds are set again below on the same editor.
            if (imported.contains(owner(key))) {
                editor.remove(key);
            }
        }
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key), text = value.substring(1);
            switch (value.charAt(0)) {
                case 'B': editor.putBoolean(key, Boolean.parseBoolean(text)); break;
                case 'I': editor.putInt(key, Integer.parseInt(text)); break;
                case 'L': editor.putLong(key, Long.parseLong(text)); break;
                default: editor.putString(key, text);
            }
        }
        editor.putString(UUIDS, TextUtils.join(",", all)).a();
        // Reloads after the commit, so the globals and the accounts come from the new values.
        K9.loadPrefs(prefs);
        store.load();
        return imported.toArray(new String[0]);
    }

    private static String owner(String key) {
        // Math.max turns a missing '.' (-1) into an empty owner: "abc.name" gives "abc", and
        // "theme" gives "".
        return key.substring(0, Math.max(0, key.indexOf('.')));
    }
}
