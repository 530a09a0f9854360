// Stand-in for MaterialDrawer's IProfile (d.a.b): an entry of the account header.
package com.mikepenz.materialdrawer.d.a;

import android.graphics.Bitmap;

public interface b {
    /** The name. */
    Object m();
    /** The email, null if none. */
    com.mikepenz.materialdrawer.a.e n();
    com.mikepenz.materialdrawer.a.ImageHolder o();
    /** Sets the icon. */
    Object b(Bitmap icon);
}
