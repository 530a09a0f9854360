// Stand-in for MaterialDrawer's PrimaryDrawerItem (d.i): a row with an icon, a name and a badge.
package com.mikepenz.materialdrawer.d;

import android.content.Context;
import android.view.View;
import android.widget.*;

import com.mikepenz.materialdrawer.a.e;
import com.mikepenz.materialdrawer.c_2;

public class i extends a_2<i> {
    private String name;
    private int nameRes;
    private int iconRes;
    private String badge;
    private com.mikepenz.materialdrawer.a.a_2 badgeStyle = new com.mikepenz.materialdrawer.a.a_2();

    public i b(String name) { this.name = name; return this; }
    public i b(int nameRes) { this.nameRes = nameRes; return this; }
    public i a(int iconRes) { this.iconRes = iconRes; return this; }
    /** The badge text; null clears it. */
    public i a(String badge) { this.badge = badge; return this; }
    public i a(e badge) { return a(badge == null ? null : badge.toString()); }
    public i a(com.mikepenz.materialdrawer.a.a_2 badgeStyle) { this.badgeStyle = badgeStyle; return this; }
    public i a(c_2.a_2 onClick) { this.onClick = onClick; return this; }

    @Override
    protected View createView(Context context) {
        // A set name string always wins over a name resource, whatever the call order, while the
        // library keeps only the name given last.
        LinearLayout row = row(context, iconRes == 0 ? null : context.getDrawable(iconRes),
                name != null || nameRes == 0 ? name : context.getString(nameRes), 24);
        if (badge != null) {
            TextView view = new TextView(context);
            view.setText(badge);
            view.setTextColor(badgeStyle.getTextColor());
            view.setBackgroundColor(badgeStyle.getColor(context));
            view.setPadding(dp(context, 8), 0, dp(context, 8), 0);
            row.addView(view);
        }
        return row;
    }
}
