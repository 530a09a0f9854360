// Stand-in for MaterialDrawer's OnPostBindViewListener (d.a.c): called with each new row view.
package com.mikepenz.materialdrawer.d.a;

import android.view.View;

public interface c {
    void a(a_2 item, View view);
}
