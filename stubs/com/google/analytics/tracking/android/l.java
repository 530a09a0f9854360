// Stand-in for Google Analytics' EasyTracker (l): logs activity starts and stops.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class l {
    private static final l instance = new l();

    public static l a(Context context) { return instance; }
    public void a(Activity activity) { Log.d("Analytics", "start " + activity.getLocalClassName()); }
    public void b(Activity activity) { Log.d("Analytics", "stop " + activity.getLocalClassName()); }
}
