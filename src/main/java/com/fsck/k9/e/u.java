package com.fsck.k9.e;

import android.content.Context;
import android.text.format.Formatter;

public class u {
    /** A size in bytes as text, e.g. "1.2 MB". */
    public static String a(Context context, long size) {
        // The short form rounds to fewer digits than Formatter.formatFileSize.
        return Formatter.formatShortFileSize(context, size);
    }
}
