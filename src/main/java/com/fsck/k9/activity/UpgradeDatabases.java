package com.fsck.k9.activity;

import android.app.Activity;
import android.content.Intent;

/** Upgrades the local stores before the app goes on. Skeleton: issue 3 does the upgrade. */
public class UpgradeDatabases extends SimpleScreen {
    /** True when the stores must be upgraded first; this screen then resumes the intent. */
    public static boolean a(Activity activity, Intent intent) {
        return false;
    }
}
