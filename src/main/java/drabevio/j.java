package drabevio;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.orangefo.email.R;

/** An account's profile row in the drawer header, with a settings button that opens the account's menu. */
public class j extends com.mikepenz.materialdrawer.d.j {
    @Override
    protected View createView(Context context) {
        // The cast requires the base row to be a LinearLayout; the settings text is added as its
        // last child.
        LinearLayout row = (LinearLayout) super.createView(context);
        TextView settings = new TextView(context);
        // This uses the drawer's profile-settings id, so lookups by that id land on this text.
        settings.setId(R.id.material_drawer_profile_settings);
        settings.setText(R.string.global_settings_action);
        settings.setTextColor(0xFF1565C0);
        row.addView(settings);
        return row;
    }
}
