// Stand-in for MaterialDrawer's SectionDrawerItem (d.l): a grey heading between rows.
package com.mikepenz.materialdrawer.d;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class l extends a_2<l> {
    private String name;

    public l() { selectable = false; }
    public l a(String name) { this.name = name; return this; }

    @Override
    protected View createView(Context context) {
        // Unlike the library's section heading, no divider line is drawn above the name.
        TextView view = new TextView(context);
        view.setText(name);
        view.setTextColor(0x8A000000);
        view.setPadding(dp(context, 16), dp(context, 16), 0, dp(context, 8));
        return view;
    }
}
