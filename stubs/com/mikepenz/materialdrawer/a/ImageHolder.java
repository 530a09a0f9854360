// Stand-in for MaterialDrawer's ImageHolder: a profile icon, a bitmap or else a drawable resource.
package com.mikepenz.materialdrawer.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.*;

public class ImageHolder {
    public Bitmap bitmap;
    public int res;
    /** Set when the profile's view is made. */
    public Context context;

    public Bitmap c() { return bitmap; }

    /** The icon to draw; null when none, or before the profile's view is made. */
    public Drawable b() {
        if (context == null || bitmap == null && res == 0)
            return null;
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : context.getDrawable(res);
    }
}
