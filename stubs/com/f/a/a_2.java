// Stand-in for the rate-this-app library (a_2): counts launches, then asks for a rating.
package com.f.a;

import android.app.*;
import android.content.*;
import android.net.Uri;

public class a_2 {
    private final Activity activity;
    private boolean showNever;
    private long days;
    private long launches;

    public a_2(Activity activity) { this.activity = activity; }
    public a_2 a(boolean showNeverButton) { showNever = showNeverButton; return this; }
    /** Days after the first launch before asking. */
    public a_2 b(long days) { this.days = days; return this; }
    /** Launches before asking. */
    public a_2 a(long launches) { this.launches = launches; return this; }

    /** Counts this launch; asks when both thresholds are met and the user has not declined. */
    public void a() {
        SharedPreferences prefs = activity.getSharedPreferences("rate_this_app", 0);
        long now = System.currentTimeMillis();
        long first = prefs.getLong("first", now);
        long count = prefs.getLong("launches", 0) + 1;
        prefs.edit().putLong("first", first).putLong("launches", count).apply();
        if (prefs.getBoolean("never", false) || count < launches || now - first < days * 86400000L)
            return;
        DialogInterface.OnClickListener never = (dialog, which) -> prefs.edit().putBoolean("never", true).apply();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Rate this app")
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    never.onClick(dialog, which);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        // No store app on this device.
                    }
                })
                .setNegativeButton("Later", null);
        if (showNever)
            builder.setNeutralButton("Never", never);
        builder.show();
    }
}
