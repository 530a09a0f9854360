// Stand-in for Google Mobile Ads' AdView: no ad server, so it shows a placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a banner: shows the placeholder. */
    public void a(c request) {
        setGravity(Gravity.CENTER);
        setText("Ad");
    }
}
