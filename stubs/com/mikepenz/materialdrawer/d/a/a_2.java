// Stand-in for MaterialDrawer's IDrawerItem (d.a.a_2): a row of the drawer.
package com.mikepenz.materialdrawer.d.a;

import android.content.Context;
import android.view.View;

public interface a_2<T, VH> {
    /** The identifier. */
    long f();
    /** The tag. */
    Object k();
    boolean isSelectable();
    com.mikepenz.materialdrawer.c_2.a_2 getOnClickListener();
    /** Makes the row's view; a selected, selectable row is highlighted. */
    View getView(Context context, boolean selected);
}
