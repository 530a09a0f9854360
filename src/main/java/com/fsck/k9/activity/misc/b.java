package com.fsck.k9.activity.misc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/** Background task with an optional progress dialog; raw type so subclasses take Object. */
@SuppressWarnings("rawtypes")
public abstract class b extends AsyncTask {
    protected Activity b_3;
    protected Context c;
    protected ProgressDialog d;

    /**
     * Also keeps the application context, for work that must not hold the activity.
     */
    public b(Activity activity) {
        this.b_3 = activity;
        this.c = activity.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work starts.
        c_();
    }

    /** Shows the progress dialog; the default shows none. */
    protected void c_() {}

    /**
     * Dismisses and clears the dialog. Calling it again, or with no dialog shown, does nothing.
     */
    protected void b() {
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
        d = null;
    }
}
