package com.fsck.k9.activity;

import android.content.Context;

/** The folder list of one account. Skeleton screen for issue 2. */
public class FolderList extends SimpleScreen {
    public static void a(Context context, com.fsck.k9.a_2 account) {
        context.startActivity(intent(context, FolderList.class, account));
    }
}
