// Stand-in for Google Mobile Ads' InterstitialAd (f): loads at once, without a server, and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f {
    private a_2 listener;
    private boolean loaded;

    public f(Context context) {
    }

    /** The ad unit id, not needed without a server. */
    public void a(String unitId) {}
    public void a(a_2 listener) { this.listener = listener; }

    /** Loads: reports loaded to the listener, posted on the main looper. */
    public void a(c request) {
        // Always reports loaded; a real interstitial can also fail to load.
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null)
                listener.a();
        });
    }

    public boolean a() { return loaded; }

    /** Shows the ad: there is none to show, so it only counts as used. */
    public void b() {
        loaded = false;
    }
}
