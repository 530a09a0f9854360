package com.fsck.k9.activity.setup;

import android.content.Context;

import com.fsck.k9.activity.SimpleScreen;

/** A folder's display and push class. Skeleton screen for issue 2. */
public class FolderSettings extends SimpleScreen {
    public static final String EXTRA_FOLDER = "folder";

    public static void a(Context context, com.fsck.k9.a_2 account, String folder) {
        context.startActivity(intent(context, FolderSettings.class, account).putExtra(EXTRA_FOLDER, folder));
    }
}
