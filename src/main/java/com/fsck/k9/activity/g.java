package com.fsck.k9.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Applies the app's language setting. */
public class g {
    /** "" (or null) means the system's language; else a code such as "de" or "pt_BR". */
    public static void a(Context context, String language) {
        // Java language tags use '-', so "pt_BR" becomes "pt-BR". An empty setting follows the
        // system locale.
        Locale locale = language == null || language.isEmpty()
                ? Resources.getSystem().getConfiguration().locale
                : Locale.forLanguageTag(language.replace('_', '-'));
        Resources resources = context.getResources();
        // Works on a copy, not on the live configuration.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
