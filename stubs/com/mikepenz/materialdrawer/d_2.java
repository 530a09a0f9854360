// Stand-in for MaterialDrawer's DrawerBuilder (d_2).
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.q;

public class d_2 {
    Activity activity;
    c_2.c listener;
    Toolbar toolbar;
    a_2 header;
    c_2.a_2 onClick;

    public d_2 a(Activity activity) { this.activity = activity; return this; }
    public d_2 a(c_2.c listener) { this.listener = listener; return this; }
    /** The toolbar gets the navigation icon that opens the drawer. */
    public d_2 a(Toolbar toolbar) { this.toolbar = toolbar; return this; }
    public d_2 a(a_2 header) { this.header = header; return this; }
    public d_2 a(c_2.a_2 onClick) { this.onClick = onClick; return this; }
    // Look and animation options and saved state of the real drawer: it has one look here.
    public d_2 a(boolean option) { return this; }
    public d_2 c(boolean option) { return this; }
    public d_2 d(boolean option) { return this; }
    public d_2 e(boolean option) { return this; }
    public d_2 a(q itemAnimator) { return this; }
    public d_2 a(Bundle savedInstanceState) { return this; }

    /** Builds the drawer around the activity's content. */
    public c_2 e() { return new c_2(this); }
}
