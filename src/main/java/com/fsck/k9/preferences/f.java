package com.fsck.k9.preferences;

import android.content.Context;

import java.util.Set;

/** Settings export. Skeleton: issue 6 writes the file. */
public class f {
    /** Exports the settings (all accounts for null uuids) to a file and returns its name. */
    public static String a(Context context, boolean includeGlobals, Set<String> accountUuids) throws g {
        throw new g("Settings export is not available yet");
    }
}
