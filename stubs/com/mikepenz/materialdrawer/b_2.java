// Stand-in for MaterialDrawer's AccountHeaderBuilder (b_2).
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.os.Bundle;

import java.util.*;

public class b_2 {
    final List<com.mikepenz.materialdrawer.d.a.b> profiles = new ArrayList<>();
    Activity activity;
    int background;
    a_2.b listener;

    public b_2 a(com.mikepenz.materialdrawer.d.a.b... profiles) { Collections.addAll(this.profiles, profiles); return this; }
    public b_2 a(Activity activity) { this.activity = activity; return this; }
    public b_2 a(int headerBackgroundRes) { background = headerBackgroundRes; return this; }
    public b_2 a(a_2.b listener) { this.listener = listener; return this; }
    // Look options and saved state of the real header: it has one look here.
    public b_2 a(boolean option) { return this; }
    public b_2 b(boolean option) { return this; }
    public b_2 a(Bundle savedInstanceState) { return this; }

    public a_2 a() { return new a_2(this); }
}
