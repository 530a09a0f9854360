// Stand-in for MaterialDrawer's ProfileDrawerItem (d.j): an account row with name, email and icon.
package com.mikepenz.materialdrawer.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.mikepenz.materialdrawer.a.ImageHolder;
import com.mikepenz.materialdrawer.a.e;
import com.mikepenz.materialdrawer.d.a.c;

public class j extends a_2<j> implements com.mikepenz.materialdrawer.d.a.b {
    private String name;
    private String email;
    private final ImageHolder icon = new ImageHolder();
    private c postBind;

    public j a(c postBind) { this.postBind = postBind; return this; }
    public j a(String name) { this.name = name; return this; }
    public j b(String email) { this.email = email; return this; }
    public j a(Bitmap icon) { this.icon.bitmap = icon; return this; }
    @Override
    public j b(Bitmap icon) { return a(icon); }
    public j a(int iconRes) { icon.res = iconRes; return this; }
    @Override
    public Object m() { return name; }
    @Override
    public e n() { return email == null ? null : new e(email); }
    @Override
    public ImageHolder o() { return icon; }

    /** Makes the row, then hands it to the post-bind listener. */
    @Override
    public View getView(Context context, boolean selected) {
        icon.context = context;
        View view = super.getView(context, selected);
        if (postBind != null)
            postBind.a(this, view);
        return view;
    }

    /** The row, a LinearLayout: icon, then name and email. Subclasses may add views to it. */
    @Override
    protected View createView(Context context) {
        return row(context, icon.b(), email == null ? name : name + "\n" + email, 40);
    }
}
