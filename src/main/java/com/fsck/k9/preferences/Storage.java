package com.fsck.k9.preferences;

import android.content.SharedPreferences;

/** The settings storage: one SharedPreferences file for global and account settings. */
public class Storage {
    public final SharedPreferences prefs;

    public Storage(SharedPreferences prefs) { this.prefs = prefs; }

    /**
     * Each call gives a new editor; its changes are written only by its a().
     */
    public j b() { return new j(prefs); }
}
