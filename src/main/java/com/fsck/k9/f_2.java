/*
 * Keeps two font sizes, one for folder names and one for folder status, reads and writes them
 * under fixed preference keys, and applies a size to a TextView in sp only when it was set.
 */
package com.fsck.k9;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.TextView;

/** Font sizes in sp; -1 keeps the view's own size. */
public class f_2 {
    public int folderName = -1, folderStatus = -1;

    void load(SharedPreferences p) {
        folderName = p.getInt("fontSizeFolderName", -1);
        folderStatus = p.getInt("fontSizeFolderStatus", -1);
    }

    void save(com.fsck.k9.preferences.j e) {
        e.putInt("fontSizeFolderName", folderName);
        e.putInt("fontSizeFolderStatus", folderStatus);
    }

    public int c() { return folderName; }
    public int d() { return folderStatus; }

    public void a(TextView view, int size) {
        // A size of -1 leaves the size the view already has, for example from its layout.
        if (size != -1) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
