/*
 * Shows the global settings: language, message theme, one checkbox per settings_switches label,
 * and two sizes. On pause they are written into K9's static state, then saved, and the language is
 * applied.
 */
package com.fsck.k9.activity.setup;

import android.content.Context;
import android.text.InputType;

import com.fsck.k9.K9;
import com.fsck.k9.f_2;
import com.orangefo.email.R;

/** The global settings. */
public class Prefs extends SettingsScreen {
    /**
     * These are boxed Integers because choice takes a generic array.
     */
    private static final Integer[] SIZES = {-1, 10, 12, 14, 16, 18, 20, 22, 24};

    public static void a(Context context) {
        context.startActivity(intent(context, Prefs.class, null));
    }

    @Override
    protected void fields() {
        text(R.string.settings_language, K9.d(), InputType.TYPE_CLASS_TEXT, v -> K9.language = v);
        choice(R.string.settings_message_theme, K9.g.values(), K9.f(), K9::c);
        String[] labels = getResources().getStringArray(R.array.settings_switches);
        for (int i = 0; i < labels.length; i++) {
            // A fresh copy of i is made on each pass because the lambda needs an effectively final
            // value. Each label must have a matching K9.flags slot.
            int flag = i;
            check(labels[i], K9.flags[i], v -> K9.flags[flag] = v);
        }
        f_2 sizes = K9.I();
        choice(R.string.settings_folder_name_size, SIZES, sizes.folderName, v -> sizes.folderName = v);
        choice(R.string.settings_folder_status_size, SIZES, sizes.folderStatus, v -> sizes.folderStatus = v);
    }

    @Override
    protected void save() {
        com.fsck.k9.preferences.j editor = com.fsck.k9.k.a(this).f().b();
        K9.a(editor);
        editor.a();
        com.fsck.k9.activity.g.a(getApplicationContext(), K9.d());
    }
}
