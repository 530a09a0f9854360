// Stand-in for the support library's PopupMenu (ab): the platform PopupMenu.
package android.support.v7.widget;

import android.content.Context;
import android.view.*;
import android.widget.PopupMenu;

public class ab {
    public interface b {
        boolean a(MenuItem item);
    }

    private final PopupMenu popup;

    public ab(Context context, View anchor) { popup = new PopupMenu(context, anchor); }
    public Menu a() { return popup.getMenu(); }
    public void a(b listener) { popup.setOnMenuItemClickListener(listener::a); }
    /** Shows the menu. */
    public void b() { popup.show(); }
}
