// Stand-in for Google Mobile Ads' AdRequest (c) and its builder (c.a_2).
package com.google.android.gms.ads;

public class c {
    public static class a_2 {
        public c a() { return new c(); }
    }
}
