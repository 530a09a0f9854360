// Stand-in for MaterialDrawer's Drawer (c_2): a left panel over the activity with the header and the rows.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

public class c_2 {
    /** Row click; true keeps the drawer open. */
    public interface a_2 {
        boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 item);
    }

    /** Opened, slide offset, closed. */
    public interface c {
        void a(View drawerView);
        void a(View drawerView, float slideOffset);
        void b(View drawerView);
    }

    /** Navigation icon click; true when handled. */
    public interface d {
        boolean a(View view);
    }

    private final d_2 built;
    private final Activity activity;
    private final Rows rows;
    private final View scrim;
    private final ListView list;
    private d navigation;
    private long selected = -1;

    c_2(d_2 built) {
        this.built = built;
        activity = built.activity;
        rows = new Rows();
        float dp = activity.getResources().getDisplayMetrics().density;
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout root = new FrameLayout(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeView(child);
            root.addView(child);
        }
        scrim = new View(activity);
        scrim.setBackgroundColor(0x99000000);
        scrim.setVisibility(View.GONE);
        scrim.setOnClickListener(v -> d());
        root.addView(scrim, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        list = new ListView(activity);
        list.setBackgroundColor(Color.WHITE);
        list.setElevation(16 * dp);
        list.setVisibility(View.GONE);
        if (built.header != null)
            list.addHeaderView(built.header.getView(), null, false);
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, view, position, id) -> click(view, position));
        root.addView(list, new FrameLayout.LayoutParams((int) (300 * dp), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START));
        content.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        j().a(true);
    }

    private void click(View view, int position) {
        var item = rows.getItem(position - list.getHeaderViewsCount());
        if (item.isSelectable()) {
            selected = item.f();
            rows.notifyDataSetChanged();
        }
        if (!fire(view, position, item))
            d();
    }

    /** Calls the item's own listener, then the drawer's; true when one handled the click. */
    private boolean fire(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 item) {
        a_2 own = item.getOnClickListener();
        return own != null && own.a(view, position, item) || built.onClick != null && built.onClick.a(view, position, item);
    }

    /** The item at the position, or null. */
    public com.mikepenz.materialdrawer.d.a.a_2 b(int position) {
        return position >= 0 && position < rows.getCount() ? rows.getItem(position) : null;
    }

    /** Adds the item at the end. */
    public void c(com.mikepenz.materialdrawer.d.a.a_2 item) { rows.add(item); }

    /** Replaces the item that has the same identifier. */
    public void b(com.mikepenz.materialdrawer.d.a.a_2 item) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i).f() == item.f()) {
                rows.remove(rows.getItem(i));
                rows.insert(item, i);
            }
        }
    }

    /** Removes the item with the identifier (DrawerActivity gives each row its position as identifier). */
    public void c(int identifier) {
        for (int i = rows.getCount() - 1; i >= 0; i--) {
            if (rows.getItem(i).f() == identifier)
                rows.remove(rows.getItem(i));
        }
    }

    /** Selects the item with the identifier; fireOnClick calls the click listeners. */
    public void a(long identifier, boolean fireOnClick) {
        selected = identifier;
        rows.notifyDataSetChanged();
        for (int i = 0; fireOnClick && i < rows.getCount(); i++) {
            if (rows.getItem(i).f() == identifier) {
                fire(null, i + list.getHeaderViewsCount(), rows.getItem(i));
                return;
            }
        }
    }

    /** Opens. */
    public void c() { show(true); }
    /** Closes. */
    public void d() { show(false); }
    /** Whether it is open. */
    public boolean e() { return list.getVisibility() == View.VISIBLE; }

    private void show(boolean open) {
        if (open == e())
            return;
        // Opening and closing are instant, without the slide animation of the library's drawer.
        list.setVisibility(open ? View.VISIBLE : View.GONE);
        scrim.setVisibility(list.getVisibility());
        c listener = built.listener;
        if (listener == null)
            return;
        if (open)
            listener.a(list);
        // Only the end offset, 0 or 1, is reported, unlike the library's DrawerLayout, which
        // reports each offset while sliding.
        listener.a(list, open ? 1f : 0f);
        if (!open)
            listener.b(list);
    }

    public Rows g() { return rows; }
    public Toggle j() { return new Toggle(); }
    /** The navigation icon's click listener; without one the icon toggles the drawer. */
    public void a(d navigation) { this.navigation = navigation; }
    /** The panel: the header view, then the rows. */
    public ListView getListView() { return list; }

    public class Rows extends ArrayAdapter<com.mikepenz.materialdrawer.d.a.a_2> {
        Rows() { super(activity, 0); }
        /** The item count. */
        public int m_() { return getCount(); }
        @Override
        public boolean isEnabled(int position) { return !(getItem(position) instanceof com.mikepenz.materialdrawer.d.l); }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItem(position).getView(activity, getItem(position).f() == selected);
        }
    }

    /** The toolbar's navigation icon: three bars, or an arrow back. */
    public class Toggle {
        public void a(boolean hamburger) {
            Toolbar toolbar = built.toolbar;
            if (toolbar == null)
                return;
            Path path = new Path();
            for (int y = 6; y <= 18; y += 6) {
                path.moveTo(5, hamburger ? y : 12);
                path.lineTo(hamburger || y == 12 ? 19 : 11, y);
            }
            ShapeDrawable icon = new ShapeDrawable(new PathShape(path, 24, 24));
            int size = (int) (24 * activity.getResources().getDisplayMetrics().density);
            icon.setIntrinsicWidth(size);
            icon.setIntrinsicHeight(size);
            icon.getPaint().setColor(Color.WHITE);
            icon.getPaint().setStyle(Paint.Style.STROKE);
            icon.getPaint().setStrokeWidth(2);
            // The platform bar resets the toolbar's icon when home-as-up changes: it gets the same one.
            if (activity.getActionBar() != null)
                activity.getActionBar().setHomeAsUpIndicator(icon);
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationOnClickListener(v -> {
                if (navigation == null || !navigation.a(v))
                    show(!e());
            });
        }
    }
}
