/*
 * Keeps the app's global settings in static fields that every caller shares, loaded from shared
 * preferences and written back through an editor. onCreate stores the application context, loads
 * the stored "global" preferences and only then makes the mail service call, so the settings
 * already hold stored values at that point. loadPrefs and a() use the same keys in the same way.
 * The sixteen on/off switches live in flags, indexed by their position in KEYS and read through
 * the one-letter accessors at the end. fontSizes loads and saves its own keys.
 */
package com.fsck.k9;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/** The application and its global settings, read from the "global" settings at start. */
public class K9 extends Application {
    public enum g { LIGHT, DARK }

    /** The switches' keys, in the order of R.array.settings_switches; flags holds them. */
    private static final String[] KEYS = {"fixedMessageViewTheme", "messageViewReturnToList", "messageViewShowNext",
            "hideSpecialAccounts", "wrapFolderNames", "threadedView", "messageViewArchiveActionVisible",
            "messageViewDeleteActionVisible", "messageViewMoveActionVisible", "messageViewCopyActionVisible",
            "messageViewSpamActionVisible", "hideToolbarOnScroll", "useVolumeKeysForNavigation",
            "useVolumeKeysForListNavigation", "startIntegratedInbox", "showFlaggedCount"};
    /**
     * Must match KEYS in length and order: DEFAULTS[i] is the fallback for KEYS[i]. loadPrefs
     * indexes both arrays with the same i, so a shorter array would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final boolean[] DEFAULTS = {true, false, true, false, false, true, true, true, true, true, true,
            false, false, false, false, true};
    /**
     * A clone, so writing into flags leaves DEFAULTS unchanged for later calls to loadPrefs.
     */
    public static final boolean[] flags = DEFAULTS.clone();
    public static Context app;
    public static boolean d_3;
    public static String language = "";
    private static g appTheme = g.LIGHT, messageViewTheme = g.LIGHT;
    private static final f_2 fontSizes = new f_2();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        loadPrefs(k.a(this).f().prefs);
        com.fsck.k9.service.MailService.b(this, null);
    }

    public static void loadPrefs(SharedPreferences p) {
        d_3 = p.getBoolean("enableDebugLogging", false);
        language = p.getString("language", "");
        // A missing key falls back to LIGHT, but a stored name other than LIGHT or DARK makes
        // valueOf throw IllegalArgumentException.
        appTheme = g.valueOf(p.getString("theme", g.LIGHT.name()));
        messageViewTheme = g.valueOf(p.getString("messageViewTheme", g.LIGHT.name()));
        // Each switch is read by position. For example, flags[5] comes from "threadedView" and is
        // true when that key is absent.
        for (int i = 0; i < KEYS.length; i++) {
            flags[i] = p.getBoolean(KEYS[i], DEFAULTS[i]);
        }
        fontSizes.load(p);
    }

    /**
     * Writes the same keys that loadPrefs reads, so a save followed by a load keeps every value.
     * Nothing here commits the editor; the caller must do that.
     */
    public static void a(com.fsck.k9.preferences.j e) {
        e.putBoolean("enableDebugLogging", d_3);
        e.putString("language", language);
        e.putString("theme", appTheme.name());
        e.putString("messageViewTheme", messageViewTheme.name());
        for (int i = 0; i < KEYS.length; i++) {
            e.putBoolean(KEYS[i], flags[i]);
        }
        fontSizes.save(e);
    }

    public static String d() { return language; }
    public static g j() { return appTheme; }
    public static g f() { return messageViewTheme; }
    /**
     * Changes only the value in memory; it is stored only when a(editor) runs later.
     */
    public static void c(g theme) { messageViewTheme = theme; }
    /**
     * Each accessor from here on returns the switch at its index in KEYS. For example, k() is
     * "fixedMessageViewTheme" and z() is "showFlaggedCount".
     */
    public static boolean k() { return flags[0]; }
    public static boolean G() { return flags[1]; }
    public static boolean H() { return flags[2]; }
    public static f_2 I() { return fontSizes; }
    public static boolean L() { return flags[3]; }
    public static boolean U() { return flags[4]; }
    public static boolean aa() { return flags[5]; }
    public static boolean ae() { return flags[6]; }
    public static boolean af() { return flags[7]; }
    public static boolean ag() { return flags[8]; }
    public static boolean ah() { return flags[9]; }
    public static boolean ai() { return flags[10]; }
    public static boolean aj() { return flags[11]; }
    public static boolean n() { return flags[12]; }
    public static boolean o() { return flags[13]; }
    public static boolean v() { return flags[14]; }
    public static boolean z() { return flags[15]; }
}
