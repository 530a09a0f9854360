package com.fsck.k9.activity.setup;

import android.content.Context;

import com.fsck.k9.activity.SimpleScreen;

/** An account's name, address and signature. Skeleton screen for issue 2. */
public class AccountSetupComposition extends SimpleScreen {
    public static void a(Context context, com.fsck.k9.a_2 account) {
        context.startActivity(intent(context, AccountSetupComposition.class, account));
    }
}
