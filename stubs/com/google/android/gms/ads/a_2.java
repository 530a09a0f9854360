// Stand-in for Google Mobile Ads' AdListener (a_2).
package com.google.android.gms.ads;

public class a_2 {
    /** The ad has loaded. */
    public void a() {
    }
}
