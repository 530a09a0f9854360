// Stand-in for MaterialDrawer's AbstractDrawerItem (d.a_2): what the drawer's rows share.
package com.mikepenz.materialdrawer.d;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.*;
import android.widget.*;

import com.mikepenz.materialdrawer.c_2;

@SuppressWarnings("unchecked")
public abstract class a_2<T> implements com.mikepenz.materialdrawer.d.a.a_2<T, a_2.b> {
    /** The real library's view holder, only named as a type argument. */
    public static class b {
    }

    protected long id = -1;
    protected Object tag;
    protected boolean selectable = true;
    protected c_2.a_2 onClick;

    public T a(long id) { this.id = id; return (T) this; }
    public T a(Object tag) { this.tag = tag; return (T) this; }
    public T d(boolean selectable) { this.selectable = selectable; return (T) this; }
    public long f() { return id; }
    public Object k() { return tag; }
    public boolean isSelectable() { return selectable; }
    public c_2.a_2 getOnClickListener() { return onClick; }

    public View getView(Context context, boolean selected) {
        View view = createView(context);
        // Each call builds a new view and gives a selected row a fixed translucent grey
        // background, while the library rebinds a recycled view holder and takes the selected
        // colour from the theme.
        if (selected && selectable)
            view.setBackgroundColor(0x22000000);
        return view;
    }

    protected abstract View createView(Context context);

    protected static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    /** A row: an icon (iconSize dp) and a text. */
    protected static LinearLayout row(Context context, Drawable icon, CharSequence text, int iconSize) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(context, 48));
        row.setPadding(dp(context, 16), 0, dp(context, 16), 0);
        ImageView image = new ImageView(context);
        image.setImageDrawable(icon);
        row.addView(image, dp(context, iconSize), dp(context, iconSize));
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(0xDE000000);
        label.setPadding(dp(context, 24), 0, dp(context, 8), 0);
        row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }
}
