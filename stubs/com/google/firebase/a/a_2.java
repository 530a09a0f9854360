// Stand-in for FirebaseAnalytics (a_2): one instance that records nothing.
package com.google.firebase.a;

import android.content.Context;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a(Context context) { return instance; }
}
