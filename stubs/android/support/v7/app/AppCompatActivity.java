// Stand-in for the support library's AppCompatActivity: an Activity whose toolbar is the action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** The action bar, or null when there is none. */
    public ActionBar f() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    /** Makes the toolbar the action bar (the theme has no window action bar). */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** As on a phone, back pops the fragment back stack before it finishes the activity. */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
