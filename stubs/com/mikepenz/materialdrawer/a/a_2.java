// Stand-in for MaterialDrawer's BadgeStyle (a.a_2): the colours of a row's badge.
package com.mikepenz.materialdrawer.a;

import android.content.Context;
import android.graphics.Color;

public class a_2 {
    private int textColor = Color.WHITE;
    private int color = Color.GRAY;
    private int colorRes;

    public a_2 c(int textColor) { this.textColor = textColor; return this; }
    /** The background colour resource. */
    public a_2 b(int colorRes) { this.colorRes = colorRes; return this; }
    /** The background colour. */
    public a_2 a(int color) { this.color = color; colorRes = 0; return this; }
    public int getTextColor() { return textColor; }
    public int getColor(Context context) { return colorRes != 0 ? context.getColor(colorRes) : color; }
}
