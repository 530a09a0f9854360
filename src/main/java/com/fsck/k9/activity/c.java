/*
 * Builds a dialog that picks a colour by hue alone: a preview strip sits above a seek bar, and
 * moving the bar recolours the strip. OK passes the current colour to the listener's a, and Cancel
 * just closes the dialog.
 */
package com.fsck.k9.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/** Colour picker: a hue bar under a preview swatch; saturation and value stay vivid. */
public class c extends AlertDialog {
    public interface a_2 {
        void a(int colour);
    }

    /**
     * Holds the hue, saturation and value of the colour shown. The seek bar writes only the hue,
     * so saturation and value stay at 0.8.
     */
    private final float[] hsv = new float[3];

    public c(Context context, final a_2 listener, int initialColour) {
        super(context);
        Color.colorToHSV(initialColour, hsv);
        // The initial colour's saturation and value are dropped, so a dark blue, for example,
        // comes back as a brighter blue.
        hsv[1] = hsv[2] = 0.8f;
        View preview = new View(context);
        preview.setBackgroundColor(colour());
        SeekBar hueBar = new SeekBar(context);
        hueBar.setMax(359);
        // The hue is cut to whole degrees in 0–359 to fit the bar, so 210.7 starts the bar at 210.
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
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        layout.addView(hueBar);
        setView(layout, 48, 48, 48, 48);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> listener.a(colour()));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    /** The picked colour. */
    public int colour() {
        return Color.HSVToColor(hsv);
    }
}
