package com.fsck.k9.activity;

import android.content.Context;
import android.content.res.Configuration;

import com.fsck.k9.search.LocalSearch;

import drabevio.DrawerActivity;

/** DrawerActivity under the name its message list intents use. */
public class MessageList extends DrawerActivity {
    private static final int SPLIT_MIN_WIDTH_DP = 800;

    /** Whether the list and the message are shown side by side. */
    public static boolean a(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Both conditions are needed: a portrait screen stays single pane however wide it is.
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && config.screenWidthDp >= SPLIT_MIN_WIDTH_DP;
    }

    public static void a(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        DrawerActivity.startSearchActivity(context, search, noThreading, newTask);
    }
}
