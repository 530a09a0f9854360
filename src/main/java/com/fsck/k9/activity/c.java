package com.fsck.k9.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/** Colour picker: a hue bar under a preview swatch. */
public class c extends AlertDialog {
    public interface a_2 {
        void a(int colour);
    }

    private final float[] hsv = new float[3];
    private final View preview;

    public c(Context context, final a_2 listener, int initialColour) {
        super(context);
        Color.colorToHSV(initialColour, hsv);
        // Black, white and greys have no hue to pick, so the bar starts from a vivid colour.
        if (hsv[1] < 0.3f || hsv[2] < 0.3f) {
            hsv[1] = 0.8f;
            hsv[2] = 0.8f;
        }
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 3));
        SeekBar hueBar = new SeekBar(context);
        hueBar.setMax(359);
        hueBar.setProgress((int) hsv[0]);
        hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hsv[0] = progress;
                preview.setBackgroundColor(colour());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        layout.addView(hueBar);
        preview.setBackgroundColor(colour());
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> listener.a(colour()));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    /** The picked colour. */
    public int colour() {
        return Color.HSVToColor(hsv);
    }
}
