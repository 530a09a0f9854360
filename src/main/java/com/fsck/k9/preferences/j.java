/*
 * Wraps one SharedPreferences.Editor. Each put or remove returns this, so calls chain, and nothing
 * is stored until a() commits them all synchronously and returns commit()'s result.
 */
package com.fsck.k9.preferences;

import android.content.SharedPreferences;

/** An editor of the settings storage; a() commits. */
public class j {
    private final SharedPreferences.Editor editor;

    public j(SharedPreferences prefs) { editor = prefs.edit(); }

    public j putString(String key, String value) { editor.putString(key, value); return this; }
    public j putBoolean(String key, boolean value) { editor.putBoolean(key, value); return this; }
    public j putInt(String key, int value) { editor.putInt(key, value); return this; }
    public j putLong(String key, long value) { editor.putLong(key, value); return this; }
    public j remove(String key) { editor.remove(key); return this; }
    public boolean a() { return editor.commit(); }
}
