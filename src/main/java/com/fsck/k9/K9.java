package com.fsck.k9;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/** The application and its global settings, read from the "global" settings at start. */
public class K9 extends Application {
    public enum g { LIGHT, DARK }

    public static Context app;
    public static boolean d_3;
    private static String language = "";
    private static g appTheme = g.LIGHT, messageViewTheme = g.LIGHT;
    private static boolean fixedMessageViewTheme = true, messageViewReturnToList, messageViewShowNext = true,
            hideIntegratedInbox, wrapFolderNames, threadedList = true, showArchive = true, showDelete = true,
            showMove = true, showCopy = true, showSpam = true, hideToolbarOnScroll, volumeNavMessages,
            volumeNavList, startIntegratedInbox, showFlaggedCount = true;
    private static final f_2 fontSizes = new f_2();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        loadPrefs(k.a(this).f().prefs);
    }

    public static void loadPrefs(SharedPreferences p) {
        d_3 = p.getBoolean("enableDebugLogging", false);
        language = p.getString("language", "");
        appTheme = g.valueOf(p.getString("theme", g.LIGHT.name()));
        messageViewTheme = g.valueOf(p.getString("messageViewTheme", g.LIGHT.name()));
        fixedMessageViewTheme = p.getBoolean("fixedMessageViewTheme", true);
        messageViewReturnToList = p.getBoolean("messageViewReturnToList", false);
        messageViewShowNext = p.getBoolean("messageViewShowNext", true);
        hideIntegratedInbox = p.getBoolean("hideSpecialAccounts", false);
        wrapFolderNames = p.getBoolean("wrapFolderNames", false);
        threadedList = p.getBoolean("threadedView", true);
        showArchive = p.getBoolean("messageViewArchiveActionVisible", true);
        showDelete = p.getBoolean("messageViewDeleteActionVisible", true);
        showMove = p.getBoolean("messageViewMoveActionVisible", true);
        showCopy = p.getBoolean("messageViewCopyActionVisible", true);
        showSpam = p.getBoolean("messageViewSpamActionVisible", true);
        hideToolbarOnScroll = p.getBoolean("hideToolbarOnScroll", false);
        volumeNavMessages = p.getBoolean("useVolumeKeysForNavigation", false);
        volumeNavList = p.getBoolean("useVolumeKeysForListNavigation", false);
        startIntegratedInbox = p.getBoolean("startIntegratedInbox", false);
        showFlaggedCount = p.getBoolean("showFlaggedCount", true);
        fontSizes.load(p);
    }

    public static void a(com.fsck.k9.preferences.j e) {
        e.putBoolean("enableDebugLogging", d_3);
        e.putString("language", language);
        e.putString("theme", appTheme.name());
        e.putString("messageViewTheme", messageViewTheme.name());
        e.putBoolean("fixedMessageViewTheme", fixedMessageViewTheme);
        e.putBoolean("messageViewReturnToList", messageViewReturnToList);
        e.putBoolean("messageViewShowNext", messageViewShowNext);
        e.putBoolean("hideSpecialAccounts", hideIntegratedInbox);
        e.putBoolean("wrapFolderNames", wrapFolderNames);
        e.putBoolean("threadedView", threadedList);
        e.putBoolean("messageViewArchiveActionVisible", showArchive);
        e.putBoolean("messageViewDeleteActionVisible", showDelete);
        e.putBoolean("messageViewMoveActionVisible", showMove);
        e.putBoolean("messageViewCopyActionVisible", showCopy);
        e.putBoolean("messageViewSpamActionVisible", showSpam);
        e.putBoolean("hideToolbarOnScroll", hideToolbarOnScroll);
        e.putBoolean("useVolumeKeysForNavigation", volumeNavMessages);
        e.putBoolean("useVolumeKeysForListNavigation", volumeNavList);
        e.putBoolean("startIntegratedInbox", startIntegratedInbox);
        e.putBoolean("showFlaggedCount", showFlaggedCount);
        fontSizes.save(e);
    }

    public static String d() { return language; }
    public static g j() { return appTheme; }
    public static g f() { return messageViewTheme; }
    public static void c(g theme) { messageViewTheme = theme; }
    public static boolean k() { return fixedMessageViewTheme; }
    public static boolean G() { return messageViewReturnToList; }
    public static boolean H() { return messageViewShowNext; }
    public static f_2 I() { return fontSizes; }
    public static boolean L() { return hideIntegratedInbox; }
    public static boolean U() { return wrapFolderNames; }
    public static boolean aa() { return threadedList; }
    public static boolean ae() { return showArchive; }
    public static boolean af() { return showDelete; }
    public static boolean ag() { return showMove; }
    public static boolean ah() { return showCopy; }
    public static boolean ai() { return showSpam; }
    public static boolean aj() { return hideToolbarOnScroll; }
    public static boolean n() { return volumeNavMessages; }
    public static boolean o() { return volumeNavList; }
    public static boolean v() { return startIntegratedInbox; }
    public static boolean z() { return showFlaggedCount; }
}
