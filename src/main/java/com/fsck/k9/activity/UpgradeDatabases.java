package com.fsck.k9.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fsck.k9.a_2;
import com.fsck.k9.k;

/** Upgrades the local stores that an older version left, then goes on with the intent it was given. */
public class UpgradeDatabases extends SimpleScreen {
    private static final String EXTRA_START_INTENT = "start_intent";

    /** True when a store must be upgraded first; this screen then does it and resumes the intent. */
    public static boolean a(Activity activity, Intent intent) {
        for (a_2 account : k.a(activity).b()) {
            if (account.ab().needsUpgrade()) {
                activity.startActivity(new Intent(activity, UpgradeDatabases.class)
                        .putExtra(EXTRA_START_INTENT, intent));
                return true;
            }
        }
        return false;
    }

    @Override
    protected CharSequence text() {
        return "Upgrading databases…";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store work runs off the UI thread; starting the saved intent goes back to the UI
        // thread.
        new Thread(() -> {
            for (a_2 account : k.a(this).b()) {
                account.ab().db();
            }
            runOnUiThread(() -> {
                // Started only after every store has been through db(); this screen then finishes.
                startActivity((Intent) getIntent().getParcelableExtra(EXTRA_START_INTENT));
                finish();
            });
        }).start();
    }
}
