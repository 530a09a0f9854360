package drabevio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orangefo.email.R;

/** An account's profile row in the drawer header, with a settings icon that opens the account's menu. */
public class j extends com.mikepenz.materialdrawer.d.j {
    @Override
    protected View createView(Context context) {
        LinearLayout row = (LinearLayout) super.createView(context);
        ImageView settings = new ImageView(context);
        settings.setId(R.id.material_drawer_profile_settings);
        settings.setImageResource(R.drawable.ic_settings_black_24dp);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        row.addView(settings, new LinearLayout.LayoutParams(size, size));
        return row;
    }
}
