// Stand-in for the support library's ResourcesCompat (a.d).
package android.support.v4.content.a;

import android.content.res.Resources;

public class d {
    public static int b(Resources resources, int colorRes, Resources.Theme theme) {
        return resources.getColor(colorRes, theme);
    }
}
