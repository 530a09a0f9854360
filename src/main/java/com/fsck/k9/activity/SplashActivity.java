/*
 * Activity that restarts the app into a fresh task rooted at DrawerActivity and finishes itself.
 */
package com.fsck.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drabevio.DrawerActivity;

/** Restarts the app into a fresh task rooted at DrawerActivity. */
public class SplashActivity extends Activity {
    public static void a(Context context) {
        // CLEAR_TASK takes effect only together with NEW_TASK. The pair drops the current task
        // before DrawerActivity starts.
        context.startActivity(new Intent(context, DrawerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(this);
        // Finishes at once so this screen never stays in the new task.
        finish();
    }
}
