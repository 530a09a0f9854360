package com.fsck.k9.activity.setup;

import android.content.Context;

import com.fsck.k9.activity.SimpleScreen;

/** An account's settings. Skeleton screen for issue 2. */
public class AccountSettings extends SimpleScreen {
    public static final String EXTRA_NOTIFICATIONS = "notifications";

    public static void a(Context context, com.fsck.k9.a_2 account) {
        context.startActivity(intent(context, AccountSettings.class, account));
    }

    /** Opens the settings at the notification part. */
    public static void b(Context context, com.fsck.k9.a_2 account) {
        context.startActivity(intent(context, AccountSettings.class, account).putExtra(EXTRA_NOTIFICATIONS, true));
    }
}
