/*
 * Works out the theme's three colours (primary at index 0, dark at 1, badge at 2) and paints the
 * toolbar, the window's status bar and the unread badge with them. b derives the colours from a
 * custom colour in ThemeStore or reads a preset array, and a calls b before painting.
 */
package drabevio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.orangefo.email.R;

/** The theme's colours: primary, dark and badge. */
public class n {
    /** Returns the colours and paints the toolbar, the status bar and the unread badge with them. */
    public static int[] a(Context context, View toolbar, View badge, ActionBar actionBar) {
        int[] colors = b(context);
        // Views not passed in are looked up, and the status bar painted, only when the context is
        // an Activity; with any other context only the given views change.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            toolbar = toolbar != null ? toolbar : activity.findViewById(R.id.toolbar);
            badge = badge != null ? badge : activity.findViewById(R.id.actionbar_unread_count);
            activity.getWindow().setStatusBarColor(colors[1]);
        }
        if (toolbar != null) {
            toolbar.setBackgroundColor(colors[0]);
        }
        // mutate() keeps the new colour off other views that share this background drawable.
        if (badge != null) {
            ((GradientDrawable) badge.getBackground().mutate()).setColor(colors[2]);
        }
        return colors;
    }

    public static int[] b(Context context) {
        int custom = ThemeStore.b();
        // A non-zero custom colour wins over the presets.
        if (custom != 0) {
            float[] hsv = new float[3];
            Color.colorToHSV(custom, hsv);
            // The darker shade scales the HSV value by 0.7, so a value of 1.0 becomes 0.7; the
            // same shade serves as both dark and badge colour.
            hsv[2] *= 0.7f;
            int dark = Color.HSVToColor(hsv);
            return new int[]{custom, dark, dark};
        }
        Resources resources = context.getResources();
        TypedArray presets = resources.obtainTypedArray(R.array.theme_options);
        // Each preset entry is the resource id of an int array; the stored index is capped at the
        // last preset, e.g. an index of 9 with 4 presets picks index 3.
        int[] colors = resources.getIntArray(presets.getResourceId(Math.min(ThemeStore.c(), presets.length() - 1), 0));
        presets.recycle();
        return colors;
    }
}
