package drabevio;

import android.content.Context;
import android.content.SharedPreferences;

import com.fsck.k9.K9;

/** The app's own settings: the colour theme (a preset or a custom colour) and the purchase state. */
public class ThemeStore {
    public static SharedPreferences b(Context context) {
        // The application context is used, so any context gives the same private file.
        return context.getApplicationContext().getSharedPreferences("drabevio", Context.MODE_PRIVATE);
    }

    /** The chosen preset, an index into R.array.theme_options. */
    public static int c() {
        return b(K9.app).getInt("colorSet", 0);
    }

    /** The custom colour, 0 when a preset is used. */
    public static int b() {
        return b(K9.app).getInt("customColor", 0);
    }

    public static void a(Context context, int customColor, int colorSet) {
        b(context).edit().putInt("customColor", customColor).putInt("colorSet", colorSet).apply();
    }

    /** Whether the drawer lists a folder: not the servers' containers such as "[Gmail]". */
    public static boolean a(String serverId) {
        // Only a whole bracketed name is hidden: "[X]" is hidden, but "[X]/Sent" and "[" are
        // listed. Null is never listed.
        return serverId != null && !(serverId.startsWith("[") && serverId.endsWith("]"));
    }
}
