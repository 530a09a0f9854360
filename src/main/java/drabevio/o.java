package drabevio;

import android.view.View;

/** Turns the toolbar title's filter popup on and off. */
public class o {
    /**
     * Enabled and clickable always change together, so the title never looks active without acting
     * on taps.
     */
    public static void b(View titleLayout) {
        titleLayout.setEnabled(true);
        titleLayout.setClickable(true);
    }

    public static void c(View titleLayout) {
        titleLayout.setEnabled(false);
        titleLayout.setClickable(false);
    }
}
