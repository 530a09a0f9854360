// Stand-in for MaterialDrawer's AccountHeader (a_2): a band showing the active profile, then a row per profile.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class a_2 {
    public interface b {
        boolean a(View view, com.mikepenz.materialdrawer.d.a.b profile, boolean current);
    }

    private final Activity activity;
    private final List<com.mikepenz.materialdrawer.d.a.b> profiles;
    private final b listener;
    private final LinearLayout view;
    private final TextView band;
    private com.mikepenz.materialdrawer.d.a.b active;

    a_2(b_2 built) {
        activity = built.activity;
        profiles = built.profiles;
        listener = built.listener;
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        band = new TextView(activity);
        band.setPadding(pad, pad * 3, pad, pad);
        band.setCompoundDrawablePadding(pad);
        band.setTextColor(Color.WHITE);
        if (built.background != 0)
            band.setBackgroundResource(built.background);
        view.addView(band);
        active = profiles.isEmpty() ? null : profiles.get(0);
        // Each profile gets a permanent row under the band here. In MaterialDrawer the profiles
        // are listed only after the header is tapped to open its profile list.
        for (var profile : profiles)
            view.addView(row(profile));
        showActive();
    }

    private View row(com.mikepenz.materialdrawer.d.a.b profile) {
        var item = (com.mikepenz.materialdrawer.d.a.a_2) profile;
        View row = item.getView(activity, profile == active);
        row.setOnClickListener(v -> {
            if ((listener == null || !listener.a(v, profile, profile == active)) && item.isSelectable())
                a(profile, false);
        });
        return row;
    }

    private void showActive() {
        if (active == null)
            return;
        Drawable icon = active.o().b();
        if (icon != null)
            icon.setBounds(0, 0, band.getPaddingTop(), band.getPaddingTop());
        band.setCompoundDrawables(icon, null, null, null);
        band.setText(active.m() + (active.n() == null ? "" : "\n" + active.n()));
    }

    /** All profiles, in order. */
    public List<com.mikepenz.materialdrawer.d.a.b> c() { return profiles; }
    /** The active profile. */
    public com.mikepenz.materialdrawer.d.a.b d() { return active; }

    /** Refreshes the profile's row, and the band when it is the active one. */
    public void a(com.mikepenz.materialdrawer.d.a.b profile) {
        int index = profiles.indexOf(profile) + 1;
        if (index > 0) {
            view.removeViewAt(index);
            view.addView(row(profile), index);
        }
        if (profile == active)
            showActive();
    }

    /** Makes the profile active; fire calls the listener. */
    public void a(com.mikepenz.materialdrawer.d.a.b profile, boolean fire) {
        var old = active;
        active = profile;
        if (old != null && old != profile)
            a(old);
        a(profile);
        if (fire && listener != null)
            listener.a(view.getChildAt(profiles.indexOf(profile) + 1), profile, old == profile);
    }

    /** The band and the profile rows. */
    public View getView() { return view; }
}
