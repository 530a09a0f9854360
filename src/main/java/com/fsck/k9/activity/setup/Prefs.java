package com.fsck.k9.activity.setup;

import android.content.Context;

import com.fsck.k9.activity.SimpleScreen;

/** The global settings. Skeleton screen for issue 2. */
public class Prefs extends SimpleScreen {
    public static void a(Context context) {
        context.startActivity(intent(context, Prefs.class, null));
    }
}
